/*
 * Listens on one port and turns incoming traffic into reader tasks queued on the
 * DataListenerManager. The configured task class picks the transport: a DataReaderTaskUDP type
 * gets a DatagramSocket and one task per packet, and a DataReaderTaskTCP type gets a ServerSocket
 * and one task per accepted connection. Each task is created by reflection and given this
 * listener's batch limits, names and parser before it is queued. The setters have to be called
 * before startListener, because each task copies the values when it is created. stopListener
 * clears the running flag and closes the socket, which unblocks receive or accept so run can end.
 */
package com.garnelin.data.hub.datalistener;

import com.garnelin.data.parser.StartPatternDataParser;
import com.garnelin.data.util.Configuration;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import org.apache.log4j.Logger;

public class DataListener extends Thread {

	/**
	 * Milliseconds; a read on an accepted connection that waits longer throws
	 * SocketTimeoutException.
	 */
	private static  final int SO_TIMEOUT = 3000;
	
	public DataListener(){
		// Read once from configuration and copied to every task this listener creates.
		maxMemoryAllocatedToBatchingBuffer = Configuration.getInstance().getMaxMemoryAllocatedToBatchingBuffer();
	}
	
	

	/**
	 * Passed to each TCP task as its maximum lines to read; no setter changes it.
	 */
	private int tcpReadBatchSize = 480;

	private long maxMemoryAllocatedToBatchingBuffer;
	
	DataListenerManager dataListenerManager = DataListenerManager.getInstance();

	static Logger log = Logger.getLogger(DataListener.class);
	
	private boolean running = false;
	
	private String dataCollectionName;

	private StartPatternDataParser dataParser;
	
	private Class dataReaderTaskClass;
	
	/**
	 * Counts UDP packets or TCP connections and doubles as each task's message number; only the
	 * run thread writes it.
	 */
	private long totalMessagesProcessed = 0;

	private ServerSocket serverSocket;
	
	private DatagramSocket datagramSocket;

	private String listenerName;

	private String startPattern;

	private int port;

	/**
	 * Defaults that can be changed before start and are copied to each task by setTaskProperties.
	 */
	private long batchSizeNumEntries  = 40;

	private long batchSizeChars  = 6291456;

	public long getBatchSizeNumEntries() {
		return batchSizeNumEntries;
	}

	public void setBatchSizeNumEntries(long batchSizeNumEntries) {
		this.batchSizeNumEntries = batchSizeNumEntries;
	}

	public long getBatchSizeChars() {
		return batchSizeChars;
	}

	public void setBatchSizeChars(long batchSizeChars) {
		this.batchSizeChars = batchSizeChars;
	}

	public String getDataCollectionName() {
		return dataCollectionName;
	}
	
	public StartPatternDataParser getDataParser() {
		return dataParser;
	}
	
	public String getDataParserClass() {
		if (dataParser != null) {
			return dataParser.getClass().getName();
		}else {
			return null;
		}
	}
	
	public String getListenerName() {
		return listenerName;
	}

	public int getPort() {
		return port;
	}

	public void setDataCollectionName(String dataCollectionName) {
		this.dataCollectionName = dataCollectionName;
	}

	public void setDataParser(StartPatternDataParser dataParser) {
		this.dataParser = dataParser;
	}
	
	public void setListenerName(String name) {
		this.listenerName = name;
	}

	public void setPort(int port) {
		this.port = port;
	}
	
