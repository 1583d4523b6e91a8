/*
 * Pulls events from a parser and reader pair that a ParserReaderManager builds, and sends each one
 * on channel 0, tracking the source position and byte counts for checkpoints and metrics. init
 * must run first. It merges the properties into a case-insensitive map, adds runtime values such
 * as the start position and this process, and gives the start position to the manager. The first
 * receiveImpl call builds the parser and reader from that state, and each later call sends at most
 * one event or waits when none is ready. After close, RecordException and RuntimeException
 * failures from a read are swallowed, and the next receive rebuilds the pipeline.
 */
package com.alrivo.proc;

import com.alrivo.cdcProcess.CDCProcess;
import com.alrivo.common.exc.InvalidDataException;
import com.alrivo.common.exc.RecordException;
import com.alrivo.event.Event;
import com.alrivo.intf.Analyzer;
import com.alrivo.intf.Parser;
import com.alrivo.intf.SourceMetadataProvider;
import com.alrivo.metaRepository.MetadataRepository;
import com.alrivo.recovery.BaseReaderSourcePosition;
import com.alrivo.recovery.CheckpointDetail;
import com.alrivo.recovery.ComponentCheckpoint;
import com.alrivo.recovery.ImmutableStemma;
import com.alrivo.recovery.Position;
import com.alrivo.recovery.SourcePosition;
import com.alrivo.runtime.compiler.TypeDefOrName;
import com.alrivo.runtime.components.Flow;
import com.alrivo.runtime.monitor.MonitorEventsCollection;
import com.alrivo.security.WASecurityManager;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.source.lib.reader.Reader;
import com.alrivo.source.lib.retrywait.RetryWait;
import com.alrivo.uuid.UUID;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BaseReaderCDC extends CDCProcess implements Analyzer{
	
	Logger logger = LogManager.getLogger(BaseReaderCDC.class);
	/**
	 * Cumulative bytesRead seen at the previous record, so each record adds only the increase to
	 * the metrics.
	 */
	private long lastByteCount = 0;
	private boolean sendPositions = false; 
	/**
	 * Last position reported by the reader or parser, and the basis for getCheckpoint; it stays
	 * null until the first checkpointed record.
	 */
	private SourcePosition sourcePosition;
	/**
	 * Starts at 100 and is replaced by the reader's eofdelay once the reader is known.
	 */
	private RetryWait retryWait = new RetryWait(100);
	private boolean breakOnNoRecord;
	private boolean closeCalled;
	private Iterator<Event> iterator;
	private boolean readerParserInitialized = false;
	private Map<String, Object> localPropertyMap;
	private String componentName = "";
	private Flow flow;
	private ParserReaderManager manager = new ParserReaderManager();
	
	/**
	 * Runs on the first receiveImpl call, so it sees the property map and start position that init
	 * set up.
	 */
	private void parserReaderInitialize() throws Exception{
		breakOnNoRecord = new Property(localPropertyMap).getBoolean("breakonnorecord", false);
		manager.initializeParser(this);
		InputStream inputStream = manager.getReader();
		// Only a Reader reports eofdelay; other streams keep the default wait.
		if(inputStream != null && inputStream instanceof Reader){
        	int maxSleepTime = ((Reader)inputStream).eofdelay();
    		retryWait = new RetryWait(maxSleepTime);
        }
		iterator = manager.getIterator();
		// Set last, so a failure partway through leaves the flag false and the next receive tries
		// again.
		manager.registerParserToReader();
		readerParserInitialized = true;
	}
	
	/**
	 * The call that initializes the pipeline returns without reading, so the first event goes out
	 * on the following call.
	 */
	public void receiveImpl(int channel, Event out) throws Exception {
		if(!readerParserInitialized){
			parserReaderInitialize();
			return;
		}
		try {
            if (!iterator.hasNext()) {
                // No Records
            	if(breakOnNoRecord){
                    // Caught by the RecordException handler below, which rethrows it because
                    // breakOnNoRecord is set.
                    throw new RecordException(RecordException.Type.NO_RECORD);
                }else{
                	if(manager.getSupportCheckPoint()) {
                		CheckpointDetail recordCheckpoint = manager.getCheckpointDetail();
                		if (recordCheckpoint != null) {
	                        BaseReaderSourcePosition sourcePosition = (BaseReaderSourcePosition) recordCheckpoint.getSourcePosition();
	                        // The position and metrics are updated only when the reader's position
	                        // really moved, which avoids repeated updates while idle.
	                        if (sourcePosition != null &&
	                                (this.sourcePosition == null || this.sourcePosition.compareTo(sourcePosition) != 0)) {
	                            this.sourcePosition = sourcePosition;
	                            sourceMetricsCollector.setSourcePosition(sourcePosition, sourceUUID);
	                            if(logger.isDebugEnabled())
	                            	logger.debug("Setting checkPoint: " + this.sourcePosition.toHumanReadableString());
	                        }
	                    }
                	}
                    // Waits before returning, so the caller polls again later instead of spinning.
                    retryWait.sleepWait();
                }
            } else {
                Event event;
                ImmutableStemma outPos = null;
                event = iterator.next();
                if(manager.getSupportCheckPoint()) {
                	CheckpointDetail recordCheckpoint = manager.getCheckpointDetail();
                    if(recordCheckpoint != null) {//Reader
                        long thisByteCount = recordCheckpoint.getBytesRead();
                        // bytesRead is cumulative, so with a previous count of 1000 and a current
                        // one of 1500, 500 bytes are added and 1500 is kept for the next record.
                        long sourceBytes = thisByteCount - lastByteCount;
                        lastByteCount = thisByteCount;
                        sourcePosition = recordCheckpoint.getSourcePosition();
                        // The "@" stemma is attached only when positions were requested in init.
                        outPos = sendPositions ? ImmutableStemma.from(sourceUUID, distributionID, sourcePosition, sourcePosition, "@") : null;
                        sourceMetricsCollector.setSourcePosition(sourcePosition , sourceUUID);
                        sourceMetricsCollector.addSourceBytes(sourceBytes, sourceUUID);
                    } else {//Parser
                    	Position pos = manager.getCheckpointProvider().getPositionDetail();
                        if (pos != null) {
                			// Position update from the parser
                			sourcePosition = pos.getLowSourcePositionForComponent(sourceUUID);
                			outPos = sendPositions ? ImmutableStemma.from(sourceUUID, distributionID, sourcePosition, sourcePosition, "@") : null;
                        }
                    }
                }
        		logger.trace("Sending event from BaseReader: {}", event);
        		send(event, 0, outPos);
                // A delivered event resets the wait so the next empty poll starts from the
                // shortest sleep.
                retryWait.resetSleepTime();
            }
        }catch (RecordException recordExp) {
			if(recordExp.type() == RecordException.Type.NO_RECORD){
				if(breakOnNoRecord){
					throw recordExp;
				}else{
					retryWait.sleepWait();
				}
			}else if(recordExp.type() == RecordException.Type.END_OF_DATASOURCE){
				// The end of the data source ends this call quietly, with no error.
				return;
			}else if(!closeCalled){
				throw recordExp;
			}
		}catch (RuntimeException runtimeExp) {
			Throwable cause = runtimeExp.getCause();
			// Unchecked wrappers are unwrapped so callers see the RecordException, with the
			// wrapper's message added.
			if(cause instanceof RecordException && !closeCalled){
				RecordException rExp = (RecordException)cause;
				if(rExp.type() == RecordException.Type.END_OF_DATASOURCE){
					return;
				}
				rExp.errMsg(runtimeExp.getMessage());
				throw rExp;
			}else if(cause instanceof InvalidDataException && !closeCalled){
				InvalidDataException ide=(InvalidDataException)cause;
				throw ide;
			}else if(!closeCalled){
				throw runtimeExp;
			}
		}catch (Exception exp) {
			// Interrupts are rethrown without a stack trace, since they are expected on shutdown.
			if(!(exp instanceof InterruptedException))
				exp.printStackTrace();
			throw exp;
		}
	}
	
	public void init(Map<String, Object> properties) throws Exception {
	}
	
	@Override
	public void init(Map<String, Object> properties, Map<String, Object> defaultProperties, UUID uuid,
                     String distributionId, SourcePosition startPosition, boolean sendPositions, Flow flow) throws Exception {
		super.init(properties, defaultProperties, uuid, distributionId, startPosition, sendPositions, flow);		
		closeCalled = false;
		this.sendPositions = sendPositions;
		this.flow = flow;
		if ( startPosition != null) {
			if(logger.isDebugEnabled())
				logger.debug("Source Position : [" + startPosition + "]");
		} else {
			if(logger.isDebugEnabled()) logger.debug("Null Source Position");
		}
		
		// Case-insensitive keys make "BreakOnNoRecord" and "breakonnorecord" one entry; user
		// properties override defaults, and the runtime keys below override both.
		localPropertyMap = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
		localPropertyMap.putAll(defaultProperties);
		localPropertyMap.putAll(properties);
		localPropertyMap.put("distributionId", distributionId);
		localPropertyMap.put("restartPosition", startPosition);
		localPropertyMap.put("sendPositions", sendPositions);
		localPropertyMap.put("sourceuuid", sourceUUID);
		localPropertyMap.put("currentSourcePositionAtOrAfter", currentSourcePositionAtOrAfter);
		localPropertyMap.put("FlowComponent", getFlowComponent());
		localPropertyMap.put("SourceProcess", this);
		manager.init(startPosition);
		
		// The display name is looked up in the metadata repository only when a source UUID exists,
		// and it stays empty otherwise.
		if(sourceUUID != null)
			componentName = MetadataRepository.getINSTANCE()
					.getMetaObjectByUUID(sourceUUID, WASecurityManager.get().getTOKEN()).getFullName();
		
	}
	
	@Override
	public void close() throws Exception {
		// Set first so any in-flight receive that fails because of the close swallows the error.
		closeCalled = true;
		readerParserInitialized = false;
		if(manager.getParser() != null)
			manager.closeParser();
		// The reader is closed here only when no iterator was ever obtained from the manager.
		if(iterator == null && manager.getReader() != null)
			manager.closeReader();
	}

	/**
	 * Returns null when the parser is missing or cannot describe its metadata.
	 */
	public Map<String, TypeDefOrName> getMetadataFromParser() throws Exception {
		Parser parser = manager.getParser();
		if (parser instanceof SourceMetadataProvider) {
			return ((SourceMetadataProvider) parser).getMetadata();
		} else
			return null;
	}

	public String getMetadataKeyFromParser() {
		Parser parser = manager.getParser();
		if (parser instanceof SourceMetadataProvider) {
			return ((SourceMetadataProvider) parser).getMetadataKey();
		} else {
			return null;
		}
	}
	
	@Override
	protected void checkMarkerTableExists(Set<String> markerTables) throws Exception {}
	
	public ComponentCheckpoint getCheckpoint(){
		ComponentCheckpoint result;
	    if(sourceUUID != null && sourcePosition != null){
	      // With a known position the checkpoint carries a "^" stemma, and otherwise only the
	      // timestamp and UUID.
	      result = new ComponentCheckpoint(System.currentTimeMillis() , sourceUUID, ImmutableStemma.from(sourceUUID, distributionID, sourcePosition, sourcePosition, "^"));
	    }else{
			result = new ComponentCheckpoint(System.currentTimeMillis(), sourceUUID);
	    }
	    return result;
	}
	
	@Override
	public Map<String, Object> getFileDetails() {
		// Delegates to the parser only when the manager reports that it is an Analyzer; otherwise
		// returns null.
		if(manager.isParserAnalyzer())
			return ((Analyzer)manager.getParser()).getFileDetails();
		else
			return null;
	}
	
	@Override
	public List<Map<String, Object>> getProbableProperties() {
		if(manager.isParserAnalyzer())
			return ((Analyzer)manager.getParser()).getProbableProperties();
		else
			return null;
	}

	@Override
	public void publishMonitorEvents(MonitorEventsCollection events) {
		super.publishMonitorEvents(events);
		manager.publishMonitorEvents(events);
	}
	
	/**
	 * Changes the shared map that the parser reads during initialization.
	 */
	public void removeLocalPropertyKey(String key) {
		localPropertyMap.remove(key);
	}
	
	/**
	 * Returns the live map, not a copy.
	 */
	public Map<String, Object> getPropertyMap() {
		return localPropertyMap;
	}
	
	public Flow getFlow() {
		return flow;
	}

	public UUID getSourceUUID() {
		return sourceUUID;
	}

	public String getComponentName() {
		return componentName;
	}
	
	public String getDistributionID() {
		return distributionID;
	}
	
}
