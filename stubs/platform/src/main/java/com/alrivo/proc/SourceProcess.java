/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.proc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.alrivo.appmanager.DisapproveQuiesceException;
import com.alrivo.errorhandling.transitioner.ExceptionTransitionerIntf;
import com.alrivo.event.Event;
import com.alrivo.metaRepository.MetaDataRepositoryException;
import com.alrivo.metaRepository.MetadataRepository;
import com.alrivo.proc.monitor.objects.CDCMonitorHandlerInterface;
import com.alrivo.proc.monitor.objects.DummyCDCMonHandler;
import com.alrivo.recovery.ComponentCheckpoint;
import com.alrivo.recovery.ImmutableStemma;
import com.alrivo.recovery.SourcePosition;
import com.alrivo.runtime.TypeGenerator;
import com.alrivo.runtime.components.EntityType;
import com.alrivo.runtime.components.Flow;
import com.alrivo.runtime.components.FlowComponent;
import com.alrivo.runtime.meta.MetaInfo;
import com.alrivo.runtime.monitor.MonitorEventsCollection;
import com.alrivo.runtime.monitor.SourceMetricsCollector;
import com.alrivo.security.WASecurityManager;
import com.alrivo.uuid.UUID;
import com.alrivo.web.api.RollupMonMetricsAPI;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

/**
 * Base of the source adapters. The platform calls init, then receive repeatedly (each call lets
 * the source do one step in receiveImpl), then close. What the source sends goes to the sinks
 * added with addEventSink.
 */
public abstract class SourceProcess {
	private static final Logger logger = LogManager.getLogger(SourceProcess.class);

	protected UUID sourceUUID;
	protected String distributionID;
	/** The position the source was started (restarted) at. */
	protected SourcePosition currentSourcePositionAtOrAfter;
	protected CDCMonitorHandlerInterface cdcMonHandler = new DummyCDCMonHandler();
	protected SourceMetricsCollector sourceMetricsCollector = new SourceMetricsCollector();

	private final List<AbstractEventSink> sinks = new CopyOnWriteArrayList<>();
	private Flow ownerFlow;
	private List<RollupMonMetricsAPI.RollupMonMetricsForInit> monitoringMetrics;
	private boolean reconnecting;

	public void init(Map<String, Object> properties, Map<String, Object> otherProperties, UUID sourceUUID,
			String distributionID, SourcePosition restartPosition, boolean sendPositions, Flow flow) throws Exception {
		this.sourceUUID = sourceUUID;
		this.distributionID = distributionID;
		this.currentSourcePositionAtOrAfter = restartPosition;
		this.ownerFlow = flow;
	}

	/**
	 * Starts the source outside an application: it is registered in the repository as a source
	 * named after its class in namespace "admin", with no distribution, no restart position, no flow.
	 */
	public void init(Map<String, Object> properties) throws Exception {
		MetaInfo.Source source = new MetaInfo.Source("admin", getClass().getSimpleName());
		source.properties.putAll(properties);
		MetadataRepository.getINSTANCE().putMetaObject(source);
		init(properties, new HashMap<String, Object>(), source.getUuid(), null, null, false, null);
	}

	public void initMonitoringMetrics(List<RollupMonMetricsAPI.RollupMonMetricsForInit> rollupMonMetricsForInit)
			throws Exception {
		this.monitoringMetrics = rollupMonMetricsForInit;
	}

	/** The monitoring metrics the source was started with. */
	public Object getMonValObjectForAdapter() {
		return monitoringMetrics;
	}

	public void addEventSink(AbstractEventSink sink) {
		sinks.add(sink);
	}

	public void receive(int channel, Event event) throws Exception {
		receiveImpl(channel, event);
	}

	public abstract void receiveImpl(int channel, Event event) throws Exception;

	/** Hands the event to every sink; the position is not passed on. */
	public void send(Event event, int channel, ImmutableStemma position) throws Exception {
		for (AbstractEventSink sink : sinks) {
			sink.receive(channel, event);
		}
	}

	/** An exception a source's worker hit while reading: passed back to the caller to stop the source. */
	public void handleExceptionFromReceive(Exception exception) throws Exception {
		throw exception;
	}

	public void notifyException(Exception exception) {
		logger.error("Source " + sourceUUID + " stopped on error", exception);
	}

	public void publishMonitorEvents(MonitorEventsCollection events) {
	}

	protected boolean isCDC(Map<String, Object> properties) {
		return false;
	}

	public boolean isReconnecting() {
		return reconnecting;
	}

	public void setOwnerFlow(Flow flow) {
		this.ownerFlow = flow;
	}

	/** The flow the source runs in. */
	public FlowComponent getFlowComponent() {
		return ownerFlow;
	}

	/**
	 * The id of the type made for a CDC table of this source, looked up by the type name the
	 * platform gives to the table's type; null when there is none.
	 */
	public UUID getTypeUUIDForCDCTables(String tableName) {
		try {
			MetaInfo.Source source = (MetaInfo.Source) MetadataRepository.getINSTANCE().getMetaObjectByUUID(sourceUUID,
					WASecurityManager.get().getTOKEN());
			if (source == null)
				return null;
			String typeName = TypeGenerator.getTypeName(source.nsName, source.name, tableName);
			typeName = typeName.substring(typeName.indexOf('.') + 1);
			MetaInfo.MetaObject type = MetadataRepository.getINSTANCE().getMetaObjectByName(EntityType.TYPE, source.nsName,
					typeName, 1, WASecurityManager.get().getTOKEN());
			return type == null ? null : type.getUuid();
		} catch (MetaDataRepositoryException e) {
			logger.warn("Cannot look up the type of table " + tableName, e);
			return null;
		}
	}

	public ComponentCheckpoint getCheckpoint() {
		return new ComponentCheckpoint(System.currentTimeMillis(), sourceUUID);
	}

	public boolean requiresPartitionedSourcePosition() {
		return false;
	}

	/** The metadata keys the source's events carry; none by default. */
	public ArrayNode getEventMetadataKeys() {
		return JsonNodeFactory.instance.arrayNode();
	}

	protected String getConnectionURLPrefix() {
		return "";
	}

	/** No transitioner by default: exceptions are reported as they are. */
	protected ExceptionTransitionerIntf getNewExceptionTransitioner(Map<String, Object> properties,
			Map<String, Object> otherProperties) {
		return null;
	}

	public boolean approveQuiesce() throws DisapproveQuiesceException {
		return true;
	}

	public void onDrop(MetaInfo.MetaObject metaObject, boolean replace) throws Exception {
	}

	public void onUndeploy() throws Exception {
	}

	public void cleanup() throws Exception {
	}

	public void close() throws Exception {
	}
}
