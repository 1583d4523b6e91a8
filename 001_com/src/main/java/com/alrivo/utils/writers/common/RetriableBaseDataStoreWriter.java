/*
 * Buffers incoming WAEvents per target table as EventDataObjects keyed by column name, then writes
 * each buffer through the WriterProperties writer strategy. A flush happens when the batch count
 * is reached, when the mapped target table changes, when the interval timer fires, or on an
 * explicit flush or cleanup. Subclasses supply initWriter, which must return non-null properties
 * during init, and closeWriter. processEvent, the timer task and flush all synchronize on
 * lockObject, so buffering and timed flushing do not interleave. After each flush the event count
 * is acknowledged to the receipt callback, with the checkpointer's position when recovery is
 * enabled, and the collected event ids go to the data validation acknowledger.
 */
package com.alrivo.utils.writers.common;

import com.taldadex.context.PlatformTaskContext;
import com.taldadex.leedataprovider.intf.BatchProcessorIntf;
import com.alrivo.classloading.WALoader;
import com.alrivo.common.exc.AdapterException;
import com.alrivo.common.exc.ConnectionException;
import com.alrivo.event.Event;
import com.alrivo.metaRepository.MetaDataRepositoryException;
import com.alrivo.metaRepository.MetadataRepository;
import com.alrivo.proc.RetriableWriter;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.recovery.ImmutableStemma;
import com.alrivo.recovery.Position;
import com.alrivo.runtime.BuiltInFunc;
import com.alrivo.runtime.lee.BatchAcknowledgeable;
import com.alrivo.runtime.meta.MetaInfo;
import com.alrivo.security.WASecurityManager;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.uuid.UUID;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base RetriableWriter for datastore writers supporting Checkpointing.
 *
 * Every RetriableBaseDataStoreWriter has one or more targets and a set of source->target mappings. Events get batched
 * based on target table and are written through the WriterStrategy of the writer properties.
 */
public abstract class RetriableBaseDataStoreWriter extends RetriableWriter implements BatchAcknowledgeable, BatchProcessorIntf {
    private final static Logger logger = LogManager.getLogger(RetriableBaseDataStoreWriter.class);
    /**
     * Number of source events taken in since the last flush; flushAll acknowledges this count and
     * resets it to zero.
     */
    protected long eventCounter = 0;
    /**
     * One row list per target table, created in init from the values of the source-target map, so
     * lookups by a mapped target always find a list; rows stay here until flushAll hands them to
     * the writer strategy.
     */
    protected Map<String, ArrayList<EventDataObject>> targetDataMap = new HashMap<>();
    private Timer batchTimer;
    /**
     * processEvent rethrows this before buffering anything further, so once set every later event
     * fails.
     */
    private Exception lastException = null;
    protected WriterProperties writerProps;
    /**
     * Latest non-null position given to processEvent; each EventDataObject built afterwards
     * carries it.
     */
    protected ImmutableStemma currentReceivedPosition = null;
    /**
     * Common monitor for processEvent, the timer task and flush, so that a flush never sees a
     * half-buffered event.
     */
    private final Object lockObject = new Object();
    /**
     * Target of the last buffered row; when the next row maps to a different target, everything
     * buffered is flushed first so writes keep arrival order across targets.
     */
    protected String prevTargetTable;
    /**
     * Caches keyed by type UUID holding the declared fields and key field names of the event type;
     * getEventDataObject fills them on first use, and a hit needs both entries present.
     */
    protected Map<UUID, Field[]> typeUUIDCache = new ConcurrentHashMap<>();
    protected Map<UUID, List<String>> typeUUIDKeyCache = new ConcurrentHashMap<>();
    /**
     * Ids of events received so far, handed to the data validation acknowledger on every flush.
     */
    protected List<UUID> eventList;
    /**
     * Round-robin state for getDistributionId; counter runs from 1 to threadCount when
     * ParallelThreads is positive.
     */
    private int threadCount = 0;
    private int counter = 0;
    protected PlatformTaskContext platformTaskContext;

