/*
 * Produces synthetic log entries as SampleData objects: mostly INFO lines carrying smoothly
 * varying sine, cosine and tangent values plus random-walk CPU and memory figures, with occasional
 * WARN and ERROR entries. The trig input advances only on INFO entries, and getDelay reads that
 * same input, so delays rise and fall with the sine wave. The entry counter, trig position and
 * last CPU and memory values are instance state, so one instance yields one continuous series.
 */
package com.garnelin.data.index.test;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class SampleDataGenerator
{
	public DateFormat dateFormat = new SimpleDateFormat( "yyyy'-'MM'-'dd'T'HH:mm:ss'.'SSS" );
	
	private long logEntryCount;
	private double trigInput = 0.0;
	private double trigIncrement = 0.005;
	private int multiplier = 10;
	
	private double prevCPU = 50;
	private double prevMemory = 50;
	
	private String prefix = "";
	
	public SampleDataGenerator()
	{
		
		// Compound assignment truncates to int, so the multiplier ends between 10 and 24.
		multiplier += 15 * Math.random();
		
		// Gives a per-instance step between 0.005 and just under 0.025.
		trigIncrement += 0.02 * Math.random();
	}
	
	
	public SampleData generateSampleData()
	{
		SampleData data = new SampleData();
		
		data.timeInMillis = System.currentTimeMillis();
		data.timeAsString = dateFormat.format( data.timeInMillis );
		
		logEntryCount++;
		data.logEntryCount = logEntryCount;
		
		// About 1 in 40 entries is a WARN; the ERROR test below draws a fresh random number, so
		// about 1 in 200 of the rest become ERROR.
		if( Math.random() * 40 < 1.0 )
		{
			data.data = prefix + "Sample data, warning message, keep one eye on this :).";
			data.logLevel = Level.WARN;
		}
		else if( Math.random() * 200 < 1.0 )
		{
			// Between 4 and 23 recursion levels; the +3 only changes the number shown in the
			// exception message.
			int numLines = (int)( 4+20 * Math.random() );
			data.data = prefix + generateLongStackTrace( numLines, numLines+3 );
			data.logLevel = Level.ERROR;
		}
		else
		{
			//normal log entry
			data.data = prefix + generateFieldString( trigInput, data ) + ", no errors with application, there is peace on planet Mars.";
			data.logLevel = Level.INFO;
			
			// Advancing only here keeps the wave continuous across INFO lines, skipping WARN and
			// ERROR entries.
			trigInput += trigIncrement;
		}

		return data;
	}
	
	public long getDelay( long randomDelaySeed )
	{
		long delay = 0;
		
		double sin = Math.sin( trigInput );
		// The cast truncates, e.g. seed 1000 and trigInput 0.5 give sin 0.479 and a delay of 479
		// ms; the steps below keep the result within 0 to the seed.
		delay = (int)( sin*randomDelaySeed );
		
		if( delay < 0 )
			delay *= -1;
		
		if( delay > randomDelaySeed )
			delay = randomDelaySeed;
		
		return delay;
	}
	
	public SampleData generateSampleDataWithDelay( long randomDelaySeed )
	{
		long delay = 0;
		
		// A seed of zero or less skips sleeping and records a delay of 0.
		if( randomDelaySeed > 0 )
		{
			delay = getDelay( randomDelaySeed );
			
			if( delay > 0 )
				try {
					Thread.sleep( delay );
				} catch( InterruptedException e ) {
					e.printStackTrace();
				}
		}
		
		SampleData sampleData = generateSampleData();
		sampleData.delay = delay;
		
		return sampleData;
	}

	private String generateFieldString( double trigInput, SampleData data )
	{
		// Scaled by the per-instance multiplier, then rounded to two decimals, e.g. 8.1498 becomes
		// 815 / 100.0 = 8.15.
		double sinVal = Math.sin( trigInput ) * multiplier;
		double cosVal = Math.cos( trigInput ) * multiplier;
		double tanVal = Math.tan( trigInput ) * multiplier;
		
		sinVal = Math.round( sinVal*100 ) / 100.0;
		cosVal = Math.round( cosVal*100 ) / 100.0;
		tanVal = Math.round( tanVal*100 ) / 100.0;
		
		// Random walk of at most 1.5 per entry, held between 20 and 90; the unrounded value is
		// kept so rounding does not accumulate.
		double cpu = prevCPU + Math.random() * 3 - 1.5;
		if( cpu < 20 )
			cpu = 20;
		else if( cpu > 90 )
			cpu = 90;
		prevCPU = cpu;
		cpu = Math.round( cpu* 100 ) / 100.0;
		
		// Same walk with steps of at most 0.5, held between 50 and 80.
		double memory = prevMemory + Math.random() * 1 - 0.5;
		if( memory < 50 )
			memory = 50;
		else if( memory > 80 )
			memory = 80;
		prevMemory = memory;
		memory = Math.round( memory * 100 ) / 100.0;
		
		data.cos = String.valueOf( cosVal );
		data.sin = String.valueOf( sinVal );
		data.tan = String.valueOf( tanVal );
		data.CPU = String.valueOf( cpu );
		data.memory = String.valueOf( memory );
		data.fieldsAdded = true;
		
		return "Sample Data sin:" + sinVal + " cos:" + cosVal + " tan:" + tanVal + " memory:" + memory + " CPU:" + cpu;
	}
	

	
	public String generateLongStackTrace( int loopCount, int totalLength )
	{
		if( loopCount > 0 )
		{
			// Each level adds one frame, so the captured trace has loopCount extra
			// generateLongStackTrace lines.
			return generateLongStackTrace( loopCount-1, totalLength );
		}
		else
		{
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter( sw );
			Exception e = new Exception( "Sample exception- keep two eyes on this, lines:" + totalLength );
			e.printStackTrace( pw );
			return sw.toString();
		}
	}


	public void logSampleData( SampleData sampleData, Logger log )
	{
		// Entries at any other level are not written.
		if( sampleData.logLevel == Level.INFO )
		{
			// Uses the generator's current counter, which matches the entry's own count only if it
			// is logged before the next entry is generated.
			log.info( "lineNumber:" + logEntryCount + " " + sampleData.data );
		}
		else if( sampleData.logLevel == Level.WARN )
		{
			log.warn( "lineNumber:" + logEntryCount + " " + sampleData.data );
		}
		else if( sampleData.logLevel == Level.ERROR )
		{
			log.error( "lineNumber:" + logEntryCount + " " + sampleData.data );
		}
	}
	
	public static void main( String[] args )
	{
		SampleDataGenerator sdg = new SampleDataGenerator();
		
		for( int n=0; n < 10000; n++ )
		{
			SampleData sd = sdg.generateSampleData();
			System.out.println( sd.timeAsString + " " + sd.data );
		}
	}

	public void adjustTrigIncrementForDelay( long randomDelaySeed )
	{
		if( randomDelaySeed > 0 )
		{
			// Integer division first, e.g. seed 250 gives 1000/250 = 4 and an increment of 0.0025.
			trigIncrement = 0.01 / ( 1000 / randomDelaySeed );
		}
	}

	public double getTrigIncrement()
	{
		return trigIncrement;
	}

	public String getPrefix()
	{
		return prefix;
	}

	public void setPrefix( String prefix )
	{
		// Ensures one space separates the prefix from the message; an empty prefix becomes a
		// single space.
		if( ! prefix.endsWith( " " ) )
		{
			prefix += " ";
		}
		
		this.prefix = prefix;
	}
}
