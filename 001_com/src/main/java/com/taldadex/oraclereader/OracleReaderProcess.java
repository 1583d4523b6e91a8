/*
 * Sets up and runs an Oracle change-capture source by handing nearly all work to an
 * OracleReaderIntf delegate made by the subclass's createProcess. On a first init (not a
 * reconnect), init merges the two property maps, builds the delegate, opens a short-lived
 * OracleConnection and probes the database. It records default container, container id and schema
 * into parserProperties, runs the subclass's postInitValidation, and always disconnects before the
 * delegate's own init sees the enriched maps. Later lifecycle, metadata, checkpoint, show-command
 * and reconnect calls forward to the delegate, most of them guarded against a null delegate.
 * isCloseCalled gates event forwarding once close has begun.
 */
package com.taldadex.oraclereader;

import com.taldadex.NotifierUtility.AdapterNotification.AdapterNotifierIntf;
import com.taldadex.NotifierUtility.AdapterNotification.NotificationType;
import com.taldadex.oraclereader.intf.OracleReaderIntf;
import com.alrivo.appmanager.DisapproveQuiesceException;
import com.alrivo.cdcProcess.CDCProcess;
import com.alrivo.common.exc.ConnectionException;
import com.alrivo.event.Event;
import com.alrivo.intf.ReconnectableSource;
import com.alrivo.intf.SourceMetadataProvider;
import com.alrivo.recovery.ComponentCheckpoint;
import com.alrivo.recovery.SourcePosition;
import com.alrivo.runtime.ShowCommandExecutor;
import com.alrivo.runtime.compiler.TypeDefOrName;
import com.alrivo.runtime.components.Flow;
import com.alrivo.runtime.lee.BirthTimestampType;
import com.alrivo.runtime.meta.MetaInfo;
import com.alrivo.runtime.monitor.MonitorEventsCollection;
import com.alrivo.runtime.utils.MapFactory;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.uuid.UUID;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class OracleReaderProcess extends CDCProcess implements SourceMetadataProvider,
        ShowCommandExecutor, ReconnectableSource {
    private static final Logger logger = LogManager.getLogger(OracleReaderProcess.class);
    /**
     * Set by close and cleared at the end of init; while true, receiveImpl drops incoming events
     * instead of forwarding them.
     */
    private boolean isCloseCalled;

    protected OracleReaderIntf oraProcess;
    protected OracleConnection oraCon = null;

    @Override
    public void init(Map<String, Object> properties, Map<String, Object> parserProperties, 
            UUID uuid, String distributionID , SourcePosition restartPosition , 
            boolean sendPositions, Flow flow) throws Exception {
        if(null != flow) {
            // Exposes the top-level flow's name to the delegate and to postInitValidation under
            // "appName".
            properties.put("appName", flow.getTopLevelFlow().getFlowMeta().getName());
        }
        
        // On a reconnect this whole block is skipped: the delegate from the earlier init is kept,
        // no connection is opened and no database probing is repeated.
        if (!super.isReconnecting()) {
        	// TreeMap merge in which parserProperties are put last, so a key present in both maps
        	// takes the parser value.
        	Map<String, Object> tmpProp = new TreeMap<String, Object> ();
        	tmpProp.putAll(properties);
        	tmpProp.putAll(parserProperties);
        	Property prop = new Property(tmpProp);        	
        	oraProcess = createProcess(prop);
        	super.init(properties, parserProperties, uuid, distributionID, 
        			restartPosition, sendPositions, flow);
        	// The merge is repeated after super.init so that entries present in the maps at that
        	// point also reach the Property that the connection and validation read.
        	tmpProp.putAll(properties);
        	tmpProp.putAll(parserProperties);
        	prop.getMap().putAll(tmpProp);
        	// Created outside the try, so if opening fails nothing is disconnected and the
        	// exception (wrapped as ConnectionException for connection failures) leaves init.
        	oraCon = createConnection(prop);
        	try {

        	// Container keys are added only for a container database; for a non-CDB instance
        	// parserProperties gets no SupportPDB, DefaultContainer or DefaultContainerId entries.
        	if (isCdbDatabase(oraCon.getConnection())) {
        		String defaultContainer = getUserEnvValue(oraCon, "CON_NAME");
        		String defaultContainerId = getUserEnvValue(oraCon, "CON_ID");

        		/* add properties to the map */
        		parserProperties.put("SupportPDB", true);
        		parserProperties.put("DefaultContainer", defaultContainer);
        		parserProperties.put("DefaultContainerId", defaultContainerId);
        	}

        	String defaultSChema = getUserEnvValue(oraCon, "CURRENT_SCHEMA");
        	parserProperties.put("DefaultSchema", defaultSChema);

        	/* duplicate the map locally */
        	Map<String, Object> localCopyOfProperty = MapFactory.makeCaseInsensitiveMap(); 
        	localCopyOfProperty.putAll(parserProperties);

        	// postInitValidation runs with the session open and exposed as "Connection"; it is
        	// disconnected after validation returns or after any step here fails.
        	properties.put("adapterName", this.getClass().getSimpleName());
        	/* Perform additional init sequence */
        	properties.put("Connection", oraCon);
        	// Receives parserProperties already holding DefaultSchema and any container keys,
        	// while "Connection" in properties points at the still-open session.
        	postInitValidation(prop, parserProperties);
        	} finally {
        		oraCon.disconnect();
        	}
        }
        // Runs on both first init and reconnect, before the delegate is initialised with the maps
        // enriched above.
        super.postInit();
        oraProcess.init(properties, parserProperties, uuid, distributionID, restartPosition, sendPositions, flow);
    	isCloseCalled = false;
    }
    
    protected abstract OracleReaderIntf createProcess(Property prop);
    /*
     * This initializer runs after super.init()
     * */
    protected abstract void postInitValidation(Property prop, Map<String, Object> parserProperties) throws SQLException;
    
    /**
     * Separates connection failures, rethrown as ConnectionException, from any other construction
     * error, which is rethrown unchanged.
     */
    protected OracleConnection createConnection(Property prop) throws Exception {
        try {
            return new OracleConnection(prop);
        } catch (Exception e) {
            if (OracleConnection.isConnectionFailure(e)) {
                throw new ConnectionException(e);
            }
            throw e;
        }    
    }
    
    /**
     * Two-step check: first looks for a column named cdb (any case) in v$database's result
     * metadata, then reads the first row's value only if that column exists. Example: column
     * present with value "NO" returns false; column absent returns false without reading a row.
     * Any SQLException, including an empty result set, is logged at debug and replaced by a
     * privileges message, so the original cause is not passed on.
     */
    public static boolean isCdbDatabase(Connection oracleConnection) throws SQLException {
        boolean isCDB = false;
        if (logger.isDebugEnabled()) {
            logger.debug("Checking for CDB/PDB instance");
        }
        String query = "select * from v$database";
        try (Statement stmt = oracleConnection.createStatement();
                ResultSet rs = stmt.executeQuery(query);) {
            ResultSetMetaData rsMeta = rs.getMetaData();
            for (int itr = 0; itr < rsMeta.getColumnCount(); itr++) {
                // check whether v$database has a CDB column
                if (rsMeta.getColumnName(itr + 1).equalsIgnoreCase("cdb")) { 
                    isCDB = true;
                    break;
                }
            }

            if (isCDB) {
                rs.next();
                String isEnabled = rs.getString("cdb");
                isCDB = isEnabled.equalsIgnoreCase("YES");
            }

        } catch (SQLException e) {
            logger.debug(e.getMessage());
            throw new SQLException("User does not have privileges to query system tables");
        }
        return isCDB;
    }

    /**
     * Returns the last row's value if the query yields several, or null when it yields none.
     */
    public static String getDefaultContainer(final Connection oraConn) throws SQLException {
        String container = null;
        String query = "SELECT SYS_CONTEXT('USERENV', 'CON_NAME') FROM dual";
        try (Statement stmt = oraConn.createStatement();
                ResultSet rs = stmt.executeQuery(query);) {
            while (rs.next()) {
                container = rs.getString(1);
            }
        }

        return container;
    }

    public static String getDefaultSchema(final Connection oraCon) throws SQLException {
        String schema = null;
        String query = "select sys_context( 'userenv', 'current_schema' ) from dual";
        try (Statement stmt = oraCon.createStatement();
                ResultSet rs = stmt.executeQuery(query);) {
            while (rs.next()) {
                schema = rs.getString(1);
            }
        }

        return schema;
    }

    /**
     * The variable name is placed into the SQL text as given; in this class it is only called with
     * the fixed names CON_NAME, CON_ID and CURRENT_SCHEMA. Returns null when no row comes back.
     */
    private String getUserEnvValue(final OracleConnection oraConn, final String variable)
            throws SQLException {
        String value = null;
        String query = "SELECT SYS_CONTEXT('USERENV', '" + variable + "') FROM dual";
        try (Statement  stmt = oraConn.getConnection().createStatement();
                ResultSet rs = stmt.executeQuery(query);) {
            while (rs.next()) {
                value = rs.getString(1);
            }
        }

        return value;
    }

    /*****************************************************************************************************
     *
     * All Other API's
     *
     *****************************************************************************************************/		

    @Override
    protected void checkMarkerTableExists(Set<String> markerTables) throws Exception {
        if(null != oraProcess) {
            oraProcess.checkMarkerTableExists(markerTables);
        }
    }

	/**
	 * Events arriving after close has started are dropped silently rather than passed to a
	 * delegate that may be shutting down.
	 */
	public void receiveImpl(int channel, Event event) throws Exception {
        if (!isCloseCalled) {
            oraProcess.receiveImpl(channel, event);
        }
    }

    @Override
	public synchronized void close() throws Exception {
    	// Set before the delegate is closed so concurrent receiveImpl calls stop forwarding as
    	// early as possible.
    	isCloseCalled = true;
    	if(null != oraProcess) {
    		oraProcess.close();
    	}
    	super.close();
    }

    @Override
    public void publishMonitorEvents(MonitorEventsCollection events) {
        if(null != oraProcess) {
            oraProcess.publishMonitorEvents(events);
        }
        super.publishMonitorEvents(events);
    }

    @Override
    public String getMetadataKey() {
    	// Unlike most forwarders here, this and the next three have no null check, so they require
    	// init or onDrop to have created the delegate first.
    	return oraProcess.getMetadataKey();
    }

    @Override
    public Map<String, TypeDefOrName> getMetadata() throws Exception {
    	return oraProcess.getMetadata();
    }

    public ComponentCheckpoint getCheckpoint () {
        return oraProcess.getCheckpoint();
    }

    public boolean approveQuiesce() throws DisapproveQuiesceException {
        return oraProcess.approveQuiesce();
    }

    public Object executeShowCommand(ShowCommandExecutor.CommandType command, Map<String, Object> params) {
        if(null != oraProcess) {
            return oraProcess.executeShowCommand(command, params);   
        }
        // Null when no delegate exists yet.
        return null;
    }


    protected abstract String getConnectionURLPrefix();

	public int getRetryInterval() {
        if(null != oraProcess) {
            return oraProcess.getRetryInterval();
        }
        // Zero retry interval and zero max retries are returned while no delegate exists.
        return 0;
    }

	public void checkForReconnect() throws Exception {
        if(null != oraProcess) {
            oraProcess.checkForReconnect();
        }
    }

	public int getMaxRetry() {
        if(null != oraProcess) {
            return oraProcess.getMaxRetry();
        }
        return 0;
    }

	public void cleanup() throws Exception {
    	if(null != oraProcess) {
            oraProcess.cleanup();
        }
    }

	public void sendConnFailureNotification() {
        // Both notifications identify the source by the sourceUUID inherited from the parent
        // class.
        AdapterNotifierIntf.sendNotification(NotificationType.CONNENCTION_FAILURE, sourceUUID);
    }

	public void sendReconectNotification() {
        AdapterNotifierIntf.sendNotification(NotificationType.CONNECTION_RETRY_SUCCESS, sourceUUID);
    }


    @Override
	public synchronized void onUndeploy() throws Exception {
        if(null != oraProcess) {
            oraProcess.onUndeploy();
        }
        super.onUndeploy();
    }

    @Override
    public void onDrop(MetaInfo.MetaObject sourceMetaObject, boolean replace) throws Exception {
        // On a plain drop (not a replace) a fresh delegate is built from the stored source
        // definition, merged with parser properties winning, so the drop is handled even if this
        // instance was never initialised; any existing delegate is replaced.
        if(!replace) {
            MetaInfo.Source sourceInfo = (MetaInfo.Source) sourceMetaObject;
            Map<String, Object> tmpProp = new TreeMap<String, Object> ();
            tmpProp.putAll(sourceInfo.properties);
            tmpProp.putAll(sourceInfo.parserProperties);
            Property prop = new Property(tmpProp);
            oraProcess = createProcess(prop);
        }
        if(null != oraProcess) {
            oraProcess.onDrop(sourceMetaObject, replace);
        }
        super.onDrop(sourceMetaObject, replace);
    }

    public boolean isReconnectable() {
        if(null != oraProcess) {
            return oraProcess.isReconnectable();
        }
        // Reports not reconnectable until a delegate exists.
        return false;
    }           

    public static BirthTimestampType supportsBirthTimestamp() {
		// Timestamps for events are taken from commit time.
		return BirthTimestampType.Commit;
	}
}