	@Override
	public void run() {
		// Work starts only while running is false; the flag set here is what stopListener later
		// clears.
		if(!running ) {
			running = true;
			try {
				if(DataReaderTaskUDP.class.isAssignableFrom(dataReaderTaskClass)) {
					datagramSocket = new DatagramSocket(this.getPort());			
					log.info("=====================================================================");
					log.info("Started listener on port:"+getPort()+" dataReaderTask:"+dataReaderTaskClass.getName()+" DataListener:"+this );
					log.info("=====================================================================");
					try {
						while(running) {
							// A new buffer for every packet keeps each queued task's bytes
							// separate; a datagram longer than 2048 bytes is cut to fit the
							// buffer.
							byte[] buffer = new byte[2048] ;
							DatagramPacket packet = new DatagramPacket(buffer,buffer.length);
							//this is blocking call
							datagramSocket.receive(packet);		
							totalMessagesProcessed++;
							
							// Logs every message up to the 150th, then only multiples of 10000, so
							// 151 is silent and 10000 is logged.
							if(totalMessagesProcessed % 10000 == 0 || totalMessagesProcessed <= 150 ) {
								log.info("Received UDP message:"+totalMessagesProcessed);
								if(totalMessagesProcessed == 150) {
									log.info("Further Received UDP messages logged only for every 10000th message.");
								}
							}
							
							// Reflection needs an accessible no-argument constructor; a failure
							// here leaves the loop through the catch below and closes the socket.
							DataReaderTaskUDP task = (DataReaderTaskUDP) dataReaderTaskClass.newInstance();
							task.setDataGramPacket(packet);
							task.setMessageNum(totalMessagesProcessed);
							task.setMaxMemoryAllocatedToBatchingBuffer(maxMemoryAllocatedToBatchingBuffer);
							task.setSynchronous(true);
							setTaskProperties(task);
							dataListenerManager.addTaskToQue(task);			
						}
					}catch(Exception e) {
						// When stopListener has closed the socket, receive throws while running is
						// false, so a normal stop prints nothing.
						if(running) {
							e.printStackTrace();
						}
					}
					finally {
						datagramSocket.close();
					}
				}else if(DataReaderTaskTCP.class.isAssignableFrom(dataReaderTaskClass)){
					serverSocket = new ServerSocket(this.getPort());		
					try {
						log.info("=====================================================================");
						log.info("Started listener on port:"+getPort()+" dataReaderTask:"+dataReaderTaskClass.getName()+" DataListener:"+this +" batchSizeReadFromTCPConnection:"+tcpReadBatchSize);
						log.info("=====================================================================");
						while(running) {
							// Blocks until a client connects; the listener never closes the
							// accepted socket itself but hands it to the task.
							Socket channelSocket = serverSocket.accept();
							//time out blocking reads on the accepted socket
							channelSocket.setSoTimeout(SO_TIMEOUT);
							totalMessagesProcessed++;
							log.debug("Recieved TCP message:"+totalMessagesProcessed);
							
							DataReaderTaskTCP task = (DataReaderTaskTCP) dataReaderTaskClass.newInstance();
							
							task.setMaxMemoryAllocatedToBatchingBuffer(maxMemoryAllocatedToBatchingBuffer);
							task.setMaxLinesToRead(tcpReadBatchSize);
							task.setMessageNum(totalMessagesProcessed);
							task.setSocket(channelSocket);
							setTaskProperties(task);
							
							dataListenerManager.addTaskToQue(task);						
						}
					}catch(Exception e) {
						if(running) {
							e.printStackTrace();
						}
						
					}
					finally {
						// Closes the server socket on every way out of the accept loop.
						serverSocket.close();
					}
			}
			} catch (SocketException e) {
				//the socket could not be opened or used
				e.printStackTrace();
			} catch (IOException e) {
				//something went wrong with the network connection
				e.printStackTrace();
			}
		}
		// Also reached when the task class is of neither type, in which case no socket is opened.
		running = false;
	
	}


	public void startListener() {
		log.info("Starting listener:"+this);
		// A Thread can be started only once, so a second call throws IllegalThreadStateException.
		start();		
	}
	
	private void setTaskProperties(DataReaderTask task) throws InstantiationException, IllegalAccessException {
		
		task.setBatchSizeChars(batchSizeChars);
		task.setBatchSizeNumEntries(batchSizeNumEntries);
		task.setDataCollectionName(dataCollectionName);
		task.setListenerName(listenerName);
		task.setParser(dataParser);
		
	}

	public void stopListener() {
		// Cleared before closing, so the exception from the blocked receive or accept is not
		// printed.
		running = false;
		
		log.info("Stopping listener:"+this.toString() );
		if(serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(datagramSocket != null) {
			datagramSocket.close();
		}
	}

	@Override
	public String toString() {
		return "DataListener [dataCollectionName=" + dataCollectionName
				+ ", dataParser=" + dataParser + ", name=" + listenerName+ ", startPattern=" + startPattern +", port=" + port +", dataReaderTask=" + dataReaderTaskClass + " hashCode:"+this.hashCode()+ "]";
	}



	public String getStartPattern() {
		return startPattern;
	}

	public void setStartPattern(String startPattern) {
		this.startPattern = startPattern;
	}


	public Class getDataReaderTaskClass() {
		return dataReaderTaskClass;
	}



	public void setDataReaderTaskClass(Class dataReaderTaskClass) {
		this.dataReaderTaskClass = dataReaderTaskClass;
	}
	
	public long getTotalMessagesProcessed() {
		return totalMessagesProcessed;
	}
}
