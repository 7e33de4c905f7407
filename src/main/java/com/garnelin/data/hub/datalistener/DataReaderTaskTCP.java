/*
 * Reads a TCP connection line by line in chunks of at most maxLinesToRead lines (120 by default).
 * The readers are opened on the first call and kept open across chunks, and they are closed once
 * the stream ends or reading fails. The socket itself is closed in cleanUpAfterProcessing after
 * the whole task finishes. While the buffer estimate exceeds maxMemoryAllocatedToBatchingBuffer,
 * each chunk makes this reader thread sleep 40 ms.
 */
package com.garnelin.data.hub.datalistener;

import com.garnelin.data.hub.handler.json.DataJson;
import com.garnelin.data.util.IndexUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.log4j.Logger;

public class DataReaderTaskTCP extends DataReaderTask {

	static Logger log =
			Logger.getLogger(DataReaderTaskTCP.class);
	private Socket socket;
	/**
	 * Kept between getDataToProcess calls so that each chunk continues the same stream.
	 */
	InputStreamReader reader = null;
	BufferedReader bufReader = null;
    /**
     * Stays 0 unless it is set, in which case any positive buffer estimate counts as over the
     * limit.
     */
    private long maxMemoryAllocatedToBatchingBuffer;
    int maxLinesToRead = 120;
    long totalLinesRead=0;

    private boolean throttled;

    public int getMaxLinesToRead() {
        return maxLinesToRead;
    }

    public void setMaxLinesToRead(int maxLinesToRead) {
        this.maxLinesToRead = maxLinesToRead;
    }

    public Socket getSocket() {
		return socket;
	}
	
	public void setSocket(Socket socket) {
		this.socket = socket;
	}
	
	@Override
	public DataToProcess getDataToProcess() throws Exception {
        // Opened lazily on the first chunk; the null check stops later chunks from creating new
        // readers.
        if (reader == null) {
            reader = new InputStreamReader(socket.getInputStream());
            bufReader = new BufferedReader(reader);
        }
        DataToProcess dataToProcess = new DataToProcess();

        StringBuilder dataRead = dataToProcess.dataRead;
		String line;

        try {
            line = bufReader.readLine();
            int linesRead = 1;
            while (line != null) {
                totalLinesRead++;
                dataRead.append(line);
                // readLine strips line terminators, so a newline is appended to every line to
                // restore the line breaks for the parser.
                if (!line.endsWith("\n")) {
                    dataRead.append("\n");
                }
                // With maxLinesToRead at 120, the chunk is returned right after the 120th line,
                // with moreDataPresent set and the stream left open.
                if (linesRead >= maxLinesToRead) {
                    dataToProcess.moreDataPresent = true;
                    break;
                }
                line = bufReader.readLine();
                linesRead++;
            }

            // Reaching this point with the flag still false means readLine returned null, so the
            // stream has ended.
            if (dataToProcess.moreDataPresent == false) {
                log.info("Total lines read from TCP connection:" + totalLinesRead + " maxLinesToRead:" + maxLinesToRead + " hashcode:" + this.hashCode());
            }
            return dataToProcess;
		} catch (SocketTimeoutException ste) {
			// read timed out, process what was read so far
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		} finally {
			// The readers are closed only when this chunk is the last one; while more data is
			// expected they stay open for the next call.
			if (bufReader != null && dataToProcess.moreDataPresent == false) {
				bufReader.close();
			}
			if (reader != null && dataToProcess.moreDataPresent == false) {
				reader.close();
			}
		}
        // Reached only after an exception; the chunk then returns whatever lines were read before
        // it.
        if (dataToProcess.moreDataPresent == false) {
            log.info("Total lines read from TCP connection:" + totalLinesRead);
        }
        return dataToProcess;
	}

	/**
	 * Runs once per task, after all chunks, and closes the connection.
	 */
	@Override
	public void cleanUpAfterProcessing() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

    @Override
    public void processResponse(List<DataJson> processedData, StringBuilder dataRead) {

    }

    /**
     * The throttled flag only makes the message log once per over-limit stretch. For example, with
     * a 100 MB limit, a report of 120 MB logs and sleeps, a later report of 130 MB only sleeps,
     * and a report under the limit resets the flag.
     */
    @Override
    public void notifyEstimatedMemoryUsedByBuffer(long estimatedMemoryUsedInBytes) {
        if (estimatedMemoryUsedInBytes > maxMemoryAllocatedToBatchingBuffer) {
            if (throttled == false) {
                log.info("Throttling thread to slow down data read from network as the buffer is using " + IndexUtil.humanReadableByteCount(estimatedMemoryUsedInBytes, true)
                        + " , maxMemoryAllocatedToBatchingBuffer is:" + IndexUtil.humanReadableByteCount(maxMemoryAllocatedToBatchingBuffer,true));
            }
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            throttled=true;
        } else {
            throttled=false;
        }
    }

    public long getMaxMemoryAllocatedToBatchingBuffer() {
        return maxMemoryAllocatedToBatchingBuffer;
    }

    public void setMaxMemoryAllocatedToBatchingBuffer(long maxMemoryAllocatedToBatchingBuffer) {
        this.maxMemoryAllocatedToBatchingBuffer = maxMemoryAllocatedToBatchingBuffer;
    }


}
