/*
 * Checks VerifyFileContents.verifyFileForStrings against two property files written into the
 * classes folder, each naming a file to read and a comma-separated list of strings: it must pass
 * when every string is present and fail when one is missing.
 */
package com.garnelin.verify;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class VerifyFileContentsTest {

	/**
	 * The test classes' code-source folder; files written here can be found by name on the class
	 * path.
	 */
	private File classesFolder = new File(VerifyFileContentsTest.class.getProtectionDomain().getCodeSource().getLocation().getPath());

	private void write(File file, String text) throws IOException {
		FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
	}

	@Test
	public void saysWhetherEveryStringStandsInTheFile() throws Exception {
		File baseFolder = Files.createTempDirectory("garnelin").toFile();
		File log = new File(baseFolder, "app.log");
		write(log, "INFO started\nWARN disk low\n");
		// Selects Configuration.verifytest.properties, whose baseFolder is where the relative name
		// app.log gets resolved.
		System.setProperty("instanceName", "verifytest");
		write(new File(classesFolder, "Configuration.verifytest.properties"), "baseFolder=" + baseFolder.getAbsolutePath() + "\n");
		write(new File(classesFolder, "VerifyFound.properties"), "fileNameToTest=" + log.getAbsolutePath() + "\nstrings=started,disk low\n");
		// a name not found as given is read under the baseFolder (a file not found at all would pass)
		write(new File(classesFolder, "VerifyMissing.properties"), "fileNameToTest=app.log\nstrings=started,stopped\n");

		assertTrue(VerifyFileContents.verifyFileForStrings("VerifyFound.properties"));
		assertFalse(VerifyFileContents.verifyFileForStrings("VerifyMissing.properties"));
	}
}
