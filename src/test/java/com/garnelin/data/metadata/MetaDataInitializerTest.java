/*
 * Writes a Configuration.plantest.properties into the classes folder, pointing baseFolder at a
 * fresh temporary directory, and runs MetaDataInitializer with instanceName=plantest in a JVM of
 * its own. Then, in this JVM, it loads the same instance's configuration and reads the plan data
 * through UserManager, checking the four plan ids, one upload limit, and that the custom plan
 * holds plans.
 */
package com.garnelin.data.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.garnelin.data.user.UserManager;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.LayeredConfigurationManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class MetaDataInitializerTest {

	@Test
	public void writesThePlanDataIntoTheConfiguredBaseFolderWhereTheNextRunFindsIt() throws Exception {
		File baseFolder = Files.createTempDirectory("garnelin").toFile();
		File classesFolder = new File(MetaDataInitializerTest.class.getProtectionDomain().getCodeSource().getLocation().getPath());
		FileUtils.writeStringToFile(new File(classesFolder, "Configuration.plantest.properties"),
				"baseFolder=" + baseFolder.getAbsolutePath() + "\n", StandardCharsets.UTF_8);

		// the README's command, in a JVM of its own
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-DinstanceName=plantest",
				"-cp", System.getProperty("java.class.path"), MetaDataInitializer.class.getName())
				.redirectErrorStream(true).redirectOutput(new File("target", "MetaDataInitializerTest.log")).start();
		// Exit code 0 means the run succeeded; its output goes to
		// target/MetaDataInitializerTest.log.
		assertEquals(0, process.waitFor());

		// Set before Configuration.getInstance so this JVM reads the plantest settings and their
		// baseFolder.
		System.setProperty("instanceName", "plantest");
		Configuration configuration = Configuration.getInstance();
		LayeredConfigurationManager.initializeLayeredConfiguration(configuration, configuration);
		Map<String, PlanData> plans = new HashMap<String, PlanData>();
		for (PlanData plan : UserManager.getInstance().getAllAvailablePlanData()) {
			plans.put(plan.getPlanId(), plan);
		}
		assertEquals(new HashSet<String>(Arrays.asList("freeAnonymous", "freeRegistered", "custom", "dedicatedBox")), plans.keySet());
		// 512 MiB, that is 536870912 bytes.
		assertEquals(512L * 1048576, plans.get("freeAnonymous").getMaxUploadLimitBytes());
		assertFalse(((PlanDataCustom) plans.get("custom")).getCustomPlans().isEmpty());
	}
}
