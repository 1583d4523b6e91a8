/*
 * Buffers change records between a background reader thread and a consumer that pulls them. init
 * builds a bounded queue, hands it to an MSSqlFetchData and starts a thread on run(), which keeps
 * calling fillRecordInQueue until the layer is closed. The consumer calls hasNext, which polls the
 * queue and caches the record, and then next, which returns that cached record, so each next must
 * follow a successful hasNext. Once close sets the shared volatile flag, hasNext and next throw
 * and the reader loop stops.
 */
package com.alrivo.source.mssqlreader.translogsupport.mssqlbaselayer;

import com.alrivo.cdcProcess.CDCRecord;
import com.alrivo.cdcProcess.Layer;
import com.alrivo.runtime.monitor.MonitorEventsCollection;
import com.alrivo.source.lib.prop.Property;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static com.alrivo.source.errorHandling.Error.CLOSED_MSSQL_LAYER;

/**
 * MSSqlLayer acts as a buffer which a background thread keeps on filling with records
 * and from which the records are handed out.
 */

public class MSSqlLayer extends Layer implements Runnable {
    LinkedBlockingQueue<CDCRecord> recordQueue;
    /**
     * Volatile because the reader thread reads it while another thread sets it in close.
     */
    volatile boolean isClosed;
    Thread readerThread;
    Logger logger = LogManager.getLogger(MSSqlLayer.class);
    MSSqlFetchData fetchData;
    /**
     * Carries a record from hasNext to next; hasNext clears it first, so a timed-out poll cannot
     * hand back the previous record.
     */
    CDCRecord record = null;

    @Override
    public boolean hasNext() {
        record = null;
        if (isClosed) {
            RuntimeException exception = new RuntimeException(CLOSED_MSSQL_LAYER.toString());
            logger.error(exception.getMessage(), exception);
            throw exception;
        }

        try {
            // Waits at most 100 ms, so false means no record is queued yet, not that the stream
            // has ended.
            record = recordQueue.poll(100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            onError(e);
        }
        if (record == null) {
            return false;
        }
        return true;
    }

    @Override
    public CDCRecord next() {
        if (isClosed) {
            RuntimeException exception = new RuntimeException(CLOSED_MSSQL_LAYER.toString());
            logger.error(exception.getMessage(), exception);
            throw exception;
        }
        return record;
    }

    @Override
    public void close() {
        try {
            fetchData.close();
            // Set only after fetchData.close returns normally; if that call throws, the flag stays
            // false.
            isClosed = true;
        } catch (Exception e) {
            logger.fatal("Fatal exception occured in close: " + e.getMessage(), e);
            onError(e);
        }
    }

    @Override
    public void init(Property mssqlProperties) throws Exception {
        try {
            // Caps how many records the reader can hold ahead of the consumer; defaults to 50000.
            int queueSize = mssqlProperties.getInt("QueueSize", 50000);
            recordQueue = new LinkedBlockingQueue<CDCRecord>(queueSize);
            readerThread = new Thread(this);
            isClosed = false;
            // Created before the thread starts, so run never sees a null fetchData.
            fetchData = new MSSqlFetchData(recordQueue);
            fetchData.init(mssqlProperties);
            readerThread.setName("MSSqlBaseLayerThread");
            readerThread.start();
        } catch (Exception e) {
            logger.fatal("Fatal exception occured in init: " + e.getMessage(), e);
            onError(e);
        }
    }

    @Override
    public void run() {
        try {
            while (!isClosed) {
                fetchData.fillRecordInQueue();
            }
        } catch (Exception e) {
            // an exception caused by the layer being closed is expected and ignored
            if (e instanceof RuntimeException && e.getMessage() != null && e.getMessage().equalsIgnoreCase(CLOSED_MSSQL_LAYER.toString()))
                ;
            else {
                logger.fatal("Fatal exception occured in run: " + e.getMessage(), e);
                onError(e);
            }
        }
    }

    @Override
    public void publishMonitorEvents(MonitorEventsCollection events) {
        fetchData.publishMonitorEvents(events);
    }
}
