/*
 * Represents a directory or zip archive in the data file tree and rebuilds its children from
 * storage when refreshTree is called. Paths inside an archive carry the ":_ZIP_:" marker, which
 * getPathForFile turns into a path within a zip FileSystem opened for that call. On refresh,
 * children whose path matches an existing child reuse that node, keeping its metadata and subtree;
 * other children are created fresh. findNodeWithPath searches this subtree by path.
 */
package com.garnelin.data.file.tree;

import com.garnelin.data.file.FilePath;
import com.garnelin.data.util.IndexUtil;

import java.io.IOException;
import java.io.Serializable;
import java.net.URLConnection;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataFileContainerNode extends DataFileNode implements ContainerNode, Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Both lists are created in the constructor and later only cleared and refilled, never
	 * replaced. References returned by the getters therefore see later refreshes.
	 */
	private List<LeafNode> leafNodes;
	private List<ContainerNode> containerNodes;
	private String pathSeperator;

	public DataFileContainerNode(String name, FilePath path) {
		super(name, path);
		pathSeperator = IndexUtil.getPathSeperator();
		this.leafNodes = new ArrayList<LeafNode>();
		this.containerNodes = new ArrayList<ContainerNode>();
	}

	@Override
	public List<LeafNode> getChildLeafNodes() {
		return leafNodes;
	}

	@Override
	public List<ContainerNode> getChildContainerNodes() {
		return containerNodes;
	}

	/**
	 * Skips ".svn" entries in any letter case. Subdirectories, and files whose guessed MIME type
	 * contains "zip", become container nodes, and these are refreshed recursively when fullTree is
	 * true. Any other entry becomes a leaf. The child lists change only if the path resolved to a
	 * directory; if the directory stream cannot be opened, both lists end up empty.
	 */
	public void refreshTree(boolean fullTree) {
		Path filePath = null;
		try {
			filePath = getPathForFile();
			List<ContainerNode> processedContainerNodes = new ArrayList<ContainerNode>();
			List<LeafNode> processedLeafNodes = new ArrayList<LeafNode>();
			if (filePath != null && Files.isDirectory(filePath)) {
				DirectoryStream<Path> directoryStream = null;
				try {
					directoryStream = Files.newDirectoryStream(filePath);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if (directoryStream != null) {
					try {
					for (Path directoryContent : directoryStream) {
						if (!directoryContent.getFileName().toString().equalsIgnoreCase(".svn")) {
							String contentType = null;

							// Guesses from the name alone, not the file's content, so an archive
							// with an unusual extension becomes a leaf.
							contentType = URLConnection.guessContentTypeFromName(directoryContent.toString());

							// With NOFOLLOW_LINKS, a symbolic link to a directory is not counted
							// as a directory, so it falls through to the zip or leaf branch.
							if (Files.isDirectory(directoryContent, LinkOption.NOFOLLOW_LINKS)) {
								String childPath = getPathForChild(pathSeperator, directoryContent);
								ContainerNode containerNode = getContanerNode(directoryContent, childPath);
								processedContainerNodes.add(containerNode);
								if (fullTree) {
									((DataFileContainerNode) containerNode).refreshTree(fullTree);
								}
							} else if ((contentType != null) && (contentType.contains("zip"))) {
								// Example: with separator "/", parent "/data" and child "a.zip"
								// give "/data/a.zip:_ZIP_:/". The text after the marker is the
								// root inside the archive.
								String childPath = getFilePath().getPath() + pathSeperator + directoryContent.getFileName() + ":_ZIP_:" + "/";
								ContainerNode containerNode = getContanerNode(directoryContent, childPath);
								processedContainerNodes.add(containerNode);
								if (fullTree) {
									((DataFileContainerNode) containerNode).refreshTree(fullTree);
								}
							} else {
								String childPath = getPathForChild(pathSeperator, directoryContent);
								LeafNode leafNode = getLeafNode(directoryContent, childPath);
								processedLeafNodes.add(leafNode);
							}

						}
					}
					} finally {
						try {
							directoryStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// The new lists are swapped in only after the whole listing is processed and the
				// stream closed. Children no longer present on disk are dropped.
				containerNodes.clear();
				containerNodes.addAll(processedContainerNodes);
				leafNodes.clear();
				leafNodes.addAll(processedLeafNodes);
			}
		}

		catch (Exception e) {
			e.printStackTrace();
			// Only unchecked exceptions can reach this point, so rethrowing needs no throws
			// clause.
			throw e;
		} finally {
			if (filePath != null) {

				// A path inside an archive comes from the zip file system opened in
				// getPathForFile, whose provider scheme is "jar". It is opened per call, so it is
				// closed here once the listing is done.
				if (filePath.getFileSystem().provider().getScheme().equals("jar")) {
					try {
						filePath.getFileSystem().close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
		}

	}

	/**
	 * Appends pathSeperator only when the parent path does not already end with the default file
	 * system separator. For example, "/data" plus "x.csv" gives "/data/x.csv", while
	 * "/data/a.zip:_ZIP_:/" on a "/" system takes no extra separator.
	 */
	private String getPathForChild(String pathSeperator, Path directoryContent) {
		String childPath = getFilePath().getPath();

		if (!childPath.endsWith(FileSystems.getDefault().getSeparator())) {
			childPath = childPath + pathSeperator;
		}

		childPath = childPath + directoryContent.getFileName();
		return childPath;
	}

	private Path getPathForFile() {
		String pathStr = getFilePath().getPath();
		Path filePath = getPathForFile(pathStr);
		return filePath;
	}

	private Path getPathForFile(String pathStr) {
		Path filePath = null;
		// Example: "/data/a.zip:_ZIP_:/dir" gives the inside path "/dir", while the archive path
		// comes from IndexUtil.getZipFilePath. If the archive cannot be opened, null is returned
		// and refreshTree leaves the children as they were.
		if (pathStr.contains(":_ZIP_:")) {
			String zipFilePath = IndexUtil.getZipFilePath(pathStr);
			String pathInsideZip = pathStr.substring(pathStr.indexOf(":_ZIP_:") + ":_ZIP_:".length());
			Path zipFile = Paths.get(zipFilePath);
			try {
				FileSystem fs = FileSystems.newFileSystem(zipFile, (ClassLoader) null);
				filePath = fs.getPath(pathInsideZip);

			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				// Zip File is invalid
			}
		} else {
			filePath = Paths.get(pathStr);
		}
		return filePath;
	}

	/**
	 * Reuses the first existing leaf whose FilePath equals the child path string; otherwise it
	 * creates a new DataFileLeafNode named after the file.
	 */
	private LeafNode getLeafNode(Path childFile, String path) {
		LeafNode node = null;

		if (leafNodes != null) {
			Iterator<LeafNode> iterator = leafNodes.iterator();
			while (iterator.hasNext()) {
				LeafNode leafNode = iterator.next();
				if (leafNode.getFilePath().equals(path)) {
					node = leafNode;
					break;
				}
			}
			if (node == null) {
				node = new DataFileLeafNode(childFile.getFileName().toString(), new FilePath(path));
			}
			return node;
		}

		return node;
	}

	/**
	 * Same reuse rule as for leaves. A new container's name is cut at its first "/" or "\" when it
	 * ends with one, so "dir/" becomes "dir", while a bare "/" or "\" is kept.
	 */
	private ContainerNode getContanerNode(Path childFile, String path) {
		ContainerNode node = null;

		if (containerNodes != null) {
			Iterator<ContainerNode> iterator = containerNodes.iterator();
			while (iterator.hasNext()) {
				ContainerNode containerNode = iterator.next();
				if (containerNode.getFilePath().equals(path)) {
					node = containerNode;
					break;
				}
			}
			if (node == null) {
				String fileName = childFile.getFileName().toString();
				if (fileName.endsWith("\\") && (!fileName.equals("\\"))) {
					fileName = fileName.substring(0, fileName.indexOf("\\"));
				} else if (fileName.endsWith("/") && (!fileName.equals("/"))) {
					fileName = fileName.substring(0, fileName.indexOf("/"));
				}
				node = new DataFileContainerNode(fileName, new FilePath(path));
			}
			return node;
		}

		return node;
	}

	public String toString() {
		return containerNodes.toString() + " " + leafNodes.toString();
	}

	/**
	 * Returns this node on an exact path match. It descends only when isSubFolder places the path
	 * under this node, trying containers before leaves and returning the first hit; otherwise it
	 * returns null.
	 */
	@Override
	public Node findNodeWithPath(String path) {

		if (this.getFilePath().equals(path)) {
			return this;
		}

		if (this.getFilePath().isSubFolder(path)) {
			Iterator<ContainerNode> iterator = containerNodes.iterator();
			while (iterator.hasNext()) {
				ContainerNode containerNode = iterator.next();
				Node nodeForPath = containerNode.findNodeWithPath(path);
				if (nodeForPath != null) {
					return nodeForPath;
				}
			}
			Iterator<LeafNode> iterator2 = leafNodes.iterator();
			while (iterator2.hasNext()) {
				LeafNode leafNode = iterator2.next();
				Node nodeForPath = leafNode.findNodeWithPath(path);
				if (nodeForPath != null) {
					return nodeForPath;
				}
			}

		}
		return null;
	}

}
