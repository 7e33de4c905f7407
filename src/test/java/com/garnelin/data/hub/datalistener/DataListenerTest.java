/*
 * Starts a test instance with startSyslogListeners on and gives it a layer file naming three
 * listeners: a TCP one, a UDP one, and a UDP one run by a reader task class of this test. Each
 * listener gets a port found free by binding a socket briefly. The layer must be written before
 * the instance starts, so start() writes it between building the server and starting it, and
 * stop() deletes it. The first test sends data to those ports and finds it in the shards and in
 * the hub's queue counts. The other two tests drive StartDatePatternDataParser through a
 * DataReaderTaskUDP and a BatchingBuffer directly, without the server.
 */
package com.garnelin.data.hub.datalistener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garnelin.data.hub.handler.json.DataJson;
import com.garnelin.data.parser.StartDatePatternDataParser;
import com.garnelin.data.util.buffer.BatchingBuffer;
import com.garnelin.server.ShardContents;
import com.garnelin.server.TestServer;
import com.garnelin.test.TestUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The listeners of the shipped DataListenerConfiguration.properties, on free ports given by the test instance's layer,
 * with startSyslogListeners on: what they read goes to the hub with the default token, into the default organization.
 */
public class DataListenerTest {

	// a reader task of its own, as a listener configuration may name
	public static class SubclassTaskUDP extends DataReaderTaskUDP {
	}

	/**
	 * Set once in start() and shared by every test: the instance, its layer file and the three
	 * listener ports.
	 */
	private static TestServer server;
	private static File layer;
	private static int tcpPort;
	private static int udpPort;
	private static int subclassPort;

	@BeforeClass
	public static void start() throws Exception {
		// Built but not yet started: the layer file below is named after its port and has to exist
		// before start().
		server = new TestServer("startSyslogListeners=true\n");
		// Binding port 0 lets the system pick a free port; the try closes all three sockets before
		// the listeners bind those ports.
		try (ServerSocket tcp = new ServerSocket(0); DatagramSocket udp = new DatagramSocket(0); DatagramSocket subclass = new DatagramSocket(0)) {
			tcpPort = tcp.getLocalPort();
			udpPort = udp.getLocalPort();
			subclassPort = subclass.getLocalPort();
		}
		// The layer sits in the folder the TestServer class was loaded from, and its name ends in
		// the port part of the host and port, so a server on localhost:8123 reads
		// DataListenerConfiguration.test8123.properties.
		layer = new File(TestServer.class.getProtectionDomain().getCodeSource().getLocation().getPath(),
				"DataListenerConfiguration.test" + server.getHostAndPort().split(":")[1] + ".properties");
		// tcpListener hands out batches of 3 entries; subclass names SubclassTaskUDP as its task,
		// sets a start pattern and parser for finding where entries begin, and names its own data
		// collection.
		FileUtils.writeStringToFile(layer, "dataListeners=tcpListener,udpListener,subclass\n"
				+ "dataListener.tcpListener.port=" + tcpPort + "\ndataListener.tcpListener.batchSizeNumEntries=3\n"
				+ "dataListener.udpListener.port=" + udpPort + "\n"
				+ "dataListener.subclass.port=" + subclassPort + "\ndataListener.subclass.dataProcessorTask=" + SubclassTaskUDP.class.getName()
				+ "\ndataListener.subclass.startPattern=yyyy-MM-dd HH:mm:ss\ndataListener.subclass.dataCollectionName=UDP Subclass\n"
				+ "dataListener.subclass.parser=com.garnelin.data.parser.StartDatePatternDataParser\n", StandardCharsets.UTF_8);
		// Started only now, so the listeners are set up from the layer just written.
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		layer.delete();
	}

