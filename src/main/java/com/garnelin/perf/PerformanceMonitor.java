/*
 * Collects process-wide timing totals for named operations through static calls. Callers bracket
 * work with startTime and endTime under the same name on one thread. A thread-local map holds the
 * open record, and nested starts of the same name only raise its count. Only the outermost endTime
 * adds elapsed milliseconds to the shared OperationStat, while every endTime adds one to its
 * count. Recording happens only while enabled, and the totals can be logged, copied, returned
 * live, printed as HTML to a JSP writer, or cleared.
 */
package com.garnelin.perf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.jsp.JspWriter;

import org.apache.log4j.Logger;

public class PerformanceMonitor {

    static Logger log = Logger.getLogger(PerformanceMonitor.class);

    /**
     * Maps each operation name to its open record, separately for each thread, so a start and its
     * end must run on the same thread.
     */
    private static ThreadLocal<Map<String,OperationInstanceStat>> operationsThreadLocal = new ThreadLocal<>();
    /**
     * Totals shared by all threads, keyed by operation name. An entry is created by the first
     * endTime for a name and is removed only by reset.
     */
    private static Map<String,OperationStat> operationStats = new ConcurrentHashMap<>();

    /**
     * Off by default. While off, startTime and endTime return at once and record nothing.
     */
    private static boolean enabled = false;

    public static void enable()
    {
        log.warn("Enabling the performance monitor has about a (2-5)% performance penalty.");
        enabled = true;
    }
    public static void disable()
    {
        enabled = false;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Only static members are used, so no instance is ever built.
     */
    private  PerformanceMonitor(){

    }

    public static void startTime(String operationName)
    {
        try {
            if(!enabled)
                return;

            Map<String,OperationInstanceStat> operationTrackMap = operationsThreadLocal.get();
            if(operationTrackMap==null){
                operationTrackMap = new HashMap<>();
                operationsThreadLocal.set(operationTrackMap);
            }
            // A repeated start of a name that is still open on this thread only raises the nesting
            // count, and the first start time is kept.
            OperationInstanceStat instance = operationTrackMap.get(operationName);
            if(instance!=null){
                instance.incrementCount();
            }else {
                operationTrackMap.put(operationName, new OperationInstanceStat(new Date()));
            }
        }
        catch(Exception e)
        {
            // Failures are logged and swallowed, so the measured caller never sees them.
            log.error(e.getMessage(),e);
            e.printStackTrace();
        }

    }
    public static void endTime(String operationName) {
        try {
            if(!enabled)
                return;
            Date endDate = new Date();
            Map<String, OperationInstanceStat> operationTrackMap = operationsThreadLocal.get();
            // Needs an earlier startTime with this name on this thread; without one, an exception
            // is logged instead of any time being recorded.
            OperationInstanceStat operationInstance = operationTrackMap.get(operationName);
            OperationStat operationStat = operationStats.get(operationName);

            if (operationStat == null) {
                operationStat = new OperationStat(operationName);
                operationStats.put(operationName,operationStat);
            }
            // A count of one marks the outermost end. Example: starts at t=0 and t=5 give count 2;
            // the end at t=8 only drops the count to 1 and adds one operation; the end at t=12
            // adds 12 ms and one more operation, then drops the open record.
            if (operationInstance.getOperationCount() == 1) {
                long timeTaken = endDate.getTime() - operationInstance.getStartDate().getTime();
                operationStat.updateOperationStat(timeTaken);
                operationTrackMap.remove(operationName);
            } else {
                operationInstance.decrementCount();
                operationStat.updateOperationCount();
            }
        }
        catch(Exception e)
        {
            log.error(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns the live shared map rather than a copy, so it keeps changing while other threads
     * record.
     */
    public static Map<String,OperationStat> getOperationStats(){
        return operationStats;
    }
    public static void reset()
    {
        // Clears only the totals; open per-thread records survive, so an operation already in
        // flight is recorded afresh when it ends.
        operationStats.clear();
    }

    /**
     * Gives this thread's open record for the name, or null when none is open. A map must already
     * exist for this thread, which means an earlier startTime on it while enabled.
     */
    public static OperationInstanceStat getOperationInstanceStat(String operationName)
    {
        Map<String,OperationInstanceStat> operationTrackMap = operationsThreadLocal.get();
        return operationTrackMap.get(operationName);
    }
    public static void printPerfromanceStats()
    {
        Collection<OperationStat> values = operationStats.values();
        for (Iterator iterator = values.iterator(); iterator.hasNext();) {
            OperationStat operationStat = (OperationStat) iterator.next();
            log.info(operationStat);
        }
    }
    public static Collection<OperationStat> getPerformanceStats()
    {
        // copies: the caller sorts them while other threads keep updating the stats
        Collection<OperationStat> values = new ArrayList<>();
        for (OperationStat operationStat : operationStats.values()) {
            OperationStat copy = new OperationStat(operationStat.getName());
            copy.setTimeTaken(operationStat.getTimeTaken());
            copy.setNumOperations(operationStat.getNumOperations());
            values.add(copy);
        }
        return values;
    }
    public static void printPerfromanceStats(JspWriter response)
    {
        try {
            Collection<OperationStat> values = operationStats.values();
            response.print("<br/>");
            if(enabled) {
                response.print("PerformanceMonitor <b>Enabled</b><br/>");
            }else {
                response.print("PerformanceMonitor <b>Disabled</b><br/>");
            }
            response.print("<br/>");
            response.print("PerformanceMonitor data<br/>");
            response.print("<br/>");
            if(!values.isEmpty()) {
                for (Iterator iterator = values.iterator(); iterator.hasNext(); ) {
                    OperationStat operationStat = (OperationStat) iterator.next();
                    // Spaces become &nbsp so the padded columns from toString keep their width in
                    // HTML.
                    response.print(operationStat.toString().replaceAll(" ", "&nbsp") + "<br/>");
                }
            }else {
                response.print("No data available.");
            }
            response.flush();
        }
        catch (Exception e)
        {
            // Write errors are only printed, never passed to the caller.
            e.printStackTrace();
        }
    }
}
