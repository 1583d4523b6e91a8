/*
 * Base for change-data-capture sources: every outgoing event goes through a send handler that
 * decides, per operation name, whether to publish, skip or check it for a bi-directional loop, and
 * the handler calls publish, which records the event's origin timestamp and hands it to the
 * inherited send. Initialization builds, in order, the boundary-filter flag, the allowed operation
 * names, the loop handler and finally the send handler, which reads them. Skip counters set by the
 * handler and the last read timestamp are reported through publishMonitorEvents.
 */
package com.alrivo.cdcProcess;

import com.taldadex.ddl.lib.DropTypeEvolutionManager;
import com.alrivo.event.Event;
import com.alrivo.metaRepository.MetaDataRepositoryException;
import com.alrivo.proc.SourceProcess;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.proc.monitor.objects.CDCMonHandler;
import com.alrivo.proc.monitor.objects.CDCMonitorHandlerInterface;
import com.alrivo.proc.monitor.objects.DummyCDCMonHandler;
import com.alrivo.recovery.ImmutableStemma;
import com.alrivo.recovery.SourcePosition;
import com.alrivo.runtime.components.Flow;
import com.alrivo.runtime.meta.MetaInfo;
import com.alrivo.runtime.monitor.MonitorEvent;
import com.alrivo.runtime.monitor.MonitorEventsCollection;
import com.alrivo.runtime.segmentation.SegmentationHelper;
import com.alrivo.source.lib.constant.CDCConstant;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.uuid.UUID;
import com.alrivo.web.api.RollupMonMetricsAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses supply the marker-table check and may change the operation names, monitor handler and
 * send handler.
 */
public abstract class CDCProcess extends SourceProcess {

    /**
     * Condition when filtering BEGIN/COMMIT/ROLLBACK - True based on the Filter Transaction Boundaries Property,
     * or forced to true when the value was altered locally
     */

    private boolean filterTransactionBoundaries = true;

    /**
     * Handles the stream of operations being passed to the sender
     */
    protected CDCSendHandler sendHandler;

     /**
     * Handler of Bi-Directional replication component
     */
    private CDCLoopHandler loopHandler = null;

    /**
     * List of allowed operation names by CDC adapters for each database
     */
    private List<String> operationNamesList;

    /**
     * Statistics of skipped operations by bi-directional component
     */
    private long numberOfSkippedOperations = 0;

    /**
     * Statistics of skipped transactions by bi-directional component
     */
    private long numberOfSkippedTransactions = 0;

    /**
     * ID of the last skipped transaction
     */
    private String lastSkippedTransactionID = "";

    /**
     * Origin timestamp of the most recently published event; 0 until the first publish, which
     * suppresses the read and freshness metrics.
     */
    private long readOriginTimestamp = 0;

    private void cdcProcessInit(Map<String, Object> properties) {
        operationNamesList = new ArrayList<>();
        // Runs before the loop handler is built, so it sees only an altered flag already in the
        // map, not one set during this call.
        parseFilterTransaction(properties);
        addOperationName(returnOperationNamesList());
        loopHandler = new CDCLoopHandler(properties);
        setFilterTxn(properties);
        // Must come last: the handler's constructor reads the filter flag and operation names set
        // above.
        sendHandler = newCDCSendHandler();
    }

    /**
     * Subclasses override this to supply a different handler, as BufferedCDCProcess does.
     */
    protected CDCSendHandler newCDCSendHandler()
    {
        return new CDCSendHandler(this);    
    }

    private void parseFilterTransaction(Map<String, Object> properties) {
        Property prop = new Property(properties);
        // A locally altered flag forces filtering on regardless of FilterTransactionBoundaries,
        // which setFilterTxn sets to false in the same map.
        boolean isItAltered = prop.getBoolean("Is_FilterTxnBoundaryValue_Locally_Altered", false);
        if (isItAltered) {
            this.filterTransactionBoundaries = true;
        } else {
            this.filterTransactionBoundaries = prop.getBoolean("FilterTransactionBoundaries", true);
        }
    }

    /**
     * Turns the FilterTransactionBoundaries property off for this source when its value was altered locally.
     */
    private void setFilterTxn(Map<String, Object> properties){
        Property prop = new Property(properties);
        boolean isToBeAlter = prop.getBoolean("Is_FilterTxnBoundaryValue_Locally_Altered", false);
        // The process's own flag is already true here, because the loop handler sets this flag
        // only when FilterTransactionBoundaries was true, so only the value in the map changes.
        if(isToBeAlter){
            properties.put("FilterTransactionBoundaries", false);
        }
    }

    @Override
    public void init(Map<String, Object> properties, Map<String, Object> otherProperties, UUID sourceUUID, String distributionID, SourcePosition restartPosition, boolean sendPositions, Flow flow) throws Exception {
        super.init(properties, otherProperties, sourceUUID, distributionID, restartPosition, sendPositions, flow);
        initMonHandler();
        cdcProcessInit(properties);
    }

    /**
     * Requires init first, since loopHandler is null until cdcProcessInit; the subclass check runs
     * only for an enabled loop handler.
     */
    public void postInit() throws Exception {
        if(loopHandler.isEnabled()) {
            checkMarkerTableExists(loopHandler.getMarkerTables());
        }
    }

    @Override
    public void initMonitoringMetrics(List<RollupMonMetricsAPI.RollupMonMetricsForInit> rollupMonMetricsForInit) throws Exception
    {
        super.initMonitoringMetrics(rollupMonMetricsForInit);
        initMonHandler();
        cdcMonHandler.init(super.getMonValObjectForAdapter());
    }