    @Override
    public void init(Map<String, Object> properties, Map<String,Object> formatterProperties, UUID inputStream, String distributionID)
    throws Exception {
        // A case-insensitive copy, so keys such as "ParallelThreads" or "parallelthreads" both
        // match later lookups.
        TreeMap<String, Object> internalProperties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        internalProperties.putAll(properties);
        super.init(internalProperties, formatterProperties, inputStream, distributionID);
        this.eventCounter = 0;
        this.eventList = new ArrayList<>();
        if (inputStream != null) {
            getTypeInfoFromStream(inputStream);
        }
        // Added after super.init, so the Property built next, and with it the platform task
        // context, sees the stream UUID.
        internalProperties.put("streamUUID", inputStream);
        Property prop = new Property(internalProperties);
        this.platformTaskContext = new PlatformTaskContext(prop,inputStream,distributionID,flowComponent);
        this.writerProps = initWriter(internalProperties);
        if(this.writerProps == null) {
            throw new AdapterException("Writer Properties are not initialized properly");
        }
        // Several sources mapped to one target share that target's single list, because the map is
        // keyed by target name.
        Iterator<String> iter = this.writerProps.getSourceTargetMap().values().iterator();
        while(iter.hasNext()) {
            targetDataMap.put(iter.next(), new ArrayList<EventDataObject>());
        }
        // The timer runs only for a positive interval; with zero, flushes come only from batch
        // count, target change, flush or cleanup.
        if(this.writerProps.getBatchInterval() > 0) {
            initializeBatchTimer();
        }
        if(logger.isDebugEnabled()) {
            logger.debug("DataStore Writer initialized with " + this.writerProps);
        }
        // Example: ParallelThreads=4 with recovery on makes init throw; with recovery off,
        // getDistributionId hands out 1, 2, 3, 4, 1, and so on.
        if (internalProperties.containsKey("ParallelThreads") && internalProperties.get("ParallelThreads") != null) {
            this.threadCount = Property.getInt(internalProperties, "ParallelThreads", 0);
            this.counter = 0;
            if (threadCount > 0 && isRecoveryEnabled) {
                throw new AdapterException("ParallelThreads is enabled but this feature is not supported with recovery on. Please disable recovery to use ParallelThreads feature");
            }
        }
    }

    public abstract WriterProperties initWriter(Map<String, Object> props) throws Exception;

    public abstract void closeWriter() throws Exception;

    protected void initializeBatchTimer() {
        // java.util.Timer takes milliseconds: an interval of 5000 gives a first run after 5 s and
        // then one every 5 s.
        batchTimer = new Timer("DataStoreBatchTimer");
        batchTimer.schedule(new BatchTask(), writerProps.getBatchInterval(), writerProps.getBatchInterval());
    }

    private class BatchTask extends TimerTask {

        final Logger logger = LogManager.getLogger(BatchTask.class);

        @Override
        public void run() {
            // Taking lockObject makes a timed flush wait until any event being processed has been
            // buffered.
            synchronized (lockObject) {
                logger.debug("Timer completed flushing data");
                try {
                    try {
                        // Connection failures go to onConnectionException; any other exception,
                        // including one thrown by that handler, is reported to the receipt
                        // callback with no event.
                        flushAll();
                    } catch (ConnectionException exception) {
                        onConnectionException(exception);
                    }
                } catch (Exception ex) {
                    receiptCallback.notifyException(ex, null);
                }
            }
        }
    }

    public void acknowledgeEvents() {
        // Passes the collected event ids and the receipt callback, with this writer as the
        // BatchAcknowledgeable.
        this.platformTaskContext.getDataValidationAcknowledger().acknowledge(this.eventList,this.receiptCallback, this);
    }

