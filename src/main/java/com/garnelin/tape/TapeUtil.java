/*
 * Static helpers that convert between three forms of a tape entry's address: a timestamp plus
 * entry number, a NodePathIdentifier holding one id per tree level (root, year, month, day, hour,
 * minute, second, entry), and a file path under the configured disk tape directory. The time-based
 * builder formats a timestamp into a 14-digit string and delegates to the string parser.
 * getTapeData goes the other way, walking a leaf's parents to rebuild the time.
 */
package com.garnelin.tape;

import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.tape.disk.NodePathIdentifier;

import java.util.Calendar;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class TapeUtil {

	/**
	 * Shared configuration; every path helper prefixes its result with its disk tape path.
	 */
	public static Configuration configuration = Configuration.getInstance();

	static Logger log = Logger.getLogger(TapeUtil.class);

	/**
	 * Level of entry leaves: the root is level 0 and the entry number sits at level 7, matching
	 * the identifier levels built below.
	 */
	public final static int LAST_NODE_LEVEL = 7;

	public static String getNodeFilePath(NodePathIdentifier nodePathIdentifier) {
		return configuration.getDiskTapePath() + nodePathIdentifier.getNodePath();
	}

	public static String getTapeFilePath(String tapeId) {
		return configuration.getDiskTapePath() + "/" + tapeId;
	}

	/**
	 * Walks from the node up to the root, appending each reversed id plus a separator, then
	 * reverses the whole builder, which restores each id and puts the segments root first. Example
	 * with separator "/": leaf "3" under "2", "1", "rootNode" builds "3/2/1/edoNtoor/", which
	 * reverses to "/rootNode/1/2/3".
	 */
	public static String getNodeFilePath(TapeTreeNode node) {
		StringBuilder nodePath = new StringBuilder();
		nodePath.append(StringUtils.reverse(node.getNodeId()));
		nodePath.append(IndexUtil.getPathSeperator());
		while (node.getParent() != null) {
			node = node.getParent();
			nodePath.append(StringUtils.reverse(node.getNodeId()));
			nodePath.append(IndexUtil.getPathSeperator());
		}
		return configuration.getDiskTapePath() + nodePath.reverse().toString();
	}

	/**
	 * Rebuilds time and entry number from a leaf: the leaf id is the entry number and each parent
	 * up to the year sets one Calendar field. Returns null for any node not at LAST_NODE_LEVEL.
	 */
	public static TapeData getTapeData(TapeTreeNode node) {
		TapeData data = new TapeData();
		if(node.getNodeLevel()!=LAST_NODE_LEVEL){
			return null;
		}
		data.setEntryNumber(Long.parseLong(node.getNodeId()));
		node = node.getParent(); // node is second
		Calendar cal = Calendar.getInstance();
		// Clears all fields so any level not reached stays at its zero value instead of the
		// current time.
		cal.clear(); 
		if (node != null) {
			cal.set(Calendar.SECOND, Integer.parseInt(node.getNodeId()));
			node = node.getParent();// node is minute
		}

		if (node != null) {
			cal.set(Calendar.MINUTE, Integer.parseInt(node.getNodeId()));
			node = node.getParent();// node is hour
		}

		if (node != null) {
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(node.getNodeId()));
			node = node.getParent();// node is day
		}

		if (node != null) {
			cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(node.getNodeId()));
			node = node.getParent();// node is month
		}

		if (node != null) {
			// Calendar months are zero-based, so node "12" sets MONTH 11.
			cal.set(Calendar.MONTH, Integer.parseInt(node.getNodeId()) - 1);
			node = node.getParent();// node is year
		}

		if (node != null) {
			cal.set(Calendar.YEAR, Integer.parseInt(node.getNodeId()));
			node = node.getParent();// node is root
		}

		// The result is the second-precision time of the path, taken in the default time zone of
		// Calendar.getInstance().
		data.setTimeInterval(cal.getTimeInMillis());
		return data;
	}

	/**
	 * Returns the parent's id, or null at the root.
	 */
	@SuppressWarnings("unused")
	private static String getParentNodeId(TapeTreeNode node) {
		String parentNodeId = null;
		if (node.getParent() != null) {
			parentNodeId = node.getParent().getNodeId();
		}
		return parentNodeId;
	}

	public static String getFilePathFromTreeNodePath(String nodePath) {
		return configuration.getDiskTapePath() + nodePath;
	}

	/**
	 * 
	 * @param id
	 *            YYYYMMDDHHmmss(14 length)_entryNumber
	 */
	public static NodePathIdentifier getNodePathIdentifier(String id, String rootNodeId) {
		// Splits at the first underscore, slices the time part at fixed offsets and stores the
		// root plus seven ids at levels 0 to 7. Values are not range-checked. Any exception, such
		// as from a null id or a time part shorter than 14 characters, is logged and gives null.
		NodePathIdentifier identifer = null;
		try {
			identifer = new NodePathIdentifier();
			String timeStr = id.substring(0, id.indexOf("_"));
			String entryNumberStr = id.substring(id.indexOf("_") + 1);
			String yearStr = timeStr.substring(0, 4);
			String monthStr = timeStr.substring(4, 6);
			String dayStr = timeStr.substring(6, 8);
			String hourStr = timeStr.substring(8, 10);
			String minStr = timeStr.substring(10, 12);
			String secStr = timeStr.substring(12, 14);
			identifer.addNodeId(rootNodeId, 0);
			identifer.addNodeId(yearStr, 1);
			identifer.addNodeId(monthStr, 2);
			identifer.addNodeId(dayStr, 3);
			identifer.addNodeId(hourStr, 4);
			identifer.addNodeId(minStr, 5);
			identifer.addNodeId(secStr, 6);
			identifer.addNodeId(entryNumberStr, 7);
		} catch (Exception e) {
			log.error(e.getMessage());
			return null;
		}
		return identifer;
	}

	/**
	 * Builds the identifier from the given time in milliseconds and the entry
	 * number.
	 */
	public static NodePathIdentifier getNodePathIdentifier(long time, long nodeNumber, String rootNodeId) {
		// Formats the time as yyyyMMddHHmmss with two-digit padding, appends _nodeNumber, then
		// reuses the string parser, so both overloads produce the same identifier for the same
		// instant.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);

		StringBuilder sb = new StringBuilder();
		sb.append(cal.get(Calendar.YEAR));
		sb.append(getTwoDigitStr(cal.get(Calendar.MONTH) + 1));
		sb.append(getTwoDigitStr(cal.get(Calendar.DAY_OF_MONTH)));
		sb.append(getTwoDigitStr(cal.get(Calendar.HOUR_OF_DAY)));
		sb.append(getTwoDigitStr(cal.get(Calendar.MINUTE)));
		sb.append(getTwoDigitStr(cal.get(Calendar.SECOND)));
		sb.append("_" + nodeNumber);
		return getNodePathIdentifier(sb.toString(), rootNodeId);
	}

	/**
	 * Left-pads values below 10 with a zero, e.g. 3 becomes "03"; larger values are unchanged.
	 */
	private static String getTwoDigitStr(int i) {
		if (i < 10) {
			return "0" + i;
		} else {
			return String.valueOf(i);
		}
	}

	
	/**
	 * Upper bound for searches: all-nines time digits and Long.MAX_VALUE as the entry id.
	 */
	public static NodePathIdentifier getMaxNodePathIdentifier(String rootNodeId) {
		return getNodePathIdentifier("99999999999999" + "_" + Long.MAX_VALUE, rootNodeId);
	}

	/**
	 * Lower bound for searches: an all-zero time and entry 0.
	 */
	public static NodePathIdentifier getMinNodePathIdentifier(String rootNodeId) {
		return getNodePathIdentifier("00000000000000_0", rootNodeId);
	}

}
