/*
 * Applies display and flag changes that the browser sends for a batch of log entries. Each entry
 * arrives as JSON with an encrypted, URL-encoded identifier. The handler decodes and decrypts it,
 * pairs it with the session id to build the cache key, copies the new state onto the cached
 * ResultDataUnitForPage, and adds that unit to or removes it from the user's flagged set. It then
 * replies with JSON holding the flagged-set size and whether an entry was dropped to respect the
 * limit.
 */
package com.garnelin.http.handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnelin.data.util.EncryptUtil;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.log.LogEntryState;
import com.garnelin.http.log.ResultDataUnitCacheKey;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class SaveLogDataEntryStateHandler extends RequestHandler{
	
	private Gson gson = new Gson();
	Logger log = Logger.getLogger(this.getClass().getName());
	private static SaveLogDataEntryStateHandler handler;
	
	@Override
	public void handleRequest(SearchUserState state,HttpServletRequest req,HttpServletResponse res, String action){
		
		SaveLogEntryStateResponse response = new SaveLogEntryStateResponse();
		
		log.debug("Saving log entry state");
		List<LogEntryState> logEntryStates = getLogEntryStates(req);
		
		//we store flagged log data entries in a Set so we need the corresponding log data
		//objects - so we take the encrypted log data identifier and use it against the cache
		//to return the object we are after.
		
		Iterator iterator = logEntryStates.iterator();
		
		while(iterator.hasNext()){
			
			LogEntryState logEntryState = (LogEntryState)iterator.next();
			try {
				//have to decrypt and decode otherwise we can't identify the object in the cache
				String logDataIdentifier = URLDecoder.decode(logEntryState.getEncryptedLogDataIdentifier(), "UTF-8");
				String deCodedLogDataIdentifier = EncryptUtil.decrypt(logDataIdentifier);
				// The session id is part of the key, so only units cached for this session can be
				// found.
				ResultDataUnitCacheKey key = new ResultDataUnitCacheKey(deCodedLogDataIdentifier, req.getSession().getId());
				
				//load the log data entry object from the cache based on identifier 
				
				ResultDataUnitForPage resultDataUnit = (ResultDataUnitForPage) state.getResultDataUnitForPageCache().get(key);
				
				if(resultDataUnit != null){
					
					// Copies field by field into the cached object's existing state, so the same
					// LogEntryState instance stays shared with any set or cache already holding
					// this unit.
					LogEntryState existingState = resultDataUnit.getLogEntryState();
					existingState.setColorCode(logEntryState.getColorCode());
					existingState.setDisplayMore(logEntryState.isDisplayMore());
					existingState.setFlagged(logEntryState.isFlagged());
					existingState.setSaved(logEntryState.isSaved());
					existingState.setEncryptedLogDataIdentifier(logEntryState.getEncryptedLogDataIdentifier());
					
					if(logEntryState.isFlagged()){
						Set<ResultDataUnitForPage> flaggedLogEntrySet = state.getFlaggedLogEntrySet();
						// Once the set holds more than 4000 entries, the first entry its iterator
						// returns is dropped before the add. For example, at 4001 entries one is
						// removed and the add brings the count back to 4001.
						if(flaggedLogEntrySet.size() > 4000){
							Iterator<ResultDataUnitForPage> iterator2 = flaggedLogEntrySet.iterator();
							iterator2.next();
							iterator2.remove();
							response.setFlaggedEntriesOverLimit(true);
						}
						flaggedLogEntrySet.add(resultDataUnit);
					}else{
						Set<ResultDataUnitForPage> flaggedLogEntrySet = state.getFlaggedLogEntrySet();
						// Removal matches by logDataIdentifier through equals, so it works even
						// though resultDataUnit came from a fresh cache lookup.
						flaggedLogEntrySet.remove(resultDataUnit);
					}
				}else{
					log.error("Could not find ResultDataUnitForPage in cache");
				}
				
			} catch (UnsupportedEncodingException e) {
				// A failed decode prints the trace and moves on to the next entry; entries already
				// handled stay applied.
				e.printStackTrace();
			}
		}
		response.setNumberOfFlaggedEntries(state.getFlaggedLogEntrySet().size());
		String json = gson.toJson(response);
		log.debug(json);
		res.setContentType("javascript/json");
		try {
			res.getWriter().write(json);
		} catch (IOException e) {
			log.error(e.getMessage(),e);
		}
		
	}
	
	private List<LogEntryState> getLogEntryStates(HttpServletRequest req){
		
		// The anonymous TypeToken keeps the generic element type, so Gson builds LogEntryState
		// objects rather than generic maps.
		Type listType = new TypeToken<ArrayList<LogEntryState>>(){}.getType();
		String json = req.getParameter("json");
		List<LogEntryState> logEntries = gson.fromJson(json, listType);
		return logEntries;
	}
	
    public static  RequestHandler getInstance(){
    	if(handler == null){
    		handler = new SaveLogDataEntryStateHandler();
    	}
    	return handler;
    }

}