    /**
     * Resolves the TargetUUID property to the target's full name through the metadata repository;
     * returns null when the property is missing and wraps repository failures in an
     * AdapterException.
     */
    public String getTargetIdentifier(Map<String, Object> prop) throws AdapterException {
        String targetId = null;
        UUID targetUUID = (UUID) prop.get("TargetUUID");
        if (targetUUID == null) {
            logger.error("NULL TargetUUID");
            return null;
        }
        MetadataRepository metadataRepository = MetadataRepository.getINSTANCE();
        try {
            MetaInfo.MetaObject object = metadataRepository.getMetaObjectByUUID(targetUUID, WASecurityManager.get().getTOKEN());
            targetId = object.getFullName();
            return targetId;
        } catch (MetaDataRepositoryException e) {
            throw new AdapterException("Failed to get complete details of target " + e.getMessage(), e);
        }
    }

    /**
     * Applies the PK update mode: IGNORE logs and drops the event, ERROR throws, and
     * DELETEANDINSERT buffers a delete of the before image followed by an insert of the new data.
     * Any other mode buffers no rows but the event is still counted toward the batch.
     */
    protected void handlePKUpdateEvents(WAEvent event, String sourceTableName) throws AdapterException, MetaDataRepositoryException, Exception {

        if(writerProps.getPKUpdateHandlingMode().equals(WriterProperties.PKUpdateHandlingMode.IGNORE)) {
            logger.warn("PK_UPDATE found on " + sourceTableName + ", ignoring event " + event);
            return;
        } else if (writerProps.getPKUpdateHandlingMode().equals(WriterProperties.PKUpdateHandlingMode.ERROR)) {
            throw new AdapterException("PK_UPDATE found on " + sourceTableName + ", target set to handle PKUpdate with error, event affected " + event);
        } else {
            List<EventDataObject> pkedos = new ArrayList<>();

            if (writerProps.getPKUpdateHandlingMode().equals(WriterProperties.PKUpdateHandlingMode.DELETEANDINSERT))  {
                // update handling mode is DeleteandInsert
                // do Delete
                event.metadata.put("OperationName", "DELETE");
                // event.data is swapped to the before image only while the delete row is built,
                // then restored; OperationName in the event metadata ends as INSERT.
                Object[] originalData = event.data;
                event.data = event.before;
                EventDataObject edo1 = getEventDataObject(event, event.data);
                // do insert
                event.metadata.put("OperationName", "INSERT");
                event.data = originalData;
                EventDataObject edo2 = getEventDataObject(event, event.data);
                pkedos.add(edo1);
                pkedos.add(edo2);
            }

            // An exact table mapping wins over the "*" wildcard; with neither, stableName stays
            // empty, no key matches, and each row is dropped with a warning.
            String stableName = new String();
            if (getSourceTargetMap().containsKey(sourceTableName)) {
                stableName = sourceTableName;
            } else if (getSourceTargetMap().containsKey("*")) {
                stableName = "*";
            }

            for(EventDataObject edo :  pkedos) {
                if (getSourceTargetMap().containsKey(stableName)) {
                    String targetTable = getSourceTargetMap().get(stableName);
                    if (prevTargetTable == null) {
                        prevTargetTable = targetTable;
                        synchronized (targetDataMap) {
                            targetDataMap.get(getSourceTargetMap().get(stableName)).add(edo);
                        }
                    } else {
                        if (prevTargetTable.equals(targetTable)) {
                            synchronized (targetDataMap) {
                                targetDataMap.get(getSourceTargetMap().get(stableName)).add(edo);
                            }
                        } else {
                            // On a target change the previous target's rows are written before
                            // this row is added; resetting the counter afterwards drops the
                            // flushed events from the next acknowledgement count.
                            prevTargetTable = targetTable;
                            flushAll();
                            synchronized (targetDataMap) {
                                targetDataMap.get(getSourceTargetMap().get(stableName)).add(edo);
                            }
                            eventCounter = 0;
                        }
                    }
                } else {
                    logger.warn("Ignoring event " + event + " No Mapping found, source not mapped with appropriate target");
                }
            }
            pkedos.clear();
            // Counted once per source event even though two rows may be buffered; e.g. batch count
            // 2 and one PK update leaves the counter at 1 with no flush.
            eventCounter++;
            if (eventCounter >= writerProps.getBatchCount()) {
                flushAll();
                eventCounter = 0;
            }
        }
    }

