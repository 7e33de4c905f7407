/*
 * Holds four shared HTTP clients and manages their lifecycle; each client has its own connection
 * pool of at most 200 connections, 50 per route. createClient records each pool as the static
 * fields initialise. initialize starts one idle-connection evictor per recorded pool, and shutdown
 * stops those evictors before closing the four clients.
 */
package com.garnelin.data.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.client.IdleConnectionEvictor;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.log4j.Logger;

public class HttpClientConnectionManager {

	static Logger log = Logger.getLogger(HttpClientConnectionManager.class);

	/**
	 * These lists must stay declared above the client fields: static fields initialise top to
	 * bottom, and createClient adds to connectionManagers, which would otherwise still be null.
	 */
	private static List<PoolingHttpClientConnectionManager> connectionManagers = new ArrayList<PoolingHttpClientConnectionManager>();
	private static List<IdleConnectionEvictor> evictors = new ArrayList<IdleConnectionEvictor>();

	// Created when the class loads: some callers keep them in static fields before initialize() runs
	public static CloseableHttpClient userDataNodeClient = createClient();
	public static CloseableHttpClient dataHubClient = createClient();
	public static CloseableHttpClient searchEngineClient = createClient();
	public static CloseableHttpClient dataChangeNotificationClient = createClient();

	private static CloseableHttpClient createClient() {
		PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
		connectionManager.setMaxTotal(200);
		connectionManager.setDefaultMaxPerRoute(50);
		connectionManagers.add(connectionManager);
		return HttpClients.custom().setConnectionManager(connectionManager).build();
	}

	// Starts closing the connections that are expired or idle
	public static synchronized void initialize() {
		// A non-empty list means the evictors are already running, so repeat calls start no extra
		// threads; once shutdown clears the list, a call starts them again.
		if (!evictors.isEmpty()) {
			return;
		}
		log.info("Initializing http client connection managers");
		for (PoolingHttpClientConnectionManager connectionManager : connectionManagers) {
			// Each evictor wakes every 30 seconds and closes expired connections and any idle for
			// more than 60 seconds.
			IdleConnectionEvictor evictor = new IdleConnectionEvictor(connectionManager, 30, TimeUnit.SECONDS, 60, TimeUnit.SECONDS);
			evictor.start();
			evictors.add(evictor);
		}
	}

	public static synchronized void shutdown() {
		log.info("Shutting down http clients");
		for (IdleConnectionEvictor evictor : evictors) {
			evictor.shutdown();
		}
		evictors.clear();
		for (CloseableHttpClient client : new CloseableHttpClient[] { userDataNodeClient, dataHubClient, searchEngineClient, dataChangeNotificationClient }) {
			try {
				client.close();
			} catch (IOException e) {
				log.error(e.getMessage(), e);
			}
		}
	}
}
