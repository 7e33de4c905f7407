/*
 * Wraps one path string with slash separators and answers equality and folder-containment
 * questions against other FilePath objects or raw strings, which get the same slash conversion
 * first. All tests compare strings only, without resolving "." or case.
 */
package com.garnelin.data.file;

/**
 * Represents a non escaped File path. Internally the path is stored with '/' as separator.
 *
 */
public class FilePath {

	private String path;

	public FilePath(String path) {
		this.path = path.replace("\\", "/");
	}

	@Override
	public boolean equals(Object obj) {
		// Accepts a String or a FilePath; anything else, null included, raises
		// IllegalArgumentException instead of returning false.
		if (obj instanceof String) {
			return isSameFolderInternal(((String) obj).replace("\\", "/"));
		} else if (obj instanceof FilePath) {
			return isSameFolder((FilePath) obj);
		} else {
			throw new IllegalArgumentException(
					"Operation is supported for String &  arguments");
		}
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}
	
	protected boolean isSameFolderInternal(String ipath) {
		return path.equals(ipath);
	}

	protected boolean isSubFolderInternal(String ipath) {
		return startsWithFolder(ipath, path);
	}

	protected boolean isParentFolderInternal(String ipath) {
		return startsWithFolder(path, ipath);
	}

	/**
	 * True when full equals prefix or continues it at a folder boundary: with prefix "/a/b",
	 * "/a/b/c" matches but "/a/bc" does not, since the next character is 'c'. An empty prefix, or
	 * one ending in "/", matches any string starting with it.
	 */
	private static boolean startsWithFolder(String full, String prefix) {
		if (!full.startsWith(prefix)) {
			return false;
		}
		return prefix.isEmpty() || full.length() == prefix.length()
				|| prefix.endsWith("/") || full.charAt(prefix.length()) == '/';
	}
	
	public boolean isSubFolder(FilePath ipath) {
		return isSubFolderInternal(ipath.getPath());
	}

	public boolean isParentFolder(FilePath ipath) {
		return isParentFolderInternal(ipath.getPath());
	}
	
	public boolean isSameFolder(FilePath ipath) {
		return isSameFolderInternal(ipath.getPath());
	}
	
	public boolean isSubFolder(String ipath) {
		return isSubFolderInternal(ipath.replace("\\", "/"));
	}

	public boolean isParentFolder(String ipath) {
		return isParentFolderInternal(ipath.replace("\\", "/"));
	}

	public boolean isSameFolder(String ipath) {
		return isSameFolderInternal(ipath.replace("\\", "/"));
	}
	
	public String getPath() {
		return path;
	}
	
	@Override
	public String toString() {
		return path;
	}
	
}
