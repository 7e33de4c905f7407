package com.garnelin.data.output;

import java.io.Serializable;
import java.util.Date;

/**
 * Will hold a value for particular number. It will abstract the complexity of the number bucket by using a number to determine where it is stored.
 * If it is a date it is typically milliseconds.
 */
public class NumberRangeBucket implements Serializable{

	private static final long serialVersionUID = 1L;

	private long truncatedStartNumber;

	private int resolution;
	
	/**
	 * Ten rows indexed by dataNum, so dataNum must be 0 to 9; only row 0 is allocated up front,
	 * the others on first add.
	 */
	private double[][] dataArray;
	
	/**
	 * Per-row running sums, kept in step with every add so whole-bucket range queries can skip the
	 * scan.
	 */
	private double[] totalValArray;
	
	public double[][] getDataArray() {
		return dataArray;
	}

	public NumberRangeBucket(long startDate, int resolution, int arrayLength) {
		this.resolution = resolution;
		this.truncatedStartNumber = NumberBucketHolder.getNumberInResolution(startDate, resolution);
		
		this.dataArray = new double[10][];
		totalValArray = new double[10];
		
		this.dataArray[0] = new double[arrayLength];
		
	}
 
	@Override
	public String toString() {
		return "BucketSize:" + dataArray[0].length + " StartNumber:" + truncatedStartNumber + " resolution:" + resolution;
	}
	
	public void add(Date date, int value, int dataNum) {
		add(date.getTime(), value, dataNum);
	}

	/**
	 * @param value the date value to add for the particular date and data type.
	 * @param dataNum the data type, typically a frequency
	 * @return the value added, or -1 if the date does not fit in this bucket
	 */
	public double add(long date, double value, int dataNum) {
		
		// The row is created even when the date then falls outside this bucket.
		if (dataArray[dataNum] == null)
			dataArray[dataNum] = new double[dataArray[0].length];

		long truncatedDate = NumberBucketHolder.getNumberInResolution(date, resolution);

		if (checkNumberFits(truncatedDate)) {
			dataArray[dataNum][(int)(truncatedDate - truncatedStartNumber)] += value;
			
			totalValArray[dataNum] += value;
			
			return value;
		} else {
			// means that truncatedDate did not fit in the range.
			return -1;
		}
	}

	public long getStartNumber() {
		return (truncatedStartNumber * resolution);
	}
	

	/**
	 * This will retrieve a value for a datatype and a date.
	 * @return - the value mapped by the date, or -1 if there is none
	 */
	public double getStoredValue(long date, int dataNum) {
		long truncatedNumber = NumberBucketHolder.getNumberInResolution(date, resolution);

		if (checkNumberFits(truncatedNumber) && dataArray[dataNum] != null)
			return dataArray[dataNum][(int)(truncatedNumber - truncatedStartNumber)];
		else
			return -1;
	}


	/**
	 * Finds the next interval after the given number that has a frequency above zero.
	 *  
	 * @param start the start number.
	 * @return - the start number of that interval, or -1 if there is none in this bucket. 
	 */
	public long getNextNonZeroFrequencyDateValueIntervalStart(long start) {

		long truncatedNumber = NumberBucketHolder.getNumberInResolution(start, resolution);
		long startIndex = truncatedNumber - truncatedStartNumber;

		// Only row 0 is scanned and the slot holding start is skipped; -1 also results when start
		// sits in the last slot or more than one slot before the bucket.
		if (checkNumberFits(truncatedNumber+1) && dataArray[0] != null) { // adds one here because it depends on from the start of the interval
			for (long n = startIndex + 1; n < dataArray[0].length; n = n + 1) {
				double frequency =  dataArray[0][(int) n];
				if (frequency > 0) {
					return (truncatedStartNumber + n) * resolution;
				}
			}
		}
		return -1;
	}

	/**
	 * Gets all stored values for a certain date. 
	 *  
	 * @param numberBucketResults a bucket object of NumberBucketResults, which will hold the results. This is needed because java does not have a straight forward way to return multiple values from a method, so this is the second option.
	 */
	public void getStoredValues(long date, NumberBucketResults numberBucketResults) {

		long truncatedDate = NumberBucketHolder.getNumberInResolution(date, resolution);

		if (checkNumberFits(truncatedDate)) {
			// Stops at the first unallocated row, so later rows keep whatever the results object
			// already held.
			for (int i = 0; i < dataArray.length; i++) {
				if (dataArray[i] == null)
					break;

				numberBucketResults.resultValues[i] = dataArray[i][(int)(truncatedDate - truncatedStartNumber)];
			}
		} else {
			numberBucketResults.resultsPresent = false;
		}
	}

	
	public void getStoredValues(long startNum, long endNum, NumberBucketResults numberBucketResults) {

		
		// get a truncated start and end number first.
		long startNumTrunc = NumberBucketHolder.getNumberInResolution(startNum, resolution);
		long endNumTrunc = NumberBucketHolder.getNumberInResolution(endNum, resolution);

		// if the range covers the whole bucket, just add the totals for the whole bucket range.
		if (startNumTrunc <= truncatedStartNumber && endNumTrunc >= truncatedStartNumber+dataArray[0].length) {
			for (int i = 0; i < dataArray.length; i++) {
				numberBucketResults.resultValues[i] += totalValArray[i];
			}
		} else {		
			// if the start number is lower than the start range then adjust number to the first index
			// if the last number is greater than the last range, then adjust to the last array index
			long rangeStart = truncatedStartNumber;
			if (startNumTrunc > rangeStart)
				rangeStart = startNumTrunc;
			
			long rangeEnd = truncatedStartNumber + dataArray[0].length;
			if (endNumTrunc < rangeEnd)
				rangeEnd = endNumTrunc;
			
			// A range ending before the bucket still passes here and adds zeros; only a start past
			// the bucket marks the results absent.
			if (checkNumberFits(rangeStart)) {
				for (int i = 0; i < dataArray.length; i++) {
					
					double sum = 0;
					if (dataArray[i] != null) {
						for (long range = rangeStart; range < rangeEnd; range++) {
							sum+=dataArray[i][(int)(range - truncatedStartNumber)];
						}
					}
		
					// Sums are added to what is already there, so reset the results first when a
					// fresh total is wanted.
					numberBucketResults.resultValues[i] = numberBucketResults.resultValues[i] + sum;
					
				}
			} else {
				numberBucketResults.resultsPresent = false;
			}
		}
	}
	
	public boolean checkNumberFits(long truncatedNumber) {
		// Half-open range: truncated start 100 with 50 slots accepts 100 to 149.
		if (truncatedNumber >= truncatedStartNumber && truncatedNumber < (truncatedStartNumber+dataArray[0].length)) 
			return true;
		else
			return false;
	}

	public long getTruncatedStartNumber() {
		return truncatedStartNumber;
	}

	public void setTruncatedStartNumber(long truncatedStartNumber) {
		this.truncatedStartNumber = truncatedStartNumber;
	}

	/**
	 * Gets a very rough estimate of the amount of memory that the instance variables are taking up.
	 */
	public long getEsitmateOfMemoryUsage() {
		long totalMemoryUsed = 0;
		
		for (int n=0; n < dataArray.length; n++) {
			if (dataArray[n] != null)
				totalMemoryUsed += dataArray[n].length;
		}

		// Eight bytes per double; totalValArray and array overhead are not counted.
		totalMemoryUsed = totalMemoryUsed * 8; //double arrays
		
		return totalMemoryUsed;
	}
}
