/*
 * Checks that a disk-backed queue skips an entry whose file can no longer be read and hands out
 * the next one. The queue stores its entries under a fresh temporary folder set in the shared
 * configuration. Two entries are added more than one resolution step apart. The first entry's file
 * is then overwritten with text the queue cannot read.
 */
package com.garnelin.que.disk;

import static org.junit.Assert.assertEquals;

import com.garnelin.data.util.Configuration;
import com.garnelin.que.QuedEntry;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class DiskBasedQueTest {

	@Test
	public void anEntryThatCannotBeReadDoesNotHoldBackTheEntriesBehindIt() throws Exception {
		File folder = Files.createTempDirectory("que").toFile();
		// The configuration is a process-wide singleton, so this store path also applies to
		// anything else in the same JVM.
		Configuration.getInstance().setQueDiskStorePaths(Collections.singletonList(folder.getPath()));
		DiskBasedQue que = new DiskBasedQue("pond", "pond");
		que.setResolutionInSeconds(1);
		que.add("first");
		// Waiting 1.1 seconds with a one second resolution puts the second entry into a later time
		// slot than the first.
		Thread.sleep(1100);
		que.add("second");
		// both folders are no longer live
		Thread.sleep(1200);
		List<File> files = new ArrayList<File>(FileUtils.listFiles(folder, new String[] { "QUEUED" }, true));
		// Sorting by file name puts the first entry's file at index 0; the test relies on names
		// sorting in the order the entries were added.
		Collections.sort(files, (a, b) -> a.getName().compareTo(b.getName()));
		// the first entry's file as a write that did not finish leaves it
		FileUtils.writeStringToFile(files.get(0), "cut short", StandardCharsets.UTF_8);

		List<QuedEntry> entries = que.getFromHead(1, true);
		assertEquals(1, entries.size());
		// The entry id is a path whose file name must match the second file, so the damaged first
		// entry was passed over.
		assertEquals(files.get(1).getName(), new File(entries.get(0).getId()).getName());
	}
}
