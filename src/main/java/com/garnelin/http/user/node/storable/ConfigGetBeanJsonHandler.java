/*
 * Looks up one runtime object by a bean id string taken from the "json" parameter and returns it
 * wrapped in a BeanInfo inside a ConfigGetBeanResponse. The id selects the source. "CONFIGURATION"
 * gives the Configuration singleton, "CACHENAME:<name>" an in-use InMemoryCache, and "PERFORMANCE"
 * the performance stats. "DATAHUBSTATE:<id>" gives a snapshot of one tape state, and
 * "SENSOR:<name>" a snapshot of one data rate sensor. The private helpers copy tape and sensor
 * fields into plain beans and cut the name or id out of the bean id. The cache and performance
 * branches swap in a Gson that writes only @Expose fields before the shared serialisation at the
 * end.
 */
package com.garnelin.http.user.node.storable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.admin.AdminUtils;
import com.garnelin.admin.http.AdminRequestHandler;
import com.garnelin.data.hub.que.RoundRobinTapeStateHolder;
import com.garnelin.data.hub.que.TapeState;
import com.garnelin.data.sensor.DataRateSensor;
import com.garnelin.data.sensor.DataRateSensorBean;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.data.util.cache.CacheUtil;
import com.garnelin.data.util.cache.InMemoryCache;
import com.garnelin.http.SearchUserState;
import com.garnelin.perf.OperationStat;
import com.garnelin.perf.PerformanceMonitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ConfigGetBeanJsonHandler extends AdminRequestHandler {
	
	Logger log	= Logger.getLogger(this
			.getClass()
			.getName());
	
	private static AdminRequestHandler handler = new ConfigGetBeanJsonHandler();
	
	public static  AdminRequestHandler getInstance() {
		return handler;
	}

	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req,
			HttpServletResponse res, String action) {
		
		// An id that matches no branch leaves beanInfo null, so the reply carries neither a bean
		// nor an error.
		ConfigGetBeanResponse response = new ConfigGetBeanResponse();
		
		
		String json = req.getParameter("json");

		// The Gson is built per request here because some branches replace it with one that writes
		// only exposed fields.
		Gson gson = null;

		GsonBuilder builder = new GsonBuilder();

		gson = builder.create();

		ConfigGetBeanRequestJson request = gson.fromJson(json,
				ConfigGetBeanRequestJson.class);
		
		// Fixed ids are matched with equals and prefixed ids with startsWith, in this order. The
		// first branch that matches handles the request.
		if(request.getBeanId().equals("CONFIGURATION")) {
			Configuration configuration = Configuration.getInstance();
			
			BeanInfo bi = new BeanInfo();
			
			bi.setBean(configuration);
			
			bi.setBeanClass(configuration.getClass().getName());
			bi.setBeanId("CONFIGURATION");
			
			response.setBeanInfo(bi);
			
		} else if (request.getBeanId().startsWith("CACHENAME")) {
			
			// Everything after the first colon is the cache name, so "CACHENAME:users" gives
			// "users". Without a colon, indexOf yields -1, the offset becomes 0, and the whole id
			// is used.
			String cacheName = request.getBeanId().substring(request.getBeanId().indexOf(":") + 1);
			
			// From here on, only fields marked @Expose are written, both in the response wrapper
			// and in the cache object.
			gson = builder.excludeFieldsWithoutExposeAnnotation().create();
			
			 List<InMemoryCache> caches =	AdminUtils.getUsedInMemoryCaches();
			 
			 // The first cache whose name matches wins. With no match, beanInfo stays null.
			 for(InMemoryCache inMemoryCache : caches) {
				 if(inMemoryCache.getName().equals(cacheName)) {
					 BeanInfo bi = new BeanInfo();
					 bi.setBean(inMemoryCache);
					 
					 bi.setBeanClass(InMemoryCache.class.getName());
					 bi.setBeanId("CACHENAME:" + cacheName);
					 
					 response.setBeanInfo(bi);
					 break;
				 }
			 }				
			
			
			
		} else if(request.getBeanId().equals("PERFORMANCE")) {

            gson = builder.excludeFieldsWithoutExposeAnnotation().create();

            BeanInfo bi = new BeanInfo();

			Collection<OperationStat> performanceStats =	PerformanceMonitor.getPerformanceStats();

			// Collections.sort needs a List, so the returned Collection is copied first. Sorting
			// the copy leaves the monitor's collection in its own order.
			List<OperationStat> list  = new ArrayList<OperationStat>(performanceStats);

			// Sorting by OperationStat's natural order and then reversing puts the stats in
			// descending order of that comparison.
			Collections.sort(list);

            Collections.reverse(list);

            bi.setBean(list);

            bi.setBeanClass(OperationStat.class.getName());

            bi.setBeanId("PERFORMANCE");

            response.setBeanInfo(bi);

		}  else if(request.getBeanId().startsWith("DATAHUBSTATE")) {
			
			BeanInfo bi = new BeanInfo();
			
			String tapesStateId = getTapeStateId(request.getBeanId());
			
			RoundRobinTapeStateHolder holder = RoundRobinTapeStateHolder.getInstance();
			
			TapeState tapeState = holder.getTapeState(tapesStateId);
			
			// When the id names no tape state, the BeanInfo is still attached but empty, so the
			// caller sees an empty bean rather than none.
			if(tapeState != null) {
				
				
				TapeStateBeanInfo tsb =	getTapeStateBeanInfo(tapeState);
				
				bi.setBean(tsb);
				
				bi.setBeanClass(TapeStateBeanInfo.class.getName());
				
				bi.setBeanId(request.getBeanId());
				
				
			}
			
			
			response.setBeanInfo(bi);
			
			
		} else if(request.getBeanId().startsWith("SENSOR")) {

            BeanInfo bi = new BeanInfo();

			String sensorName = getSensorId(request.getBeanId());

            DataRateSensor sensor = getSensor(sensorName);

            DataRateSensorBean sensorBean =  getSensorBean(sensor);

            bi.setBean(sensorBean);

            bi.setBeanClass(DataRateSensorBean.class.getName());

            bi.setBeanId(request.getBeanId());

            response.setBeanInfo(bi);

        }

		// Serialisation uses whichever Gson the branch left in place, so the same response class
		// can come out with all fields or with only exposed ones.
		String jsonStr = gson.toJson(response);

		res.setContentType("javascript/json");

		try {
			res.getWriter().write(jsonStr);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}

	}

    /**
     * Wraps the sensor itself along with its current per-second rate and a peak rate. The peak
     * rate is the sensor's peak data rate multiplied by 1000, passed to IndexUtil.round with 2,
     * and stored as a string.
     */
    private DataRateSensorBean getSensorBean(DataRateSensor sensor) {

        DataRateSensorBean bean = new DataRateSensorBean();

        bean.setSensor(sensor);

        bean.setPeakRatePerSecond(IndexUtil.round((sensor.getPeakDataRate() * 1000), 2).toString());

        bean.setCurrentRatePerSecond(sensor.getDataRateInSeconds());


        return bean;
    }

    /**
     * Searches the shared CacheUtil.sensors in order and returns the first sensor whose name
     * equals the argument, or null when none does.
     */
    private DataRateSensor getSensor(String sensorName) {

        for(DataRateSensor dataRateSensor : CacheUtil.sensors) {
            if(dataRateSensor.getName().equals(sensorName)) {
                return dataRateSensor;
            }
        }

        return null;
    }

	/**
	 * Flattens a TapeState into a TapeStateBeanInfo, with counters and head positions copied as
	 * they are. Peak rates from the two sensors are scaled by 1000 and rounded the same way as for
	 * sensors. The organisation and data collection fields are filled only when the tape holds the
	 * cached JSON for them; otherwise they stay unset.
	 */
	private TapeStateBeanInfo getTapeStateBeanInfo(TapeState tapeState) {
		TapeStateBeanInfo tsb = new TapeStateBeanInfo();
		
		tsb.setTapeId(tapeState.getTapeId());
		
		tsb.setReadHeadPosition(tapeState.getTapeReader().getReadHeadEntryNum());
		
		tsb.setWriteHeadPosition(tapeState.getTapeWriter().getWriteHeadPosition());
		
		if(tapeState.getOrganizationJsonCached() != null) {
			tsb.setOrganizationId(tapeState.getOrganizationJsonCached().getId());
			
			tsb.setOrganizationName(tapeState.getOrganizationJsonCached().getName());
		}
		
		tsb.setHealthState(tapeState.getHealthCheckState());
		
		tsb.setDataBytesAdded(tapeState.getDataBytesAdded());
		
		tsb.setDataBytesRetrieved(tapeState.getDataBytesRetrieved());
		
		tsb.setLive(tapeState.isLive());
		
		tsb.setNumAdditions(tapeState.getNumAdditions());
		
		tsb.setNumRetrievals(tapeState.getNumRetrievals());
		
		tsb.setTotalLogEntriesQueued(tapeState.getTotalLogEntriesQueued());
		
		tsb.setTotalLogEntriesRetrieved(tapeState.getTotalLogEntriesRetrieved());
		
		tsb.setCurrentRateLogEntriesQueuedPerSecond(tapeState.getSensorQueueEntriesRate().getDataRateInSeconds());
		
		tsb.setPeakRateLogEntriesQueuedPerSecond(IndexUtil.round((tapeState.getSensorQueueEntriesRate().getPeakDataRate() * 1000), 2).toString());
		
		tsb.setCurrentRateLogEntriesRetrievedPerSeconds(tapeState.getSensorEntriesRetrievedRate().getDataRateInSeconds());
		
		tsb.setPeakRateLogEntriesRetrievedPerSecond(IndexUtil.round((tapeState.getSensorEntriesRetrievedRate().getPeakDataRate() * 1000), 2).toString());
		
		if(tapeState.getSearchIndexJsonCached() != null) {
			tsb.setDataCollectionId(tapeState.getSearchIndexJsonCached().getId());
			
			tsb.setDataCollectionName(tapeState.getSearchIndexJsonCached().getName());
			
			tsb.setIndexNameSpace(tapeState.getSearchIndexJsonCached().getIndexNameSpace());
			
		}
		
		return tsb;
	}		
		
	
	/**
	 * Skips the prefix plus one separator character. For "DATAHUBSTATE:t1" the offset is 0 + 12 +
	 * 1 = 13, which returns "t1".
	 */
	private String getTapeStateId(String beanId) {
		return beanId.substring(beanId.indexOf("DATAHUBSTATE") + "DATAHUBSTATE".length() + 1);
		
	}

    /**
     * Uses the same scheme as for tape states: for "SENSOR:ingest" the offset is 0 + 6 + 1 = 7,
     * which returns "ingest".
     */
    private String getSensorId(String beanId) {
        return beanId.substring(beanId.indexOf("SENSOR") + "SENSOR".length() + 1);
    }

}
