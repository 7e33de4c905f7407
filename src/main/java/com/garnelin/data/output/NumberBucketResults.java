package com.garnelin.data.output;

/**
 * Used to return values from a value range. In NumberBucketHolder, this is used for a range update instead of an individual one, so
 * therefore the result will be a list of values. 
 */
public class NumberBucketResults {

	/**
	 * Ten slots, one per data row of NumberRangeBucket; mergeResults reads this many slots from
	 * the other object.
	 */
	public double[] resultValues = new double[10];
	public boolean resultsPresent = true;
	
	public NumberBucketResults() {
		reset();
	}

	public void reset() {
		for (int n=0;n < resultValues.length; n++) {
			resultValues[n] = 0;
		}

		resultsPresent = true;
	}

	/**
	 * Makes a new instance of the array. This will set the values back to zero as well if it is used.
	 * 
	 */
	public void renew() {
		// A fresh array is made so arrays handed out earlier keep their values.
		resultValues = new double[resultValues.length];
		reset();
	}

	/**
	 * Aggregates the results from another NumberBucketResults object
	 */
	public void mergeResults(NumberBucketResults numberBucketResults) {
		for (int i = 0; i < resultValues.length; i++) {
			resultValues[i] = resultValues[i] + numberBucketResults.resultValues[i];
		}
		
	}

}
