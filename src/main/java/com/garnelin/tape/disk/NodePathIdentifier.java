/*
 * Holds a tape-tree path as one id per level, with the list index equal to the level. It computes,
 * for each level, the same concatenated weight that DiskTapeTreeNode gives its nodes.
 */
package com.garnelin.tape.disk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class NodePathIdentifier {
	List<String> nodeIdentifiers = new ArrayList<String>();
	
	public String getNodeId(int level) {
		if(nodeIdentifiers.size() > level) {
			return nodeIdentifiers.get(level);
		}
		return null;
	}
	public void addNodeId(String nodeId, int level) {
		// List.add shifts later entries, so ids must be added in level order; a level greater than
		// the current size throws IndexOutOfBoundsException.
		nodeIdentifiers.add(level, nodeId);
	}
	public String getNodePath() {
		StringBuilder sb = new StringBuilder();
		for (Iterator iterator = nodeIdentifiers.iterator(); iterator.hasNext();) {
			String nodeId = (String) iterator.next();
			sb.append("/");
			sb.append(nodeId);
		}
		return sb.toString();
	}
	
	/**
	 * Below level 7, joins the ids at indexes 1 through level, skipping the root, e.g.
	 * ["0","12","07"] at level 2 gives 1207. At level 7 or above it uses index 7 alone, and only
	 * when there are exactly eight ids. Otherwise the result is 0.
	 */
	public long getNodeWeight(int level) {
		StringBuilder sb = new StringBuilder();
		if(level <7 ) {
			for (int n=1; n < nodeIdentifiers.size(); n++) {
				sb.append(nodeIdentifiers.get(n));
				if(n>= level) {
					break;
				}
			}
		} else if(nodeIdentifiers.size() == 8) {
			sb.append(nodeIdentifiers.get(7));
		}
		String nodeWeightStr =  sb.toString();
		if(!StringUtils.isEmpty(nodeWeightStr)) {
			return Long.parseLong(nodeWeightStr);
		}
		return 0;
	}
}
