/*
 * Maps paths in a user's namespace onto the file system under the configured data-files base path,
 * then copies, moves, deletes, renames, creates folders, reads lines and turns folder trees into
 * JSON. Each user-facing method first maps every path through convertUserPathToFileSystemPath,
 * which rejects any path containing "..", and then calls a package-private overload that works on
 * raw paths and reports per-path failures in a FileOperationsResult. A lazily created single
 * instance holds one GsonBuilder and two ThreadLocals that carry per-thread state.
 */
package com.garnelin.data.file;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.file.http.DataFileContainerNodeJsonSerializer;
import com.garnelin.data.file.http.DataFileLeafNodeJsonSerializer;
import com.garnelin.data.file.tree.DataFileContainerNode;
import com.garnelin.data.file.tree.DataFileLeafNode;
import com.garnelin.data.file.tree.Node;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.Constants;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.user.node.json.UserJson;
import com.garnelin.perf.PerformanceMonitor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class DataFileManager {
	static Logger log = Logger.getLogger(DataFileManager.class);

	/**
	 * A null path returns null before the user is touched.
	 */
	public static String convertFileSystemPathToUserPath(
			UserJson user, String path) {

		if (path == null) {
			return null;
		}

		String nameSpace = user.getNameSpace();
		path = convertFileSystemPathToUserPath(nameSpace, path);
		return path;
	}
	
	/**
	 * Drops as many leading characters as the base path and namespace have together, then turns
	 * backslashes into slashes. With base "/data/" and namespace "u1", "/data/u1/logs/a.log" loses
	 * 6 + 2 = 8 characters and becomes "/logs/a.log". The prefix is cut by length, not compared,
	 * so path must really begin with base plus namespace.
	 */
	public static String convertFileSystemPathToUserPath(
			String userNameSpace, String path) {


		String fileUploadPath = configuration.getDataFilesBasePath();
		path = path.substring(fileUploadPath.length() + userNameSpace.length());

		path = path.replace("\\", "/");
		return path;
	}
	
	public static String convertUserPathToFileSystemPath(
			UserJson user, String path) throws FileSecurityException {
		return convertUserPathToFileSystemPath(user.getNameSpace(), path);
	}
	
	
	/**
	 * Joins base, namespace and path with no separator added, so path is expected to start with
	 * one: "/data/", "u1" and "/logs" give "/data/u1/logs". Any "..", even inside a name such as
	 * "a..b", raises FileSecurityException before the join.
	 */
	public static String convertUserPathToFileSystemPath(
			String nameSpace, String path) throws FileSecurityException {

		if (path.contains("..")) {
			throw new FileSecurityException(path + " not allowed");
		}

		String fileUploadPath = configuration.getDataFilesBasePath();
		String fileSystemPath = fileUploadPath + nameSpace + path;
		return fileSystemPath;
	}

	public static DataFileManager getInstance() {
		if (dataFileManager == null) {
			dataFileManager = new DataFileManager();
		}

		return dataFileManager;
	}

	private static DataFileManager dataFileManager;
	/**
	 * One builder for every getJSonOutput call, which creates a fresh Gson from it each time; both
	 * node serializers are registered once in the constructor.
	 */
	private GsonBuilder builder;
	/**
	 * Namespace of the user whose tree is being serialized on this thread; set and cleared by
	 * getJSonOutput.
	 */
	private ThreadLocal<String> currentUserNamespacePath;
	/**
	 * Per-thread flag, null on a thread until setConvertToUserPath is called there.
	 */
	private ThreadLocal<Boolean> convertToUserPath;

	private static Configuration configuration = Configuration.getInstance();

	private DataFileManager() {
		builder = new GsonBuilder();
		currentUserNamespacePath = new ThreadLocal<>();
		convertToUserPath = new ThreadLocal<>();
		builder.registerTypeAdapter(DataFileContainerNode.class,
				new DataFileContainerNodeJsonSerializer());
		builder.registerTypeAdapter(DataFileLeafNode.class,
				new DataFileLeafNodeJsonSerializer());
	}
	
	public void setConvertToUserPath(Boolean value) {
		convertToUserPath.set(value);
	}
	

	public void addCurrentUserNamespacePathToThreadLocal(String path) {
		currentUserNamespacePath.set(path);
	}

	/**
	 * Copies each existing source into the destination folder under its own file name, overwriting
	 * a file already there: "/data/u1/a/x.log" into "/data/u1/b" lands at "/data/u1/b/x.log".
	 * Missing sources are skipped, and a failing copy is logged and recorded under its path with
	 * ERROR_COPYING_FILE while the loop moves on.
	 */
	FileOperationsResult copyFiles(List<String> filePathsList,
			String destinationPathStr) {

		log.debug("Copying files:" + filePathsList + " to:"
				+ destinationPathStr);

		FileOperationsResult result = new FileOperationsResult();

		File destFile = new File(destinationPathStr);
		Path destPath = destFile.toPath();

		Iterator<String> iterator = filePathsList.iterator();

		while (iterator.hasNext()) {
			String pathStr = iterator.next();
			File sourceFile = new File(pathStr);
			Path sourcePath = sourceFile.toPath();

			try {

				if (sourceFile.exists()) {
					Files.copy(sourcePath, destPath.resolve(sourcePath
							.getFileName()), StandardCopyOption.REPLACE_EXISTING);
				}
			} catch (IOException e) {
				result.addError(pathStr, Constants.ERROR_COPYING_FILE);
				log.error(e.getMessage(), e);
			}

		}

		return result;

	}

	/**
	 * Every path, destination included, is mapped before any copy starts, so one rejected path
	 * means nothing is copied and the result has the error flag set and an empty error map.
	 */
	public FileOperationsResult copyFiles(UserJson user,
			List<String> filePathsList, String destinationPathStr) {
		FileOperationsResult fileOperationsResult = null;
		try {
			List<String> sourcePathsList = new ArrayList<>();

			Iterator<String> iterator = filePathsList.iterator();

			while (iterator.hasNext()) {
				String sourcePath = iterator.next();
				sourcePath = convertUserPathToFileSystemPath(user, sourcePath);
				sourcePathsList.add(sourcePath);
			}

			destinationPathStr = convertUserPathToFileSystemPath(user,
					destinationPathStr);

			fileOperationsResult = copyFiles(sourcePathsList,
					destinationPathStr);

		} catch (FileSecurityException e) {
			e.printStackTrace();
			fileOperationsResult = new FileOperationsResult();
			fileOperationsResult.setError(true);
		}

		return fileOperationsResult;
	}

	/**
	 * Acts only when the user's folder does not exist yet: the whole directory holding the bundled
	 * sample log is copied into it, which also creates the folder. An IOException from the copy is
	 * printed, not thrown.
	 */
	public void createDataFilesUploadPathForUser(UserJson userJson) {
		String userBaseFolderPath = getDataFilesUploadPath(userJson);
		File userBaseFolderPathFile = new File(userBaseFolderPath);

		log.debug("Creating data file upload path for user if not already present:"
				+ userJson + " path:" + userBaseFolderPath);

		if (!userBaseFolderPathFile.exists()) {
			
			log.info("Copying sample files for user:" + userJson.getPersistanceId());
			
			URL url = Thread.currentThread().getContextClassLoader()
					.getResource("com/garnelin/logfile/initial/apache_sample.log");
			File sampleFile = new File(url.getFile());
			File sampleFileDirectory = sampleFile.getParentFile();
			try {
				FileUtils.copyDirectory(sampleFileDirectory,
						userBaseFolderPathFile);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Creates the folder together with any missing parents. The id is the file-system path whether
	 * or not creation works; an existing path records ERROR_FOLDER_EXISTS and any exception
	 * records ERROR_CREATING_FOLDER, both with the error flag set.
	 */
	FileOperationsResult createFolder(String path) {
		log.debug("Creating new folder :" + path);

		FileOperationsResult result = new FileOperationsResult();
		result.setId(path);

		File dirFile = new File(path);

		Path directoryPath = dirFile.toPath();

		try {
			if (!dirFile.exists()) {
				Files.createDirectories(directoryPath);
			} else {
				result.addError(path, "ERROR_FOLDER_EXISTS");
				result.setError(true);
			}
		} catch (Exception e) {
			result.addError(path, "ERROR_CREATING_FOLDER");
			result.setError(true);
			log.error(e.getMessage(), e);
		}

		return result;

	}

	/**
	 * A rejected path gives a result with the error flag set but no id, because the id is set only
	 * in the raw overload.
	 */
	public FileOperationsResult createFolder(UserJson user, String path) {

		FileOperationsResult fileOperationsResult;
		try {
			path = convertUserPathToFileSystemPath(user, path);
			fileOperationsResult = createFolder(path);
		} catch (FileSecurityException e) {
			e.printStackTrace();
			fileOperationsResult = new FileOperationsResult();
			fileOperationsResult.setError(true);
		}

		return fileOperationsResult;
	}

	/**
	 * Deletes a tree bottom-up: files as they are visited, and each directory in
	 * postVisitDirectory once its contents are gone, since Files.delete refuses a non-empty
	 * directory. An error listing a directory arrives as exc and is rethrown, which ends the walk;
	 * it is then logged here.
	 */
	private void deleteDirectory(Path directoryPath) {

		try {
			Files.walkFileTree(directoryPath, new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult visitFile(Path file,
						BasicFileAttributes attrs) throws IOException {
					Files.delete(file);
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult postVisitDirectory(Path dir,
						IOException exc) throws IOException {
					if (exc == null) {
						Files.delete(dir);
						return FileVisitResult.CONTINUE;
					} else {
						throw exc;
					}
				}

			});
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}

	}

	/**
	 * Existing folders go through deleteDirectory, files through Files.delete; a missing path only
	 * logs a warning. An IOException deleting a single file records ERROR_DELETING_FILE for that
	 * path, sets the error flag and the loop continues.
	 */
	FileOperationsResult deleteFiles(List<String> filePathsList) {
		log.debug("Deleting files :" + filePathsList);

		FileOperationsResult result = new FileOperationsResult();

		Iterator<String> iterator = filePathsList.iterator();

		while (iterator.hasNext()) {
			String pathStr = iterator.next();
			File file = new File(pathStr);
			Path path = file.toPath();

			try {

				if (file.exists()) {

					if (file.isDirectory()) {
						deleteDirectory(path);
					} else {
						Files.delete(path);
					}

				} else {
					log.warn("File does not exist:" + file);
				}
			} catch (IOException e) {
				result.addError(pathStr, Constants.ERROR_DELETING_FILE);
				result.setError(true);
				log.error(e.getMessage(), e);
			}

		}

		return result;

	}

	public FileOperationsResult deleteFiles(UserJson user,
			List<String> filePathsList) {
		FileOperationsResult fileOperationsResult = null;
		try {
			List<String> sourcePathsList = new ArrayList<>();

			Iterator<String> iterator = filePathsList.iterator();

			while (iterator.hasNext()) {
				String sourcePath = iterator.next();

				// StringUtils.remove drops every occurrence of the marker, not only the first,
				// before the path is mapped and checked.
				if (sourcePath.contains(":_ZIP_:")) {
					sourcePath = StringUtils.remove(sourcePath, ":_ZIP_:");
				}

				sourcePath = convertUserPathToFileSystemPath(user, sourcePath);
				sourcePathsList.add(sourcePath);
			}

			// Reached only after every path has passed the check, so one rejected path leaves all
			// files in place.
			fileOperationsResult = deleteFiles(sourcePathsList);

		} catch (FileSecurityException e) {
			e.printStackTrace();
			fileOperationsResult = new FileOperationsResult();
			fileOperationsResult.setError(true);
		}

		return fileOperationsResult;
	}

	public Boolean getCurrentConvertToUserPath() {
		return convertToUserPath.get();
	}
	
	public String getCurrentUserNamespacePath() {
		return currentUserNamespacePath.get();
	}

	/**
	 * Returns null when the path is rejected; otherwise the node takes its name from the last
	 * element of the mapped path and is refreshed with false.
	 */
	public DataFileContainerNode getDataFileContainerNode(UserJson user,
			String folderPath) {
		DataFileContainerNode node;
		try {
			folderPath = convertUserPathToFileSystemPath(user, folderPath);
		} catch (FileSecurityException e) {
			e.printStackTrace();
			return null;
		}

		File file = new File(folderPath);
		node = new DataFileContainerNode(file.getName(), new FilePath(folderPath));
		node.refreshTree(false);
		return node;

	}
	
	/**
	 * Builds the node from folderPath as given, passing File's normalised form to FilePath, and
	 * refreshes it with false.
	 */
	public DataFileContainerNode getBrowseDataContainerNode(UserJson user,
			String folderPath) {
		DataFileContainerNode node;

		File file = new File(folderPath);
		node = new DataFileContainerNode(file.getName(), new FilePath(file.getPath()));
		node.refreshTree(false);
		return node;

	}

	/**
	 * Base path and namespace are joined with no separator, the same prefix
	 * convertFileSystemPathToUserPath cuts off.
	 */
	public String getDataFilesUploadPath(UserJson userJson) {
		String baseFolder = configuration.getDataFilesBasePath();

		String userNameSpace = userJson.getNameSpace();

		String userBaseFolderPath = baseFolder + userNameSpace;

		return userBaseFolderPath;

	}

	public DataFileContainerNode getFileTree(String baseFolder) {
		DataFileContainerNode node;

		File file = new File(baseFolder);
		node = new DataFileContainerNode(file.getName(), new FilePath(file.getPath()));
		node.refreshTree(true);
		return node;

	}

	/**
	 * The namespace is put in the thread-local before serializing, so code run on this thread
	 * during toJson can read it through getCurrentUserNamespacePath. The added flag lets finally
	 * clear it only if the set happened; a null user throws before the set.
	 */
	public String getJSonOutput(UserJson user, DataFileContainerNode node,
			boolean getChildrenOnly) {
		boolean added = false;
		try {
			addCurrentUserNamespacePathToThreadLocal(user.getNameSpace());
			added = true;
			Gson gson = builder.create();

			// Here the JSON is an array of the container children followed by the leaf children,
			// not the node itself.
			if (getChildrenOnly) {
				List<Node> allChildren = new ArrayList<>();
				allChildren.addAll(node.getChildContainerNodes());
				allChildren.addAll(node.getChildLeafNodes());
				String json = gson.toJson(allChildren);
				return json;
			}

			String json = gson.toJson(node);

			return json;
		} finally {
			if (added) {
				removeCurrentUserNamespacePathFromThreadLocal();
			}
		}

	}

	/**
	 * Moves each existing source into the destination folder under its own file name, replacing
	 * any file there. A failing move records ERROR_MOVING_FILE, sets the error flag and the loop
	 * continues, so files moved earlier stay moved.
	 */
	FileOperationsResult moveFiles(List<String> filePathsList,
			String destinationPathStr) {

		log.debug("Moving files:" + filePathsList + " to:"
				+ destinationPathStr);

		FileOperationsResult result = new FileOperationsResult();

		Path destPath = Paths.get(destinationPathStr);

		Iterator<String> iterator = filePathsList.iterator();

		while (iterator.hasNext()) {
			String pathStr = iterator.next();
			File sourceFile = new File(pathStr);
			Path sourcePath = Paths.get(pathStr);

			try {

				if (sourceFile.exists()) {
					Files.move(sourcePath, destPath.resolve(sourcePath
							.getFileName()), StandardCopyOption.REPLACE_EXISTING);
				}
			} catch (IOException e) {
				result.addError(pathStr, Constants.ERROR_MOVING_FILE);
				result.setError(true);
				log.error(e.getMessage(), e);
			}

		}

		return result;

	}

	/**
	 * Every source and the destination are mapped before anything moves; a rejected path yields a
	 * result with only the error flag set.
	 */
	public FileOperationsResult moveFiles(UserJson user,
			List<String> filePathsList, String destinationPathStr) {
		FileOperationsResult fileOperationsResult = null;
		try {
			List<String> sourcePathsList = new ArrayList<>();

			Iterator<String> iterator = filePathsList.iterator();

			while (iterator.hasNext()) {
				String sourcePath = iterator.next();
				sourcePath = convertUserPathToFileSystemPath(user, sourcePath);
				sourcePathsList.add(sourcePath);
			}
			destinationPathStr = convertUserPathToFileSystemPath(user,
					destinationPathStr);
			fileOperationsResult = moveFiles(sourcePathsList,
					destinationPathStr);

		} catch (FileSecurityException e) {
			e.printStackTrace();
			fileOperationsResult = new FileOperationsResult();
			fileOperationsResult.setError(true);
		}

		return fileOperationsResult;
	}

	/**
	 * Appends up to numberOfLines lines, each ending in '\n', and returns how many it appended.
	 * Blank or whitespace-only lines after each appended one are skipped, but the first line is
	 * kept even if blank. With a limit of 2 and lines "a", "", " b", "c": "a" counts 1, "" is
	 * skipped, " b" counts 2 and the loop stops. A limit of zero or less still appends one line
	 * and returns 1. On an IOException 0 is returned, though lines already appended stay in the
	 * buffer.
	 */
	int readFileContentToStringBuffer(int numberOfLines, String filePath,
			StringBuffer contentBuffer) {
		BufferedReader bf = null;
		Path path = null;

		try {
			PerformanceMonitor.startTime("DataFileManager.readFileContentToStringBuffer");
			// The charset is detected per file before the reader opens.
			path = IndexUtil.getPathForFile(filePath);
			String characterSetEncoding = IndexUtil.detectCharacterSetEncoding(path);
			bf = Files.newBufferedReader(path, Charset.forName(characterSetEncoding));
			
			String line = bf.readLine();
			int count = 0;
			while (line != null) {

				contentBuffer.append(line + '\n');

				count++;
				if (count >= numberOfLines) {
					break;
				}

				line = bf.readLine();

				// skip blank lines
				while (line != null && line.trim().length() == 0) {
					line = bf.readLine();
				}

			}

			return count;
		} catch (FileNotFoundException e) {
			log.error(e.getMessage(), e);
			return 0;
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			return 0;
		} finally {

			// The reader is closed before its file system, so a zip file system is not closed
			// under an open reader.
			if (bf != null) {
				try {
					bf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// a path inside a zip archive keeps its zip file system open until closed
			if (path != null && path.getFileSystem().provider().getScheme().equals("jar")) {
				try {
					path.getFileSystem().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// In finally so each startTime is matched by an endTime, whether the read succeeds or
			// fails.
			PerformanceMonitor.endTime("DataFileManager.readFileContentToStringBuffer");
		}

	}

	/**
	 * A rejected path returns 0 and leaves contentBuffer unchanged.
	 */
	public int readFileContentToStringBuffer(UserJson user,
			int numberOfLines, String filePath, StringBuffer contentBuffer) {
		try {
			filePath = convertUserPathToFileSystemPath(user, filePath);
			return readFileContentToStringBuffer(numberOfLines, filePath,
					contentBuffer);
		} catch (FileSecurityException e) {
			e.printStackTrace();
			return 0;
		}
	}

	void removeCurrentUserNamespacePathFromThreadLocal() {
		currentUserNamespacePath.remove();
	}

	/**
	 * Renames inside the same parent folder and never overwrites: the target is checked first, and
	 * a false return from File.renameTo counts as failure. On success the id is the new full path,
	 * so "/data/u1/a/x.log" with "y.log" gives "/data/u1/a/y.log". A null argument records
	 * ERROR_RENAMING_FILE keyed by newName, which may itself be null.
	 */
	FileOperationsResult rename(String path, String newName) {
		log.debug("renaming file " + path + " to " + newName);
		FileOperationsResult result = new FileOperationsResult();

		if (path == null || newName == null) {
			result.setError(true);
			result.addError(newName, "ERROR_RENAMING_FILE");
			return result;
		}

		File file = new File(path);

		Path filePath = file.toPath();
		Path parent = filePath.getParent();
		Path newFilePath = parent.resolve(newName);

		if (!newFilePath.toFile().exists()) {
			if (file.renameTo(newFilePath.toFile())) {
				result.setId(newFilePath.toString());
			} else {
				result.setError(true);
				result.addError(newName, "ERROR_RENAMING_FILE");
			}
		} else {
			result.setError(true);
			result.addError(newName, Constants.ERROR_FILE_EXISTS);
		}

		return result;

	}

	/**
	 * The path is mapped before the name is checked; either rejection gives a result with only the
	 * error flag set.
	 */
	public FileOperationsResult rename(UserJson user, String path,
			String newName) {
		FileOperationsResult fileOperationsResult;
		try {
			path = convertUserPathToFileSystemPath(user, path);
			// the new name must stay inside the same folder
			if (newName != null && (newName.contains("..") || newName.contains("/") || newName.contains("\\"))) {
				throw new FileSecurityException(newName + " not allowed");
			}
			fileOperationsResult = rename(path, newName);
		} catch (FileSecurityException e) {
			e.printStackTrace();
			fileOperationsResult = new FileOperationsResult();
			fileOperationsResult.setError(true);
		}

		return fileOperationsResult;
	}

}
