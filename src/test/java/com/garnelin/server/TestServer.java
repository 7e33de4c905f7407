package com.garnelin.server;

import com.garnelin.test.TestUtils;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Starts the all-in-one instance the way the README does, in a JVM of its own:
 * EmbeddedTomcat with an instance layer made from the shipped Configuration.development.default.properties,
 * moved to a free port, with its data in a temporary folder, plus the settings a test adds.
 */
public class TestServer {

	private final int port;
	private final File baseFolder;
	private final String instanceName;
	private Process process;
	private String readyCheckUri = "/usernode?action=allMetaData";

	public TestServer(String extraSettings) throws IOException {
		// The socket is closed before the server binds the port, so the port is only likely, not
		// certain, to still be free.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		baseFolder = Files.createTempDirectory("garnelin").toFile();
		instanceName = "test" + port;
		// URLs in the shipped defaults are moved to this port. The test's own settings are
		// appended after the defaults.
		String settings = IOUtils.toString(TestServer.class.getResourceAsStream("/Configuration.development.default.properties"), StandardCharsets.UTF_8)
				.replace("localhost:8080", getHostAndPort())
				+ "\nhttpPort=" + port
				+ "\nbaseFolder=" + baseFolder.getAbsolutePath()
				+ "\ndiskTapePath=" + baseFolder.getAbsolutePath() + "/DiskTape\n"
				+ extraSettings;
		// The test classes folder is on the class path the child JVM gets, so the instance finds
		// this file by its instance name.
		File classesFolder = new File(TestServer.class.getProtectionDomain().getCodeSource().getLocation().getPath());
		FileUtils.writeStringToFile(new File(classesFolder, "Configuration." + instanceName + ".properties"), settings, StandardCharsets.UTF_8);
	}

	public TestServer() throws IOException {
		this("");
	}

	public String getHostAndPort() {
		return "localhost:" + port;
	}

	public File getBaseFolder() {
		return baseFolder;
	}

	public File getLogFile() {
		// Appended to across runs that happen to get the same port.
		return new File("target", instanceName + ".log");
	}

	// An instance without a user node (a relay) is ready once another of its servlets answers
	public TestServer setReadyCheckUri(String readyCheckUri) {
		this.readyCheckUri = readyCheckUri;
		return this;
	}

	public TestServer start() throws Exception {
		ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), EmbeddedTomcat.class.getName(), "instancename=" + instanceName);
		builder.redirectErrorStream(true);
		builder.redirectOutput(ProcessBuilder.Redirect.appendTo(getLogFile()));
		process = builder.start();
		// The instance is polled every 200 ms for at most 60 s. After that it fails, pointing at
		// the log file.
		long deadline = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < deadline) {
			try {
				// empty until ApplicationStartupCheckerValve lets requests through
				if (TestUtils.doPOST("json={}", readyCheckUri, getHostAndPort()).length() > 0) {
					return this;
				}
			} catch (IOException e) {
				// not listening yet
			}
			Thread.sleep(200);
		}
		throw new IllegalStateException("Server did not start, see " + getLogFile());
	}

	public void stop() throws InterruptedException {
		if (process != null) {
			process.destroy();
			// This waits at most 30 s. Clearing process makes a second stop do nothing.
			process.waitFor(30, TimeUnit.SECONDS);
			process = null;
		}
	}
}
