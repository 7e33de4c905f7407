/*
 * Produces synthetic log entries by picking at random one of three SampleDataLine templates built
 * in the constructor. The INFO line has a label, two random-walk numeric fields and three
 * trigonometric fields; the WARN line is a fixed message; the ERROR line holds a captured stack
 * trace. generateSampleData picks the level, copies the line's text, time and numeric fields into
 * a SampleData, and counts entries. generateSampleDataWithDelay sleeps a random time first.
 * logSampleData writes an entry to a log4j Logger at its level, prefixed with the running count.
 */
package com.garnelin.data.index.test;

import com.garnelin.data.parser.ParsedDataField;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class SampleDataGenerator {
    public SampleDataLine getInfoLine() {
        return infoLine;
    }

    public void setInfoLine(SampleDataLine infoLine) {
        this.infoLine = infoLine;
    }

    public SampleDataLine getWarnLine() {
        return warnLine;
    }

    public void setWarnLine(SampleDataLine warnLine) {
        this.warnLine = warnLine;
    }

    public SampleDataLine getErrorLine() {
        return errorLine;
    }

    public void setErrorLine(SampleDataLine errorLine) {
        this.errorLine = errorLine;
    }

    public DateFormat dateFormat = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH:mm:ss'.'SSS");

    /**
     * Counts generated entries of every level; it also supplies the lineNumber written by
     * logSampleData.
     */
    private long logEntryCount;
    /**
     * trigInput is advanced by trigIncrement only for INFO entries; the trig fields keep their own
     * phase.
     */
    private double trigInput = 0;
    private double trigIncrement = 0.005;
    private String prefix = "";

    private SampleDataLine infoLine;
    private SampleDataLine warnLine;
    private SampleDataLine errorLine;

    public SampleDataGenerator(){

        List<SampleDataField> fields = new ArrayList<SampleDataField>();
        SampleDataField field = new SampleDataStringField("Sample data");
        fields.add(field);

        field = new SampleDataNumericField(90, 30, 3, "CPU", 40);
        fields.add(field);

        field = new SampleDataNumericField(1000, 600, 2, "memory", 600);
        fields.add(field);

        field = new SampleDataTrigFunctionField("sin", 1, 150);
        fields.add(field);

        field = new SampleDataTrigFunctionField("cos", 2, 180);
        fields.add(field);

        field = new SampleDataTrigFunctionField("tan", 1, 30);
        fields.add(field);

        // Probability 100 makes each getSampleData call on these lines return data, since 100 *
        // Math.random() is always below 100.
        infoLine = new SampleDataLine(fields, 100, "INFO");

        List<SampleDataField> fields2 = new ArrayList<SampleDataField>();
        SampleDataField field2 = new SampleDataStringField("Sample data, warning message, keep one eye on this :).");
        fields2.add(field2);

        warnLine = new SampleDataLine(fields2, 100, "WARN");

        List<SampleDataField> fields3 = new ArrayList<SampleDataField>();
        // Recursion depth 10 puts eleven nested generateLongStackTrace frames into the captured
        // trace, which makes the error message many lines long.
        String error = generateLongStackTrace(10, 12);
        SampleDataField field3 = new SampleDataStringField(error);
        fields3.add(field3);

        errorLine = new SampleDataLine(fields3, 100, "ERROR");

        // Randomises the step per instance to somewhere in [0.005, 0.025).
        trigIncrement+=0.02*Math.random();
    }

    public SampleData generateSampleData() {
        SampleData sampleData = new SampleData();
        logEntryCount++;
        sampleData.logEntryCount = logEntryCount;

        SampleDataData sampleDataData = null;

        // About one entry in 40 is WARN. Of the rest, about one in 200 is ERROR, and all others
        // are INFO. Only INFO entries carry parsed fields, because the WARN and ERROR lines have
        // only string fields.
        if (Math.random() * 40 < 1 && warnLine != null){
            sampleDataData = warnLine.getSampleData();
            sampleData.data = prefix + " " + sampleDataData.getRawLogData();
            sampleData.logLevel = Level.WARN;
        }else if (Math.random() * 200 < 1&& errorLine != null){
            sampleDataData = errorLine.getSampleData();
            sampleData.data = prefix + " " + sampleDataData.getRawLogData();
            sampleData.logLevel = Level.ERROR;
        }else {
            sampleDataData = infoLine.getSampleData();
            sampleData.data = prefix + " " + sampleDataData.getRawLogData();
            sampleData.logLevel = Level.INFO;
            List<ParsedDataField> fields = sampleDataData.getFields();
            sampleData.parsedFields.addAll(fields);
            //increment trig function
            trigInput+=trigIncrement;
        }

        // Both values come from the chosen line, so they mark when that line was built, which is
        // after any delay.
        sampleData.timeInMillis = sampleDataData.getStartNumber();
        sampleData.timeAsString = sampleDataData.getTimeAsString();
        return sampleData;
    }

    /**
     * Returns a value in [0, seed) skewed toward the upper half: a first draw below seed/2 gets up
     * to seed/2 more added. With seed 1000, a draw of 200 ends between 200 and 700, while a draw
     * of 800 stays 800. The += on a long truncates the added double.
     */
    public long getDelay(long randomDelaySeed) {
        long delay = 0;
        delay = (long) (randomDelaySeed * Math.random());
        if (delay < randomDelaySeed/2){
            delay+=(randomDelaySeed/2)*Math.random();
        }

        return delay;
    }
    public SampleData generateSampleDataWithDelay(long randomDelaySeed) {
        long delay = 0;
        // A seed of zero or less means no sleep and a recorded delay of 0. An interrupted sleep is
        // printed, and generation goes on.
        if (randomDelaySeed > 0){
            delay = getDelay(randomDelaySeed);
            if (delay > 0){
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        SampleData sampleData = generateSampleData();
        sampleData.delay = delay;
        return sampleData;
    }

    /**
     * Each recursive step adds a stack frame, so loopCount sets how deep the trace printed at the
     * base case is; totalLength only appears in the exception message.
     */
    public String generateLongStackTrace(int loopCount, int totalLength){

        if (loopCount > 0){
            return generateLongStackTrace(loopCount - 1, totalLength);
        }else{
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            new Exception("Sample exception- keep two eyes on this, lines:" + totalLength).printStackTrace(pw);
            return sw.toString();
        }
    }
    /**
     * Uses the generator's current count, not sampleData.logEntryCount, so an entry logged after
     * later ones were generated shows the newer number. An entry with any other level is not
     * logged.
     */
    public void logSampleData(SampleData sampleData, Logger log){
        if (sampleData.logLevel == Level.INFO){
            log.info("lineNumber:" + logEntryCount + " " + sampleData.data);
        }else if (sampleData.logLevel == Level.WARN){
            log.warn("lineNumber:" + logEntryCount + " " + sampleData.data);
        }else if (sampleData.logLevel == Level.ERROR){
            log.error("lineNumber:" + logEntryCount + " " + sampleData.data);
        }
    }

    /**
     * Prints 100000 delays drawn with seed 10, each below 10.
     */
    public static void main(String[] args){
        SampleDataGenerator sdg = new SampleDataGenerator();

        for (int n=0; n < 100000; n++){
            sdg.trigInput+=0.005;
            System.out.println(sdg.getDelay(10));
        }
    }

    /**
     * Ties the step to the delay seed through integer division. Seed 100 gives 1000/100 = 10 and a
     * step of 0.01/10 = 0.001; a seed of zero or less leaves the step unchanged.
     */
    public void adjustTrigIncrementForDelay(long randomDelaySeed) {
        if (randomDelaySeed > 0){
            trigIncrement = 0.01/(1000/randomDelaySeed);
        }
    }

    public double getTrigIncrement() {
        return trigIncrement;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * Makes sure the prefix ends in a space. generateSampleData adds another, so prefix "node"
     * yields "node" plus two spaces before the line text.
     */
    public void setPrefix(String prefix) {
        if (prefix.endsWith(" ") == false){
            prefix = prefix + " ";
        }
        this.prefix = prefix;
    }
}
