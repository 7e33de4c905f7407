/*
 * Owns the fixed-size pool, sized from Configuration, that runs incoming change notification
 * tasks, and shares it through the single instance returned by getInstance.
 * startDataChangeNotifierService must run before submitChangeNotificationHandlerTask, which
 * otherwise logs an error and drops the task, and a second start call is ignored.
 */
package com.garnelin.data.change;

import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/** 
 * This class runs the tasks that handle incoming data change notifications
 * on a thread pool.
 *
 */
public class DataChangeNotificationHandlerManager {
	
	static Logger log = Logger.getLogger(DataChangeNotificationHandlerManager.class);
	
	private ExecutorService dataChangeNotificationHandlerThreadPool;
	private Configuration configuration = Configuration.getInstance();
	/**
	 * False until start builds the pool, so submit and stop do nothing before then; stop never
	 * sets it back to false.
	 */
	private boolean started = false;

	private static DataChangeNotificationHandlerManager dataChangeNotificationHandlerManager = new DataChangeNotificationHandlerManager();
	
	public void startDataChangeNotifierService() {
		if(!started) {
			log.info("Starting ExecutorService with " + configuration.getNumberOfThreadsForHandlingChangeNotificationMessages() + " threads for DataChangeNotificationHandlerManager.");				
			ThreadFactory threadFactory = new NamedThreadFactory("dataChangeNotificationHandlerThread");
			dataChangeNotificationHandlerThreadPool = Executors.newFixedThreadPool(configuration.getNumberOfThreadsForHandlingChangeNotificationMessages(), threadFactory);			
			started = true;			
		}		
	}

	public void submitChangeNotificationHandlerTask(DataChangeNotificationHandlerTask task) {
		if(!started) {
			log.error("DataChangeNotificationHandlerManager not started");
			return;
		}
		dataChangeNotificationHandlerThreadPool.submit(task);		
	}
	
	public void stopDataChangeNotifierService() {
		if(!started) {
			return;
		}		
		log.info("Shutting down DataChangeNotificationHandlerManager");				
		dataChangeNotificationHandlerThreadPool.shutdown();
		 try {
			// shutdown refuses new tasks but lets queued ones finish, and waiting up to 10 seconds
			// gives them that chance before shutdownNow interrupts whatever is still running.
			dataChangeNotificationHandlerThreadPool.awaitTermination(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		 dataChangeNotificationHandlerThreadPool.shutdownNow();
	}	

	public static DataChangeNotificationHandlerManager getInstance() {
		return dataChangeNotificationHandlerManager;
	}

}
