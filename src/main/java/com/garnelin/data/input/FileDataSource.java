/*
 * Opens a Reader at construction, either over a file path or over a given InputStream, and hands
 * it out through getDataSourceReader. The path constructor picks the charset with IndexUtil's
 * detection, while the stream constructor uses InputStreamReader's default charset. When opening
 * fails, the error is logged and the reader stays null. The start line number is always 0.
 */
package com.garnelin.data.input;

import com.garnelin.data.util.IndexUtil;
import com.garnelin.perf.PerformanceMonitor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.log4j.Logger;

public class FileDataSource implements DataSource {

	static Logger log = Logger.getLogger(FileDataSource.class);
	private File file;
	private Reader fileReader;

	private long id;
	private String fileName;
	private Path pathForFile;

	public Path getPathForFile() {

		return pathForFile;

	}

	/**
	 * The name is only resolved to a Path and is not stored in fileName, so getDataSourceName
	 * reports that path for sources built this way.
	 */
	public FileDataSource(String fileName, long id) {

		this.id = id;
		
		pathForFile = IndexUtil.getPathForFile(fileName);

		try {
			
			// The timer is started here and ended in finally, so the timing is recorded even when
			// opening fails.
			PerformanceMonitor.startTime("FileDataSource.newBufferedReader");
			String detectedCharacterSetEncoding = IndexUtil.detectCharacterSetEncoding(pathForFile);
			// An IOException here is only logged; getDataSourceReader then returns null.
			fileReader = Files.newBufferedReader(pathForFile, Charset.forName(detectedCharacterSetEncoding));
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			log.error(e.getMessage(), e);
		} catch (IOException e) {
			e.printStackTrace();
			log.error(e.getMessage(), e);
		}
		finally {
			PerformanceMonitor.endTime("FileDataSource.newBufferedReader");
		}

	}

	public FileDataSource(InputStream is, long id, String fileName) {

		this.id = id;

		this.fileName = fileName;

		try {

			// No charset is passed, so the platform default is used, unlike in the path
			// constructor.
			fileReader = new InputStreamReader(is);

		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage(), e);

		}

	}

	/**
	 * Gets the data source name.
	 *
	 * @return the data source name
	 */
	@Override
	public String getDataSourceName() {
		// Stream-built sources return the name they were given; path-built ones return the
		// absolute form of the resolved path.
		if (this.fileName != null) {
			return this.fileName;
		}
		else if (this.file == null && this.pathForFile != null) {
			// sources opened by path have no File, only a Path
			return this.pathForFile.toAbsolutePath().toString();
		}
		else {
			return this.file.getAbsolutePath();
		}
	}

	/**
	 * Gets the data source reader.
	 *
	 * @return the data source reader
	 */
	@Override
	public Reader getDataSourceReader() {
		return this.fileReader;
	}

	/**
	 * Gets the data source id.
	 *
	 * @return the data source id
	 */
	@Override
	public long getDataSourceId() {
		return this.id;
	}
	
	@Override
	public long getDataSourceStartLineNumber() {
		// Always 0, so DataFeeder numbers the units of every file source from zero.
		return 0;
	}
}
