/*
 * Keeps one shared registry of tape states and serves them in a weighted round-robin order.
 * createTapeState builds a state, addTapeState registers it in both a list and an id map, and
 * repeated getNextTapeState calls walk a float cursor over the list while counting full passes;
 * clear resets all four together.
 */
package com.garnelin.data.hub.que;

import com.garnelin.data.util.Configuration;
import com.garnelin.tape.disk.DiskTapeReader;
import com.garnelin.tape.disk.DiskTapeWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoundRobinTapeStateHolder {

	private List<TapeState> tapeStateList = new ArrayList<TapeState>();
	private Map<String,TapeState> idToTapeStateMap = new HashMap<String,TapeState>();
	/**
	 * A float so that a priority n can advance it by 1/n per call; the integer part is the list
	 * index.
	 */
	private  float currentTapeIndex =0;
	private int iterationCount=1;
	public static int numNonLiveQueStatesCount=0;
	
	private static RoundRobinTapeStateHolder holder = new RoundRobinTapeStateHolder();
	private RoundRobinTapeStateHolder(){
		
	}
	
	public static RoundRobinTapeStateHolder getInstance(){
		return holder;
	}

	

	/**
	 * A state whose id is already registered is ignored, so the first state added for an id stays.
	 */
	public void addTapeState(TapeState tapeState){
		TapeState cachedQueState = idToTapeStateMap.get(tapeState.getTapeId());
		if (cachedQueState==null){
			idToTapeStateMap.put(tapeState.getTapeId(), tapeState);
			tapeStateList.add(tapeState);
		}
	}
	
	 public TapeState createTapeState(String tapeId){
		 return createTapeState( tapeId,false);
	 }
	 
	 /**
	  * Builds a state but does not register it; the caller must still call addTapeState before
	  * getNextTapeState can return it.
	  */
	 public TapeState createTapeState(String tapeId,boolean persistReaderState){
		 long intervalInMilliseconds = Configuration.getInstance().getDiskTapeIntervalInMilliseconds();
		 DiskTapeReader reader = new DiskTapeReader(tapeId,intervalInMilliseconds,persistReaderState);
		 DiskTapeWriter writer = new DiskTapeWriter(tapeId);
		 TapeState tapeState = new TapeState(tapeId);
		 tapeState.setTapeId(tapeId);
		 tapeState.setPriority(1);
		 tapeState.setTapeReader(reader);
		 tapeState.setTapeWriter(writer);
		 return tapeState;
		 
	 }
	 
	 public TapeState getTapeState(String id){
		 return idToTapeStateMap.get(id);
	 }
	 
	 public boolean isTapeStateAdded(TapeState tapeState){
		 return idToTapeStateMap.containsKey(tapeState.getTapeId());
	 }

	/*
	 * A negative priority -n serves the tape only on every n-th pass; a positive
	 * priority n serves it n times in a row before moving on.
	 */
public TapeState getNextTapeState(){
		

		int currentIndex = getCurrentIndex();
		if (tapeStateList.size() >currentIndex){
			TapeState queState =tapeStateList.get(currentIndex);
			
			// A null entry is removed and the same index retried, since the removal shifts the
			// next tape into that slot.
			if (queState==null) {
				tapeStateList.remove(currentIndex);
				return getNextTapeState();
			}
			
			// Example: priority -3 on pass 1 gives 1 % 3 = 1, so the tape is skipped and the next
			// one is tried; on pass 3 the remainder is 0 and it is served.
			int priority = queState.getPriority();
			if (priority<0){
				int mod= iterationCount % (priority*-1);
				if (mod==0){
					currentTapeIndex++;
					return queState;
				}
				currentTapeIndex++;
				return getNextTapeState();
			}
			if (priority>=0){
				if(priority==0) priority=1;
				// Priority 2 adds 0.5 per call, so the cursor goes 0 → 0.5 → 1.0 and index 0 is
				// returned twice; priority 0 is treated as 1.
				float priorityAdjuster = (float)1.00/(float)priority;
			
				currentTapeIndex = currentTapeIndex+priorityAdjuster;
				return queState;
			}
			
		}	
		else	iterationCount++;
		// Reached only after the cursor passes the end, where the else above starts a new pass;
		// the cursor goes back to 0, and an empty list returns null instead of recursing.
		currentTapeIndex=0;
		
		if (tapeStateList.isEmpty()) return null;
		
		return getNextTapeState();
	}

	private int getCurrentIndex() {
		return (int)currentTapeIndex;
	}

	public  void clear(){
		tapeStateList.clear();
		idToTapeStateMap.clear();
		currentTapeIndex=(float)0.00;
		iterationCount=1;
				
	}

	public  int getTapeStateCount() {
		return tapeStateList.size();
	}

	public void removeTapeState(TapeState tapeState) {
		tapeStateList.remove(tapeState);
		idToTapeStateMap.remove(tapeState.getTapeId());
		
	}

	public List<TapeState> getTapeStateList() {
		return tapeStateList;
	}

	public void setTapeStateList(List<TapeState> tapeStateList) {
		this.tapeStateList = tapeStateList;
	}


}
