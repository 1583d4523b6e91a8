/*
 * Contract for a reader component run by the platform's runtime. The runtime initializes it
 * through init with properties, application id, a source position and the flow, and then passes it
 * events through receiveImpl. It also hands over checkpoints and monitor events, answers show
 * commands, and takes part in the deploy, undeploy, drop, upgrade and compile lifecycle. Reconnect
 * behavior is described by the reconnect flag, the retry interval and the maximum retries,
 * alongside checkForReconnect.
 */
package com.taldadex.oraclereader.intf;

import com.alrivo.appmanager.DisapproveQuiesceException;
import com.alrivo.event.Event;
import com.alrivo.recovery.ComponentCheckpoint;
import com.alrivo.recovery.SourcePosition;
import com.alrivo.runtime.ShowCommandExecutor;
import com.alrivo.runtime.compiler.TypeDefOrName;
import com.alrivo.runtime.components.Flow;
import com.alrivo.runtime.meta.MetaInfo;
import com.alrivo.runtime.monitor.MonitorEventsCollection;
import com.alrivo.uuid.UUID;

import java.util.Map;
import java.util.Set;

public interface OracleReaderIntf {
	public void init(Map<String, Object> props, Map<String, Object> customProperties, UUID appId,
			String sourceComponent, SourcePosition targetPosition, boolean appContainsEncryptedFields, Flow flow) throws Exception;

	void receiveImpl(int index, Event event) throws Exception;
	
	void close() throws Exception;

	void publishMonitorEvents(MonitorEventsCollection col);

	public String getMetadataKey();

	Map<String, TypeDefOrName> getMetadata()  throws Exception;

	public ComponentCheckpoint getCheckpoint();

	boolean approveQuiesce() throws DisapproveQuiesceException;
	
	public Object executeShowCommand(ShowCommandExecutor.CommandType command, Map<String, Object> params);

	/**
	 * Together with getRetryInterval and getMaxRetry, this describes the reconnect policy exposed
	 * to the runtime.
	 */
	boolean isReconnectable();
	
	int getRetryInterval();
	
	void checkForReconnect() throws Exception;

	int getMaxRetry();

	void cleanup() throws Exception;

	void onUndeploy() throws Exception;
	
	void onDeploy() throws Exception;
	
	void onDrop(MetaInfo.MetaObject metaObj, boolean failIfReferenced) throws Exception;

	MetaInfo.MetaObject onUpgrade(MetaInfo.MetaObject olderMetaInfo, String newId, String newAppName) throws Exception;

	void onCompile(com.alrivo.runtime.compiler.Compiler compiler, MetaInfo.MetaObject metaObject);

	/**
	 * Receives the set of table names that the reader works with.
	 */
	void checkMarkerTableExists(Set<String> readerTables) throws Exception;
	
	/**
	 * Discards the transaction with the given id without processing it.
	 * @param xid Transaction ID (XID) of the transaction in string format
	 */
	String discardTransaction(String xid);

}