    protected void stopBatchTimer() {
        // A cancelled Timer cannot be rescheduled, so the field is cleared and
        // initializeBatchTimer creates a new one.
        if (batchTimer != null) {
            batchTimer.cancel();
            batchTimer = null;
        }
    }

    protected void resetBatchIntervalTimer() {
        // Restarting pushes the next timed flush a full interval away from now.
        stopBatchTimer();
        initializeBatchTimer();
        if(logger.isDebugEnabled())
            logger.debug("Stopping and initializing timer");
    }

    public long getEventCounter() {
        return eventCounter;
    }

    public long getBatchInterval() {
        return writerProps.getBatchInterval();
    }

    public long getBatchCount() {
        return writerProps.getBatchCount();
    }

    public ImmutableStemma getCurrentReceivedPosition() {
        return currentReceivedPosition;
    }

    public Map<String, String> getSourceTargetMap() {
        return writerProps.getSourceTargetMap();
    }

    public WriterProperties.PKUpdateHandlingMode getPKHandlingMode() {
        return this.writerProps.getPKUpdateHandlingMode();
    }

    public Map<String, ArrayList<EventDataObject>> getTargetDataMap() {
        return targetDataMap;
    }

    @Override
    public void close() throws Exception {
        super.close();
    }

    /**
     * Flushes all the data for all targets.
     * When recovery is enabled, the positions returned by the WriterStrategy are passed to the Checkpointer, and
     * the position it returns is acknowledged together with the number of events.
     *
     * @throws Exception
     */
    protected synchronized void flushAll() throws Exception {
        // Each non-empty buffer is passed to the strategy as a copy and then cleared; the returned
        // positions feed the checkpointer only when recovery is enabled. The method locks on this,
        // not on lockObject.
        for(String table : targetDataMap.keySet()) {
            if(targetDataMap.get(table).size() > 0) {
                List<ImmutableStemma> positions = writerProps.getWriterStrategy().write(table, new ArrayList<>(targetDataMap.get(table)));
                targetDataMap.get(table).clear();
                if(isRecoveryEnabled) {
                    //update positions into checkpointer
                    for(ImmutableStemma pos : positions) {
                        writerProps.getCheckpointerStrategy().updatePosition(pos);
                    }
                }
                if(logger.isDebugEnabled()) {
                    logger.debug("Flushed : " + table + ".");
                }
            }
        }

        // With recovery on, the count is acknowledged together with the checkpointer's merged
        // position; without it, the count alone is acknowledged. A zero count skips both, but
        // acknowledgeEvents still runs.
        if(isRecoveryEnabled && eventCounter > 0) {
            Position pos = writerProps.getCheckpointerStrategy().getAckPosition();
            // The long counter is narrowed to int for the callback.
            receiptCallback.ack(new Long(eventCounter).intValue(), pos);
            if(logger.isDebugEnabled()) {
                logger.debug("Checkpointed position : " + pos + ".");
            }
        } else if (eventCounter > 0) {
            receiptCallback.ack(new Long(eventCounter).intValue());
        }
        acknowledgeEvents();
        eventCounter = 0;
    }

    @Override
    public String getDistributionId(Event event) {
        // Example with threadCount 3: successive calls return 1, 2, 3, 1, regardless of the
        // event's table.
        if(this.threadCount > 0) {
            if(this.counter == this.threadCount) {
                this.counter = 0;
            }
            this.counter++;
            return String.valueOf(this.counter);
        } else {
            // Without parallel threads, only untyped WAEvents whose TableName is mapped, directly
            // or through "*", are routed as interested; all others get the discard marker.
            if (typedEvent == false) {
                WAEvent waEvent = (WAEvent) event;
                Object tableName = waEvent.metadata.get("TableName");
                String sourceTableName = tableName == null ? null : tableName.toString();
                if (sourceTableName != null && (getSourceTargetMap().containsKey(sourceTableName) || getSourceTargetMap().containsKey("*"))) {
                    return "INTERESTED";
                }
            }
        }
        return "__STRIIMDISCARDED";
    }