	/**
	 * Sends the text as one UTF-8 datagram to the loopback address; the socket is closed once the
	 * send returns.
	 */
	private static void sendDatagram(int port, String data) throws Exception {
		byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), port));
		}
	}

	/**
	 * Asks the hub for the default organization's queues and returns the state whose queueId
	 * equals the given one, or null if none does.
	 */
	private static JsonObject tape(String queueId) throws Exception {
		for (JsonElement tape : JsonParser.parseString(TestUtils.doPOST("organizationId=defaultOrganization",
				"/datahub?action=getQueues", server.getHostAndPort())).getAsJsonObject().getAsJsonArray("queueStates")) {
			if (tape.getAsJsonObject().get("queueId").getAsString().equals(queueId)) {
				return tape.getAsJsonObject();
			}
		}
		return null;
	}

	@Test
	public void linesWrittenToTheTcpPortAndDatagramsSentToTheUdpPortsAreParsedAndIndexed() throws Exception {
		// Entry 0 spans two lines, because the tab-indented line has no date and joins it; the
		// loop adds entries 1 to 6, giving seven in all.
		StringBuilder tcpLines = new StringBuilder("2024-05-14 10:00:00 tcp entry 0\n\tat a continuation line\n");
		for (int n = 1; n < 7; n++) {
			tcpLines.append("2024-05-14 10:00:0" + n + " tcp entry " + n + "\n");
		}
		// Closing the socket ends the stream the TCP listener reads.
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), tcpPort); OutputStream out = socket.getOutputStream()) {
			out.write(tcpLines.toString().getBytes(StandardCharsets.UTF_8));
		}
		sendDatagram(udpPort, "2024-05-14 10:01:00 udp entry\n");
		sendDatagram(subclassPort, "2024-05-14 10:02:00 udp entry of a subclass task\n");

		// Neither TCP nor UDP listener names a data collection, so their lines are looked up as
		// "TCP Listener" and "UDP Listener"; only subclass sets "UDP Subclass".
		List<String> tcp = ShardContents.waitFor(server, "TCP Listener", 7);
		assertEquals(7, tcp.size());
		// The continuation line stays in the stored entry, but the final newline does not.
		assertTrue(tcp.contains("2024-05-14 10:00:00 tcp entry 0\n\tat a continuation line"));
		assertTrue(tcp.contains("2024-05-14 10:00:06 tcp entry 6"));
		// batches of 3: two at once, the seventh entry once the listener's buffer is idle
		assertEquals(3, tape("/maindisk/known/defaultOrganization/TCP_Listener").get("numAdditions").getAsInt());
		assertEquals(Arrays.asList("2024-05-14 10:01:00 udp entry"), ShardContents.waitFor(server, "UDP Listener", 1));
		assertEquals(Arrays.asList("2024-05-14 10:02:00 udp entry of a subclass task"), ShardContents.waitFor(server, "UDP Subclass", 1));
	}

	@Test
	public void entriesStartWithTheStartPatternAndTakeTheFollowingLines() throws Exception {
		// Parser and task run here outside any instance, so the default configuration is loaded
		// first.
		TestUtils.loadDefaultConfiguration();
		StartDatePatternDataParser parser = new StartDatePatternDataParser();
		parser.setCurrentStartPatternToUse("yyyy-MM-dd HH:mm:ss");
		DataReaderTaskUDP task = new DataReaderTaskUDP();
		task.setParser(parser);
		// The first line has no date and is dropped; the first entry takes the two indented lines
		// but not the empty one between them, and the line dated 10:00:05 starts the second entry.
		List<DataJson> entries = task.processIncomingData(new StringBuilder(
				"a line before any entry is skipped\n2024-05-14 10:00:00 first\n  second line\n\n  third line\n2024-05-14 10:00:05 next\n"));
		assertEquals(2, entries.size());
		assertEquals("2024-05-14 10:00:00 first\n  second line\n  third line", entries.get(0).getContent());
		// The entry time comes from parsing the start pattern, so it is compared with the same
		// pattern parsed by SimpleDateFormat in the default time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-14 10:00:05").getTime(), entries.get(1).getTimeInMillis());
		// Text with no line matching the start pattern yields an empty list, not null.
		assertTrue(task.processIncomingData(new StringBuilder("no start pattern here\n")).isEmpty());
	}

	@Test
	public void aBatchIsHandedOutWhenFullWhenItsCharactersReachTheLimitOrOnceIdle() throws Exception {
		// With five entries and a batch of 3, the first fetch gets 3; the remaining 2 wait until
		// the 400 ms sleep has passed the 300 given here, and then leave as a short batch.
		BatchingBuffer buffer = new BatchingBuffer(300);
		for (int n = 0; n < 5; n++) {
			DataJson entry = new DataJson();
			entry.setContent("entry " + n);
			buffer.addDataToBuffer(entry);
		}
		assertEquals(3, buffer.fetchDataBatchIfReady(3, 100000).size());
		assertNull(buffer.fetchDataBatchIfReady(3, 100000));
		Thread.sleep(400);
		assertEquals(2, buffer.fetchDataBatchIfReady(3, 100000).size());

		DataJson big = new DataJson();
		big.setContent(new String(new char[600]));
		buffer.addDataToBuffer(big);
		// Under a character limit of 100000 the single entry waits; under a limit of 1000 the next
		// fetch hands it out at once, without an idle wait.
		assertNull(buffer.fetchDataBatchIfReady(3, 100000));
		assertEquals(Arrays.asList(big), buffer.fetchDataBatchIfReady(3, 1000));
	}
}
