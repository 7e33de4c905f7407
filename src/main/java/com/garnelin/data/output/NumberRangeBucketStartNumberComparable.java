package com.garnelin.data.output;

import java.util.Comparator;

/**
 * A simple comparable which can be used to compare a NumberRangeBucket object with another based on the start number.
 *
 */
public class NumberRangeBucketStartNumberComparable implements Comparator<NumberRangeBucket>{

	public static NumberRangeBucketStartNumberComparable instance = new NumberRangeBucketStartNumberComparable();

	@Override
	public int compare(NumberRangeBucket nrb1, NumberRangeBucket nrb2) {
		// Compares explicitly rather than subtracting, so distant long start numbers cannot
		// overflow into a wrong sign.
		if (nrb1.getTruncatedStartNumber() < nrb2.getTruncatedStartNumber())
			return -1;
		else if (nrb1.getTruncatedStartNumber() > nrb2.getTruncatedStartNumber())
			return 1;
		else 
			return 0;
	}
}
