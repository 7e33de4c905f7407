/*
 * Holds one chart bucket: a start and end number plus an array of values whose first entry is read
 * as the frequency. Nodes sort by start number. mergeNodes adds another node's values element by
 * element. clone gives a copy with its own values array, so merging into the copy leaves the
 * source unchanged.
 */
package com.garnelin.data.output.chart;

import java.io.Serializable;

public class ChartDataNode implements Serializable ,Comparable<ChartDataNode>,Cloneable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Either constructor replaces this default with the array it is passed; the caller's array is
	 * kept, not copied.
	 */
	private double [] values = new double[10];
	private long startNumber;
	private long endNumber;
	
	public long getEndNumber() {
		return endNumber;
	}
	public void setEndNumber(long endNumber) {
		this.endNumber = endNumber;
	}
	public ChartDataNode(long startNumber,double [] resultsValues){
		this.startNumber = startNumber;
		this.values = resultsValues;
	}
	public ChartDataNode(long startNumber,long endNumber,double [] resultsValues){
		this.startNumber = startNumber;
		this.values = resultsValues;
		this.endNumber= endNumber;
	}
	public long getStartNumber() {
		return startNumber;
	}
	public void setStartNumber(long startNumber) {
		this.startNumber = startNumber;
	}
	public String toString() {
		return "StartNumber:"+startNumber+"-"+endNumber+" difference:"+(endNumber-startNumber)+" Frequency:"+values[0];
	}
	
	/**
	 * Loops over this node's array length, so the other node's array must be at least as long;
	 * e.g. {1,2} merged with {3,4} becomes {4,6}.
	 */
	public void mergeNodes(ChartDataNode node){
		for (int i=0;i<values.length;i++){
			values[i]+=node.values[i];
		}
	}

	/**
	 * Compares start numbers only, so nodes with the same start but different ends compare as
	 * equal.
	 */
	public int compareTo(ChartDataNode o) {
		if (o.startNumber<this.startNumber){
			return 1;
		}
		if (o.startNumber>this.startNumber){
			return -1;
		}
		return 0;
	}

	/**
	 * Because the class implements Cloneable, super.clone succeeds; the values array is then
	 * copied so the two nodes do not share it.
	 */
	@Override
	public Object clone()  {
		try {
			ChartDataNode clonedNode = (ChartDataNode)super.clone();
			//copy the values array
			clonedNode.values = new double[this.values.length];
			for (int i=0;i<this.values.length;i++){
				clonedNode.values[i]=this.values[i];
			}
			return clonedNode;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public double[] getValues() {
		return values;
	}
	public void setValues(double[] values) {
		this.values = values;
	}
	
	public double getFrequency(){
		//a negative frequency is reported as zero
		if (values[0]<0){
			return 0;
		}
		return values[0];
	}
	
	
		
}
