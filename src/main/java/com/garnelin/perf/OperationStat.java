/*
 * Running totals for one named operation: summed milliseconds and a count of completed calls.
 * Instances order by total time, and the fields marked @Expose are the ones Gson writes when it is
 * set to exposed fields only.
 */
package com.garnelin.perf;

import com.google.gson.annotations.Expose;

import java.util.Formatter;

public class OperationStat implements Comparable<OperationStat> {

	public OperationStat(String name){
		this.name = name;
	}
	
	@Expose
	private String name;
	
	@Expose
	private long timeTaken;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public long getTimeTaken() {
		return timeTaken;
	}
	public void setTimeTaken(long timeTaken) {
		this.timeTaken = timeTaken;
	}
	public long getNumOperations() {
		return numOperations;
	}
	public void setNumOperations(long numOperations) {
		this.numOperations = numOperations;
	}

	@Expose
	private long numOperations;
	

	/**
	 * Synchronized so the time sum and the count move together when several threads finish the
	 * same operation at once.
	 */
	public synchronized void updateOperationStat(long timeTaken) {
		this.timeTaken+=timeTaken;
		this.numOperations++;
	}
	/**
	 * Counts a nested end that adds no time.
	 */
	public synchronized void updateOperationCount()
	{
		this.numOperations++;
	}
	private Formatter formatter;
	
	@Override
	public String toString()
	{
		formatter = new Formatter();
		// Right-aligns the name in 80 columns, then the time text and the count text in 20 columns
		// each.
		Formatter format = formatter.format("%80s %20s %20s", name,"Time: "+timeTaken,"Count: "+numOperations);
		
		return format.toString();
	}
	@Override
	public int compareTo(OperationStat o) {
		// Orders by total time, ascending, using only the sign of the difference.
		long diff = timeTaken - o.timeTaken;
		if(diff<0)
			return -1;
		if(diff>0){
			return 1;
		}
		return 0;
	}
}
