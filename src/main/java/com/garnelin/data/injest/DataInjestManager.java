/*
 * Starts a configured number of injest worker threads that share one hub HTTP client, with the
 * first one marked as master, and keeps them in a list so they can be stopped together: each gets
 * its stop flag set, waiting threads are woken, and the caller then pauses for three seconds.
 */
package com.garnelin.data.injest;

import com.garnelin.data.hub.DataInjestBaseThread;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.HttpClientConnectionManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.log4j.Logger;

public class DataInjestManager {
    static Logger log = Logger.getLogger(DataInjestManager.class);

    private static DataInjestManager manager;
    private Configuration configuration;
    /**
     * Holds every thread started by startDataInjestThreads; stopAllThreads works only on the
     * threads in this list.
     */
    private List<DataInjestThread> dataInjestThreads;

    private DataInjestManager() {
        this.configuration = Configuration.getInstance();
        dataInjestThreads = new ArrayList<DataInjestThread>();
    }

    public static DataInjestManager getInstance() {
        if (manager == null) {
            manager = new DataInjestManager();
        }
        return manager;
    }

    public void startDataInjestThreads() {
        int numDataInjestThreads = configuration.getNumDataInjestThreads();
        log.info("Starting injest threads: " + numDataInjestThreads);

        CloseableHttpClient httpClient = HttpClientConnectionManager.dataHubClient;
        // A count of zero or less starts nothing; with a count of 3 the threads are named
        // DataInjestThreadMaster-0, DataInjestThread-1 and DataInjestThread-2, and all use the
        // same client.
        for (int n = 0; n < numDataInjestThreads; n++) {
            DataInjestThread thread = new DataInjestThread(httpClient);
            if (n == 0) {
                thread.setMaster(true);
                thread.setName("DataInjestThreadMaster-" + n);
            }
            else {
                thread.setName("DataInjestThread-" + n);
            }
            dataInjestThreads.add(thread);
            thread.start();
        }
    }

    public void stopAllThreads() {
        Iterator<DataInjestThread> iterator = dataInjestThreads.iterator();
        while (iterator.hasNext()) {
            DataInjestThread dataInjestThread = iterator.next();
            // Flags are set before the wake-up below so any thread it wakes already sees its stop
            // request.
            dataInjestThread.setStop(true);
        }

        //Now notify all threads so they can wake up and exit.
        if (!dataInjestThreads.isEmpty()) {
            // The isEmpty guard keeps get(0) from throwing; the first thread only issues the
            // notification, and the call is made while holding the monitor of the base class's
            // shared semaphore.
            synchronized (DataInjestBaseThread.threadLockingSemaphore) {
                dataInjestThreads.get(0).notifyAllWaitingThreads();
            }
        }

        //Give some threads a little extra time to exit
        try {
            Thread.sleep(3000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
