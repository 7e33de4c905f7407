/*
 * Orders result units by date in milliseconds and then by data line number, with equal pairs
 * comparing as 0; storeNearByResults uses INSTANCE to keep each chart's cached lines in time
 * order. Example: (1000, 3) comes before (1000, 5), which comes before (1001, 1).
 */
package com.garnelin.http.handler.log;

import com.garnelin.http.handler.ResultDataUnitForPage;

import java.util.Comparator;

public class SortByDateAndLineNumberComparator implements
		Comparator<ResultDataUnitForPage> {

	public static SortByDateAndLineNumberComparator INSTANCE = new SortByDateAndLineNumberComparator();

	@Override
	public int compare(ResultDataUnitForPage o1, ResultDataUnitForPage o2) {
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

		return 0; // unreachable
	}

}
