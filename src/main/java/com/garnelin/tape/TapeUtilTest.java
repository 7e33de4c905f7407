/*
 * Exercises TapeUtil addressing. A four-node DiskTapeTreeNode chain must give a root-first file
 * path, and a yyyyMMddHHmmss_entry string must split into one id per level. Malformed ids must
 * give null, and a millisecond timestamp must format into per-level ids.
 */
package com.garnelin.tape;

import com.garnelin.tape.disk.DiskTapeTreeNode;
import com.garnelin.tape.disk.NodePathIdentifier;

import org.junit.Assert;
import org.junit.Test;

public class TapeUtilTest {

	@Test
	public void test() {

		DiskTapeTreeNode node = new DiskTapeTreeNode(0, "rootNode", null);
		DiskTapeTreeNode node1 = new DiskTapeTreeNode(0, "1", node);
		DiskTapeTreeNode node2 = new DiskTapeTreeNode(0, "2", node1);
		DiskTapeTreeNode node3 = new DiskTapeTreeNode(0, "3", node2);

		// Only the trailing segments are matched, since the configured prefix varies; the dots
		// match any separator character.
		String nodeFilePath = TapeUtil.getNodeFilePath(node3);
		Assert.assertTrue(nodeFilePath.matches(".*rootNode.1.2.3"));

		// Minute "60" shows that the parser copies digits without checking ranges.
		NodePathIdentifier nodePathIdentifier = TapeUtil.getNodePathIdentifier(
				"20141203016010_123", "root1");
		Assert.assertEquals("2014", nodePathIdentifier.getNodeId(1));
		Assert.assertEquals("12", nodePathIdentifier.getNodeId(2));
		Assert.assertEquals("03", nodePathIdentifier.getNodeId(3));
		Assert.assertEquals("01", nodePathIdentifier.getNodeId(4));
		Assert.assertEquals("60", nodePathIdentifier.getNodeId(5));
		Assert.assertEquals("10", nodePathIdentifier.getNodeId(6));
		Assert.assertEquals("123", nodePathIdentifier.getNodeId(7));

		// A null id fails at indexOf and "1_2" has too short a time part; both exceptions become
		// null.
		Assert.assertNull(TapeUtil.getNodePathIdentifier(null, "root1"));
		Assert.assertNull(TapeUtil.getNodePathIdentifier("1_2", "root1"));

		// The expected fields come from a Calendar in the default time zone.
		NodePathIdentifier nodePathIdentifier2 = TapeUtil
				.getNodePathIdentifier(1418947170766L, 1234L, "ROOT1");
		Assert.assertEquals("2014", nodePathIdentifier2.getNodeId(1));
		Assert.assertEquals("12", nodePathIdentifier2.getNodeId(2));
		Assert.assertEquals("18", nodePathIdentifier2.getNodeId(3));
		Assert.assertEquals("15", nodePathIdentifier2.getNodeId(4));
		Assert.assertEquals("59", nodePathIdentifier2.getNodeId(5));
		Assert.assertEquals("30", nodePathIdentifier2.getNodeId(6));
		Assert.assertEquals("1234", nodePathIdentifier2.getNodeId(7));
	}
}
