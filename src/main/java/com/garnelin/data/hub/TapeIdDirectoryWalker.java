/*
 * Walks a directory tree from the root given at construction and collects every directory exactly
 * four levels below it, ignoring files.
 */
package com.garnelin.data.hub;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.DirectoryWalker;

public class TapeIdDirectoryWalker extends DirectoryWalker {
	
	private File rootFile;

	public TapeIdDirectoryWalker(File rootFile){
		this.rootFile=rootFile;
	}
	public List<File> getTapeIdFolders() {
		List<File> tapeFolders = new ArrayList<File>();
		try {
			// An IOException is printed, and the folders gathered before it are still returned.
			walk(rootFile,tapeFolders);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tapeFolders;
	}

	/* collect directories at depth 4 and do not descend below them */
	@Override
	protected boolean handleDirectory(File directory, int depth, Collection results)
			throws IOException {
		// The root is depth 0, so depth 4 is four levels down; returning false stops the walk from
		// entering the collected folder, so deeper levels are never reached.
		if(depth==4) {
			results.add(directory);
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void handleFile(File file, int depth, Collection results)
			throws IOException {	  
	}
}