    /**
     * Validates and buffers one event: OperationName is required, and an event with no TableName
     * is dropped with a warning and not counted. PK_UPDATE equal to "true", trimmed and ignoring
     * case, goes to handlePKUpdateEvents.
     */
    protected void updateAndExpireBatch(WAEvent waevent) throws Exception{
        if (!waevent.metadata.containsKey("OperationName")) {
            throw new AdapterException("Invalid WAEvent format. " + this.getClass().getSimpleName() + " " +
            "supports WAEvent originating from CDC and database sources only. For other sources, please send the typed event stream.");
        }
        if(!waevent.metadata.containsKey("TableName")) {
            logger.warn(new StringBuilder().append("Ignoring event: ").append(waevent).append(" a field ").append("TableName").append(" is required in metadata").toString());
            return;
        }
        String sourceTableName = waevent.metadata.get("TableName").toString();

        String isPKupdate = (String)waevent.metadata.get("PK_UPDATE");
        if ((isPKupdate != null) && (isPKupdate.trim().equalsIgnoreCase("true"))) {
            handlePKUpdateEvents(waevent, sourceTableName);
            return;
        }

        String stableName = new String();
        //Generic mapping creation
        if (getSourceTargetMap().containsKey(sourceTableName)) {
            stableName = sourceTableName;
        } else if (getSourceTargetMap().containsKey("*")) {
            stableName = "*";
        }


        // The row is built before the mapping check, so a type lookup failure throws even for a
        // table that has no target.
        EventDataObject edo = this.getEventDataObject(waevent, waevent.data);

        if (getSourceTargetMap().containsKey(stableName)) {
            String targetTable = getSourceTargetMap().get(stableName);
            if(prevTargetTable == null) {
                prevTargetTable = targetTable;
                synchronized (targetDataMap) {
                    targetDataMap.get(getSourceTargetMap().get(stableName)).add(edo);
                }
            } else {
                if(prevTargetTable.equals(targetTable)) {
                    synchronized (targetDataMap) {
                        targetDataMap.get(getSourceTargetMap().get(stableName)).add(edo);
                    }
                } else {
                    prevTargetTable = targetTable;
                    flushAll();
                    synchronized (targetDataMap) {
                        targetDataMap.get(getSourceTargetMap().get(stableName)).add(edo);
                    }
                    eventCounter = 0;
                }
            }
        } else {
            logger.warn("Ignoring event " + waevent + " No Mapping found, source not mapped with appropriate target");
        }

        // Unmapped events are counted as well. Example: batch count 3, and the third counted event
        // triggers flushAll.
        eventCounter++;

        if(eventCounter >= writerProps.getBatchCount()) {
            flushAll();
            eventCounter = 0;
        }
    }

