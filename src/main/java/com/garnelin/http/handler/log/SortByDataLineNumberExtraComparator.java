/*
 * Orders extra-info wrappers by the date of the result each one wraps, then by data line number,
 * in the same way SortByDateAndLineNumberComparator orders unwrapped results. INSTANCE is a shared
 * instance; the comparator keeps no state of its own.
 */
package com.garnelin.http.handler.log;

import com.garnelin.http.handler.ResultDataUnitForPage;
import com.garnelin.http.handler.ResultDataUnitForPageExtraInfo;

import java.util.Comparator;

public class SortByDataLineNumberExtraComparator implements

Comparator<ResultDataUnitForPageExtraInfo> {

	public static SortByDataLineNumberExtraComparator INSTANCE = new SortByDataLineNumberExtraComparator();

	@Override
	public int compare(ResultDataUnitForPageExtraInfo ob1,
			ResultDataUnitForPageExtraInfo ob2) {
		ResultDataUnitForPage o1 = ob1.getResultData();
		ResultDataUnitForPage o2 = ob2.getResultData();
		if (o1.getDateInMillis() < o2.getDateInMillis()) {
			return -1;
		} else {
			if (o1.getDateInMillis() > o2.getDateInMillis()) {
				return 1;
			} else {
				if (o1.getDateInMillis() == o2.getDateInMillis()) {
					if (o1.getDataLineNumber() < o2.getDataLineNumber()) {
						return -1;
					} else {
						if (o1.getDataLineNumber() > o2.getDataLineNumber()) {
							return 1;
						} else {

							return 0;
						}
					}
				}
			}
		}

		// The three date comparisons above cover every pair of long values, so this line is never
		// reached.
		return 0; // unreachable
	}

}
