/*
 * Handles one UDP datagram per task. It decodes the packet bytes as UTF-8 into a single chunk with
 * moreDataPresent false, so DataReaderTask.call parses it in one pass. Buffer pressure is reported
 * by setting the static flag in DataListenerManager, which makes addTaskToQue sleep on the
 * submitting side instead of here.
 */
package com.garnelin.data.hub.datalistener;

import com.garnelin.data.hub.handler.json.DataJson;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.nio.charset.Charset;
import java.util.List;

public class DataReaderTaskUDP extends DataReaderTask {

    private DatagramPacket dataGramPacket;
    private long maxMemoryAllocatedToBatchingBuffer;

    public DatagramPacket getDataGramPacket() {
        return dataGramPacket;
    }

    public void setDataGramPacket(DatagramPacket dataGramPacket) {
        this.dataGramPacket = dataGramPacket;
    }

    /**
     * Nothing to release; the task holds only the received packet.
     */
    @Override
    public void cleanUpAfterProcessing() {
    }

    @Override
    public DataToProcess getDataToProcess() throws Exception {
        byte[] data = dataGramPacket.getData();
        // Only the first getLength() bytes are read, so unused space at the end of the packet's
        // array is ignored.
        ByteArrayInputStream bis = new ByteArrayInputStream(data,0,dataGramPacket.getLength());
        InputStreamReader input = new InputStreamReader(bis, Charset.forName("UTF-8"));

        DataToProcess dataToProcess = new DataToProcess();
        try {
            int value;
            StringBuilder dataRead = dataToProcess.dataRead;
            while((value = input.read()) != -1) {
                dataRead.append((char) value);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // After printing, the exception is rethrown out of call, and the finally block of call
            // still runs.
            throw e;
        } finally {
            if (bis != null) {
                bis.close();
            }
            if (input != null) {
                input.close();
            }
        }
        return dataToProcess;
    }

    @Override
    public void processResponse(List<DataJson> processedData, StringBuilder dataRead) {

    }

    @Override
    public void notifyEstimatedMemoryUsedByBuffer(long estimatedMemoryUsedInBytes) {
        // The flag is global, so the most recent UDP task's report decides the throttling for
        // every listener.
        if (estimatedMemoryUsedInBytes > maxMemoryAllocatedToBatchingBuffer) {
            DataListenerManager.throttleOnUDPBatchingBufferFull =true;
        } else {
            DataListenerManager.throttleOnUDPBatchingBufferFull = false;
        }
    }

    public long getMaxMemoryAllocatedToBatchingBuffer() {
        return maxMemoryAllocatedToBatchingBuffer;
    }

    public void setMaxMemoryAllocatedToBatchingBuffer(long maxMemoryAllocatedToBatchingBuffer) {
        this.maxMemoryAllocatedToBatchingBuffer = maxMemoryAllocatedToBatchingBuffer;
    }
}