    /**
     * Builds a row from an event's data or before image: column names come from the type's
     * declared fields at the same index when typeUUID is set, otherwise from the index as text
     * ("0", "1", ...). Only columns IS_PRESENT reports are included, in array order.
     */
    protected EventDataObject getEventDataObject(WAEvent event, Object[] dataOrBeforeArray) throws AdapterException, MetaDataRepositoryException {
        Field[] fieldsOfThisTable = null;
        List<String> keys = null;
        if (event.typeUUID != null) {
            if(this.typeUUIDCache.containsKey(event.typeUUID) && this.typeUUIDKeyCache.containsKey(event.typeUUID)) {
                fieldsOfThisTable = this.typeUUIDCache.get(event.typeUUID);
                keys = this.typeUUIDKeyCache.get(event.typeUUID);
            } else {
                try {
                    MetaInfo.Type dataType = (MetaInfo.Type) MetadataRepository.getINSTANCE().
                            getMetaObjectByUUID(event.typeUUID, WASecurityManager.get().getTOKEN());
                    // Keys are cached before the emptiness check; with an empty key list the field
                    // cache stays unset, so each later event repeats the lookup and throws again.
                    keys = dataType.keyFields;
                    typeUUIDKeyCache.put(event.typeUUID, keys);
                    if (keys.isEmpty()) {
                        throw new AdapterException("Failure in retrieving the Key field name for Table :" + dataType.getName()
                                + ". At least one field should be assigned as primary key");
                    }
                    Class<?> typeClass = WALoader.get().loadClass(dataType.className);
                    fieldsOfThisTable = typeClass.getDeclaredFields();
                    this.typeUUIDCache.put(event.typeUUID, fieldsOfThisTable);
                } catch (Exception e) {
                    logger.warn("Unable to fetch the type for table " + event.metadata.get("TableName") + e);
                    throw new AdapterException("Unable to fetch the type for table " + event.metadata.get("TableName"), e);
                }
            }
        }
        Map<String, Object> columnsAndDataMap = new LinkedHashMap<>();
        Integer i = 0;
        for (i = 0; i < dataOrBeforeArray.length; i++) {
            boolean isPresent = BuiltInFunc.IS_PRESENT(event, dataOrBeforeArray, i);
            if (isPresent) {
                if (fieldsOfThisTable != null) {
                    columnsAndDataMap.put(fieldsOfThisTable[i].getName(), dataOrBeforeArray[i] != null ? dataOrBeforeArray[i] : null);
                } else {
                    columnsAndDataMap.put(i + "", dataOrBeforeArray[i] != null ? dataOrBeforeArray[i] : null);
                }
            }
        }
        // OperationName must be present in the metadata; updateAndExpireBatch checks this before
        // any row is built.
        return new EventDataObject(columnsAndDataMap, event.metadata.get("OperationName").toString(), keys, currentReceivedPosition, fieldsOfThisTable);
    }

    @Override
    public void processEvent(int channel, Event event, ImmutableStemma pos) throws Exception {
        synchronized (lockObject) {
            // A null position keeps the previous one, so new rows carry the last known position.
            if(pos != null) {
                currentReceivedPosition = pos;
            }
            // The delegated overload records the event id for the acknowledgement sent at the next flush.
            processEvent(channel, event);
        }
    }

    @Override
    public void processEvent(int channel, Event event) throws Exception {
        synchronized (lockObject) {
            if(lastException != null) {
                throw lastException;
            }
            // eventList is also locked on itself, because flushAll and the acknowledger use it
            // outside lockObject.
            synchronized (eventList) {
                eventList.add(new UUID(event.get_wa_SimpleEvent_ID()));
            }

            // Every event must be a WAEvent; the cast throws ClassCastException for any other
            // event.
            updateAndExpireBatch((WAEvent)event);
        }

    }

    @Override
    public void cleanup() throws Exception {
        // The timer stops first, so no timed flush runs alongside the final flush.
        if(writerProps.getBatchInterval() > 0) {
            stopBatchTimer();
        }
        if(logger.isDebugEnabled())
            logger.debug("Flushing all data before close...");
        // Flush failures are only logged; the buffers and the source-target map are cleared either
        // way, so afterwards getSourceTargetMap is empty and every event maps to nothing.
        try{
            flushAll();
        }catch (Exception e) {
            logger.warn("error while flushing the adapter " + e);
        } finally {
            targetDataMap.clear();
            writerProps.getSourceTargetMap().clear();
        }
        try{
            // Subclass close failures are logged and not rethrown.
            closeWriter();
        }catch (Exception e) {
            logger.warn("error while closing the adapter " + e);
        }
    }

    public void flush() throws Exception {
        logger.info("Flush called on KuduWriter");
        // Runs under lockObject like the timer task; a failure is logged and rethrown to the
        // caller.
        synchronized (lockObject) {
            try {
                flushAll();
            } catch (Exception exp) {
                logger.error("Error in RetriableBaseStoreWriter:flush()", exp);
                throw exp;
            }
        }
        logger.info("Flush completed on KuduWriter");
    }

}
