/*
 * Per-thread record of one open timed operation: the time of its outermost start, and how many
 * starts of that name are still open, beginning at one.
 */
package com.garnelin.perf;

import java.util.Date;

public class OperationInstanceStat {
    public OperationInstanceStat(Date startDate) {
        this.startDate = startDate;
    }

    private Date startDate;
    public long operationCount = 1;
    public void incrementCount()
    {
        operationCount++;
    }
    public void decrementCount()
    {
        operationCount--;
    }

    public Date getStartDate() {
        return startDate;
    }

    public long getOperationCount() {
        return operationCount;
    }
}