    protected void initMonHandler()
    {
        // Only a placeholder is replaced, so calling this from both init and initMonitoringMetrics
        // creates the real handler once.
        if (cdcMonHandler instanceof DummyCDCMonHandler)
            cdcMonHandler = getMonHandlerInstance();
    }

    /* Override this method and return CDCMon Handler instance */
    protected CDCMonitorHandlerInterface getMonHandlerInstance() {
        return new CDCMonHandler();
    }

    /**
     * Checks the list of marker tables provided by the user and throws exception if the table doesn't exists
     * @param markerTables
     */
    protected abstract void checkMarkerTableExists(Set<String> markerTables) throws Exception;

    // the CDC sendHandler decides how and if to send to publish
    public void send(Event event, int channel) throws Exception {
        // Events must be WAEvent instances; this overload sends no position.
        sendHandler.send((WAEvent)event, channel, null);
    }

    // the CDC sendHandler decides how and if to send to publish
    @Override
    public void send(Event event, int channel, ImmutableStemma pos) throws Exception {
        sendHandler.send((WAEvent)event, channel, pos);
    }
    
    /**
     * Exit point for the send handler: it goes to the inherited send directly, so it does not loop
     * back through the handler.
     */
    public void publish(Event event, int channel, ImmutableStemma pos) throws Exception {
        readOriginTimestamp = ((WAEvent)event).originTimeStamp;
        super.send((WAEvent)event, channel, pos);
    }

    public void onCompile(com.alrivo.runtime.compiler.Compiler compiler, MetaInfo.MetaObject obj){
        MetaInfo.Source sourceInfo = (MetaInfo.Source) obj;
        Property prop = new Property(sourceInfo.properties);
        boolean biDirectionalProp = isBiDirectionalEnabled(prop);
        if(biDirectionalProp) {
            try {
                // Availability failures become compiler errors instead of exceptions.
                SegmentationHelper.checkFeatureAvailability("BIDIRECTIONAL");
            } catch (MetaDataRepositoryException e) {
                compiler.error(e.getMessage(), null);
            }
        }
    }

    public static boolean isBiDirectionalEnabled(Property prop) {
        String markerTable = prop.getString("BiDirectionalMarkerTable", "");
        // Blank or whitespace-only values count as disabled, as does a missing property.
        if (markerTable.trim().isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public void publishMonitorEvents(MonitorEventsCollection events) {
        super.publishMonitorEvents(events);
        if (this.readOriginTimestamp != 0) {
            events.add(MonitorEvent.Type.READ_TIMESTAMP, this.readOriginTimestamp);
            // Freshness is the age of the last read event, e.g. origin 1,000 ms and now 1,500 ms
            // gives 500.
            events.add(MonitorEvent.Type.SOURCE_FRESHNESS, (System.currentTimeMillis() - this.readOriginTimestamp));
        }

        // loopHandler is null until init has run.
        if (loopHandler != null && loopHandler.isEnabled()){
            events.add(MonitorEvent.Type.TOTAL_LOOP_DETECTED_TXNS, getNumberOfSkippedTransactions());
            events.add(MonitorEvent.Type.TOTAL_LOOP_DETECTED_OPRS, getNumberOfSkippedOperations());
            events.add(MonitorEvent.Type.LAST_LOOP_DETECTED_TXN_ID, getLastSkippedTransactionID());
        }
    }

    @Override
    protected boolean isCDC(Map<String, Object> properties) {
        // Every CDCProcess is treated as CDC regardless of properties.
        return true;
    }

    protected List<String> returnOperationNamesList() {
        // Default list of operations given send, skip and check functions; names not listed bypass
        // the maps and are published directly.
        return CDCConstant.DML_OPERATIONS_LIST;
    }

    private void addOperationName(List<String> operationNameList){
       // Copies the entries into this process's own list, held apart from the list that was passed
       // in.
       for(int i=0 ; i< operationNameList.size() ; i++){
            operationNamesList.add(operationNameList.get(i));
       }
    }

    public List<String> getOperationNamesList(){
        return operationNamesList;
    }

    public CDCLoopHandler getLoopHandler(){
        return loopHandler;
    }

    public boolean isFilterTransactionBoundaries() {
        return filterTransactionBoundaries;
    }

    /**
     * The two counters and the last transaction ID are written by the send handler and reported
     * only while loop detection is enabled.
     */
    public long getNumberOfSkippedOperations(){
        return numberOfSkippedOperations;
    }

    public void setNumberOfSkippedOperations(long numberOfSkippedOperations){
        this.numberOfSkippedOperations = numberOfSkippedOperations;
    }

    public long getNumberOfSkippedTransactions(){
        return numberOfSkippedTransactions;
    }

    public void setNumberOfSkippedTransactions(long numberOfSkippedTransactions){
        this.numberOfSkippedTransactions = numberOfSkippedTransactions;
    }

    public String getLastSkippedTransactionID(){
        return lastSkippedTransactionID;
    }

    public void setLastSkippedTransactionID(String lastSkippedTransactionID) {
        this.lastSkippedTransactionID = lastSkippedTransactionID;
    }

    @Override
    public void onDrop(MetaInfo.MetaObject obj, boolean replace) throws Exception {

        super.onDrop(obj, replace);
        // Evolution entries are dropped only on a plain drop, not a replace, and only when
        // CDDLCapture is present with any value.
        if (!replace) {
            Map<String, Object> properties = ((MetaInfo.Source) obj).properties;
            if (properties != null && properties.containsKey("CDDLCapture")) {
                DropTypeEvolutionManager.dropEvolutionEntries(obj.getFullName());
            }
        }
    }
}
