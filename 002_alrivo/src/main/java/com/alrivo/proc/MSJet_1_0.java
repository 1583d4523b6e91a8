/*
 * Reads SQL Server change data through a stack of layers and emits each change as an event with a
 * restartable position. init merges source and parser properties into one case-insensitive map and
 * checks for a second running instance. It then initialises a transaction-log manager, replaces
 * the table list with the resolved names and builds the layer stack, which receiveImpl pulls one
 * record from per call. The stack reports failures back through update, which maps them before
 * passing them to the superclass. approveQuiesce drains records until a marker arrives, and
 * cleanup, which close wraps, releases the stack, the JDBC connection and the manager.
 */
package com.alrivo.proc;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.taldadex.Identifier.IdentifierMetadata;
import com.taldadex.Identifier.TableIdentifier;
import com.taldadex.NotifierUtility.AdapterNotification.AdapterNotifierIntf;
import com.taldadex.NotifierUtility.AdapterNotification.NotificationType;
import com.taldadex.ddl.lib.TypeEvolutionManager;
import com.taldadex.ddl.lib.TypeEvolutionManagerBuilder;
import com.taldadex.ddl.lib.dto.TypeInfo;
import com.taldadex.ddl.lib.interfaces.InitialSnapshotProvider;
import com.taldadex.ddl.lib.interfaces.SourceTypeInformationProvider;
import com.taldadex.ddl.lib.interfaces.defaultimpl.DefaultCDCSourceTypeInformationProviderImpl;
import com.taldadex.ddl.lib.util.IdentifiersUtil;
import com.taldadex.io.source.commons.exception.exceptions.LayerException;
import com.taldadex.metakeyprovider.AdapterName;
import com.taldadex.metakeyprovider.MetaKeyProvider;
import com.alrivo.anno.AdapterType;
import com.alrivo.anno.PropertyTemplate;
import com.alrivo.anno.PropertyTemplateProperty;
import com.alrivo.appmanager.DisapproveQuiesceException;
import com.alrivo.cdcProcess.CDCProcess;
import com.alrivo.cdcProcess.CDCRecord;
import com.alrivo.cdcProcess.Layer;
import com.alrivo.cdcProcess.TxnCacheType;
import com.alrivo.cdcProcess.layer.compressionlayer.CompressLayer;
import com.alrivo.cdcProcess.layer.eventgenerator.EventGenLayer;
import com.alrivo.cdcProcess.layer.metaprovider.MetacacheProvider;
import com.alrivo.cdcProcess.layer.txncache.Metrics;
import com.alrivo.cdcProcess.layer.txncache.TxnCache;
import com.alrivo.common.exc.ConnectionException;
import com.alrivo.errorhandling.transitioner.ExceptionTransitionerIntf;
import com.alrivo.event.Event;
import com.alrivo.intf.ReconnectableSource;
import com.alrivo.intf.SourceMetadataProvider;
import com.alrivo.intf.TableDefProvider;
import com.alrivo.metaRepository.MetaDataRepositoryException;
import com.alrivo.metaRepository.MetadataRepository;
import com.alrivo.pool.DBResourcePool;
import com.alrivo.pool.JDBCUtil;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.recovery.ComponentCheckpoint;
import com.alrivo.recovery.ImmutableStemma;
import com.alrivo.recovery.MSJetSourcePosition;
import com.alrivo.recovery.SourcePosition;
import com.alrivo.runtime.ShowCommandExecutor;
import com.alrivo.runtime.compiler.TypeDefOrName;
import com.alrivo.runtime.components.Flow;
import com.alrivo.runtime.lee.BirthTimestampType;
import com.alrivo.runtime.meta.MetaInfo;
import com.alrivo.runtime.monitor.MonitorEventsCollection;
import com.alrivo.security.Password;
import com.alrivo.security.PasswordFactory;
import com.alrivo.security.PasswordFactoryGetter;
import com.alrivo.security.WASecurityManager;
import com.alrivo.source.cdc.common.Session;
import com.alrivo.source.errorHandling.Error;
import com.alrivo.source.errorHandling.MSSqlException;
import com.alrivo.source.errorHandling.MSSqlExternalException;
import com.alrivo.source.lib.constant.CDCConstant;
import com.alrivo.source.lib.enums.SourceCDDLAction;
import com.alrivo.source.lib.exc.TransactionManagerException;
import com.alrivo.source.lib.meta.MSSqlColumn;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.source.lib.type.dtenum;
import com.alrivo.source.mssqlExceptionTransitioner.MSSqlExceptionTransitioner;
import com.alrivo.source.mssqlcommon.MSSqlConnection;
import com.alrivo.source.mssqlcommon.MSSqlTables;
import com.alrivo.source.mssqlcommon.UtilityValidateParams;
import com.alrivo.source.mssqlreader.translogsupport.cddllayer.CDdlLayer;
import com.alrivo.source.mssqlreader.translogsupport.cddllayer.IgnoreCDdlLayer;
import com.alrivo.source.mssqlreader.translogsupport.loblayer.LobLayer;
import com.alrivo.source.mssqlreader.translogsupport.manager.MSSqlTransactionLogManager;
import com.alrivo.source.mssqlreader.translogsupport.metalayer.MSSqlMetacacheProvider;
import com.alrivo.source.mssqlreader.translogsupport.metalayer.MSSqlMetadataLayer;
import com.alrivo.source.mssqlreader.translogsupport.metalayer.StaticLoadingMSSqlMetadataLayer;
import com.alrivo.source.mssqlreader.translogsupport.mssqlbaselayer.MSSqlLayer;
import com.alrivo.source.mssqlreader.translogsupport.pkupdatelayer.PkUpdateLayer;
import com.alrivo.source.mssqlreader.translogsupport.quiesce.QuiesceHandler;
import com.alrivo.source.mssqlreader.translogsupport.reorganiserecordlayer.ReOrganiseRecordLayer;
import com.alrivo.source.mssqlreader.translogsupport.tnxlayer.MssqlTxnCacheLayer;
import com.alrivo.source.mssqlreader.translogsupport.tnxlayer.UncommitedTxnLayer;
import com.alrivo.utility.ColumnInfo;
import com.alrivo.utility.DBMetaDataUtility;
import com.alrivo.uuid.UUID;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;

/**
 * Declares the configurable properties with their defaults; init and createStack read several back
 * by name (CommittedTransactions, Compression, CDDLCapture, CDDLAction), so a rename here needs
 * the matching lookup changed.
 */
@PropertyTemplate(name = "MSJet", type = AdapterType.source, properties = {
		@PropertyTemplateProperty(name = "Username", type = String.class, required = false, defaultValue = ""),
		@PropertyTemplateProperty(name = "Password", type = Password.class, required = false, defaultValue = ""),
		@PropertyTemplateProperty(name = "DatabaseName", type = String.class, required = true, defaultValue = ""),
		@PropertyTemplateProperty(name = "ConnectionURL", type = String.class, required = true, defaultValue = ""),
		@PropertyTemplateProperty(name = "connectionRetryPolicy", type = String.class, required = false, defaultValue = "timeOut=30, retryInterval=30, maxRetries=3"),
		@PropertyTemplateProperty(name = "Tables", type = String.class, required = true, defaultValue = ""),
		@PropertyTemplateProperty(name = "ExcludedTables", type = String.class, required = false, defaultValue = ""),
		@PropertyTemplateProperty(name = "Compression", type = Boolean.class, required = false, defaultValue = "false"),
		@PropertyTemplateProperty(name = "StartPosition", type = String.class, required = false, defaultValue = "NOW"),
		@PropertyTemplateProperty(name = "SendBeforeImage", type = Boolean.class, required = false, defaultValue = "true"),
		@PropertyTemplateProperty(name = "BiDirectionalMarkerTable", type = String.class, required = false, defaultValue = ""),
		@PropertyTemplateProperty(name = "FilterTransactionBoundaries", type = Boolean.class, required = false, defaultValue = "true"),
		@PropertyTemplateProperty(name = "QuiesceMarkerTable", type = String.class, required = false, defaultValue = "QUIESCEMARKER"),
		@PropertyTemplateProperty(name = "TransactionBufferType", type = TxnCacheType.class, required = false, defaultValue = "Disk"),
		@PropertyTemplateProperty(name = "TransactionBufferSpilloverSize", type = String.class, required = false, defaultValue = "1MB"),
		@PropertyTemplateProperty(name = "CommittedTransactions", type = Boolean.class, required = false, defaultValue = "true"),
		@PropertyTemplateProperty(name = "IntegratedSecurity", type = Boolean.class, required = false, defaultValue = "false"),
		@PropertyTemplateProperty(name = "CDDLCapture", type = Boolean.class, required = false, defaultValue = "false"),
		@PropertyTemplateProperty(name = "CDDLAction", type = SourceCDDLAction.class, required = false, defaultValue = "Process") }, inputType = WAEvent.class)
public class MSJet_1_0 extends CDCProcess implements SourceMetadataProvider, TableDefProvider, Observer,
		ShowCommandExecutor, ReconnectableSource, InitialSnapshotProvider {

	private static final Logger logger = LogManager.getLogger(MSJet_1_0.class);
	// Comes from UtilityValidateParams.initialiseParams in init; its property map is merged both
	// ways with mssqlProperties around the log manager's init, and createStack opens its
	// connection from it.
	Session cdcSession = null;
	boolean sendPositions;
	// Table type definitions taken by reference from the metadata provider at the end of
	// createStack and returned by getMetadata; stays null until init has built the stack.
	Map<String, TypeDefOrName> returnval;
	// Case-insensitive copy of source and parser properties plus runtime entries; getNewConnection
	// reads credentials and URL from it, so init must have run before checkMarkerTableExists.
	Map<String, Object> localCopyOfProperty = null;
	int timeOut = 30;
	long waitBeforeThreadsTerminated = 900;
	// Set by cleanup; once true, receiveImpl stops pulling and update only logs instead of
	// notifying. init resets it to false.
	boolean isCloseCalled = false;
	// Outermost layer returned by createStack, which is the transaction layer; receiveImpl pulls
	// from it and cleanup closes it.
	Layer layer = null;
	QuiesceHandler quiesceHandler = null;
	Metrics metrics = null;
	MSSqlTransactionLogManager mgr = null;
	UUID uuid;
	String distributionIDLocal;
	// Position of the last record that carried one; getCheckpoint reports it and it stays null
	// until the first positioned record arrives.
	ImmutableStemma currentPosition;
	SourcePosition restartPosition = null;
	String componentName = null;
	// Re-read from CommittedTransactions at the end of init; approveQuiesce refuses outright when
	// it is false.
	boolean committedTxn = true;

	// Set once approveQuiesce() starts draining records while waiting for the marker
	boolean inQueisceLoop = false;
	Flow flow = null;
	Property mssqlProperties;

	private TypeEvolutionManager typeEvolutionManager = null;
	private String appName = null;
	boolean captureCDDL = false;

	UtilityValidateParams utility = null;
	// Shared by every instance in the process: init increments it and cleanup decrements it, and
	// init fails whenever the count passes one.
	static int refCount = 0;
	IdentifierMetadata metadata = null;

	private static final int RECEIVE_IMPL_SLEEP_INTERVAL = 100;

	// Builds the merged property map, then the reader and its layer stack, and stores the values
	// later methods need. uuid and flow are stored before the reader is initialised because
	// setSessionName, txnCacheFolder and checkCaptureCDDLAndSetAttributes read them from the
	// fields.
	@Override
	public void init(Map<String, Object> properties, Map<String, Object> parserProperties, UUID uuid,
			String distributionID, SourcePosition restartPosition, boolean sendPositions, Flow flow) throws Exception {
		try {
			logger.warn("MSJet initialization started. DistributionID: " + distributionID);
			// Counted before the check below, so with one source already running this call makes
			// the count 2 and the check throws.
			refCount++;
			logger.warn("Starting with properties:" + properties);
			isCloseCalled = false;
			super.init(properties, parserProperties, uuid, distributionID, restartPosition, sendPositions, flow);
			super.setOwnerFlow(flow);

			if (refCount > 1) {
				String errorString = " Number of active MSJet sources on the same Agent/Platform: " + refCount;
				MSSqlException mssqlException = new MSSqlExternalException(
						Error.RUNNING_MULTIPLE_SQLSERVER, errorString);
				logger.fatal("Fatal exception occured while reading from MSJet. " + mssqlException.getMessage(),
						mssqlException);
				throw mssqlException;
			}

			this.sendPositions = sendPositions;
			this.uuid = uuid;
			this.restartPosition = restartPosition;
			this.flow = flow;
			layer = null;
			mgr = null;

			// Looks the component up through the inherited sourceUUID field, not the uuid
			// argument.
			if (uuid != null) {
				componentName = MetadataRepository.getINSTANCE()
						.getMetaObjectByUUID(sourceUUID, WASecurityManager.get().getTOKEN()).getFullName();
			}

			// A case-insensitive map so a key such as password matches Password; the stored
			// password object is replaced by its plain string before the copy below.
			Map<String, Object> localProp1 = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
			localProp1.putAll(properties);
			String password = getPassword(localProp1);
			if (password != null) {
				localProp1.put("Password", password);
			}

			// Parser properties are added after source properties, so on a key clash the parser
			// value wins; the runtime entries that follow override both.
			localCopyOfProperty = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
			localCopyOfProperty.putAll(localProp1);
			localCopyOfProperty.putAll(parserProperties);
			localCopyOfProperty.put("sourceProcess", this);
			localCopyOfProperty.put(Property.SOURCE_UUID, uuid);
			localCopyOfProperty.put("distribution", distributionID);
			localCopyOfProperty.put("RestartPosition", restartPosition);
			// Stored as false in the map, then set true in the Property's map right after it is
			// built.
			localCopyOfProperty.put("MSSqlLayered", false);
			localCopyOfProperty.put("SendPosition", sendPositions);
			localCopyOfProperty.put("AutoDisableTableCDC", false);

			mssqlProperties = new Property(localCopyOfProperty);
			setSessionName(mssqlProperties);
			mssqlProperties.getMap().put("MSSqlLayered", true);

			UtilityValidateParams utility = new UtilityValidateParams();
			cdcSession = utility.initialiseParams(mssqlProperties, localCopyOfProperty);
			// Defaults to 30 when QueryTimeout is absent; a non-numeric value throws
			// NumberFormatException out of init.
			timeOut = Integer.parseInt(mssqlProperties.getString("QueryTimeout", "30"));

			// Sets up metrics, the quiesce handler, the log manager, the resolved table list and
			// the layer stack, in that order.
			initialiseMssqlReader(mssqlProperties);

			// Copies back what reader setup added to the Property map (connection, metrics,
			// resolved Tables) so later lookups on localCopyOfProperty see them.
			localCopyOfProperty.putAll(mssqlProperties.getMap());
			postInit();

			waitBeforeThreadsTerminated = mssqlProperties.getLong("_h_WaitBeforeThreadsTerminated", 900L);
			distributionIDLocal = mssqlProperties.getString("distribution", null);
			committedTxn = mssqlProperties.getBoolean("CommittedTransactions", CDCConstant.DEFAULT_COMMITED_TXN);
		} catch (Exception e) {
			// Any failure whose message contains External Exception is rethrown as
			// MSSqlExternalException with FAILED_EXECUTION; other exceptions propagate unchanged.
			// close and update apply the same mapping.
			if (e.getMessage() != null && e.getMessage().trim().contains("External Exception")) {
				throw new MSSqlExternalException(Error.FAILED_EXECUTION, e.getMessage());
			}
			throw e;
		}
	}
	
	// Called by createStack before the layers are built. When CDDLCapture is true it builds a
	// TypeEvolutionManager and puts it and this source into the property map under
	// TypeEvolutionManager and MSJet. When it is false nothing is stored and typeEvolutionManager
	// stays null.
	private void checkCaptureCDDLAndSetAttributes(Property mssqlProperties) throws MetaDataRepositoryException, Exception{
		  /**
		   * Check capture CDDL and initialize TypeEvolutionManager.
		   **/
		  captureCDDL = mssqlProperties.getBoolean("CDDLCapture", false);
		  if(captureCDDL){
			  // CDDLAction may arrive as the enum itself or as its name in a string; getDDLAction
			  // accepts both.
			  SourceCDDLAction cddlCaptureAction = getDDLAction(mssqlProperties.getObject("CDDLAction",SourceCDDLAction.Process));
			  if(flow != null){
			   // appName comes from the top-level flow and stays null when no flow was given.
			   appName = ((Flow)(flow.getTopLevelFlow())).getFlowMeta().getName();
			  }
			  SourceTypeInformationProvider sourceInfoprovider = new DefaultCDCSourceTypeInformationProviderImpl(
			    appName, uuid, "sqlserver", new MSSqlColumn(),dtenum.asString);
			  // Both options default to empty strings and are handed unchanged to the manager
			  // builder.
			  String ddlToSkip = mssqlProperties.getString("_h_DDLFilterList", "");
			  String findAndReplaceDDL = mssqlProperties.getString("_h_CDDLFindAndReplace", "");
			  typeEvolutionManager = new TypeEvolutionManagerBuilder(sourceInfoprovider, cddlCaptureAction)
			    .withFilterDDLOption(ddlToSkip)
			    .withFindAndReplaceOption(findAndReplaceDDL).build();
			  mssqlProperties.getMap().put("TypeEvolutionManager",typeEvolutionManager);
			  mssqlProperties.getMap().put("MSJet", this);
		  }
	}
	
	// The cast succeeds when a SourceCDDLAction is passed; a String fails it and is resolved with
	// valueOf, which throws IllegalArgumentException for a name that is not a constant.
	private SourceCDDLAction getDDLAction(Object action){
		  SourceCDDLAction cDDLAction;
		  try{
		   cDDLAction = (SourceCDDLAction)action;
		  }catch(Exception e){
		   cDDLAction = SourceCDDLAction.valueOf((String)action);
		  }
		  return cDDLAction;
	}
	
	// Runs at the end of createStack only with CDDL capture on. It asks the TypeEvolutionManager
	// for the stored type info of every listed table as of EraPosition and loads the result into
	// the metadata cache. Mssql_Metadata and MSSqlMetacacheProvider must already be in the
	// property map by then.
	private void initialzeEraTable(Property mssqlProperties)  throws MetaDataRepositoryException, Exception{
	  logger.warn("Initializing CDDL ERA Table");
	  String pos = mssqlProperties.getString("EraPosition", "00000000:00000000:0000");
	  // EraPosition serves as both positions of the source position, with 0 as the third argument.
	  SourcePosition sourcePosition = new MSJetSourcePosition(pos, pos,String.valueOf(0));

	  String tables = mssqlProperties.getString("Tables", "");

	  // Tables holds the resolved list from fillTableList; blank pieces are dropped after
	  // trimming, so "dbo.A; ;dbo.B;" gives [dbo.A, dbo.B].
	  String[] trimmedTables = tables.split(";");

	  List<String> fullyQualifiedTableNames = new ArrayList<>();

	  for (int itr = 1; itr <= trimmedTables.length; itr++) {
	   String tablename = trimmedTables[itr - 1].trim();
	   if (!tablename.isEmpty()) {
	    fullyQualifiedTableNames.add(tablename);
	   }
	  }
	  metadata = (IdentifierMetadata)mssqlProperties.getObject("Mssql_Metadata", null);
	  
	  MSSqlMetacacheProvider cacheProvider = (MSSqlMetacacheProvider) mssqlProperties.getObject("MSSqlMetacacheProvider", null);

	  // Names are turned into table identifiers using the metadata object; this class's
	  // getTypeInfoForTable and updateLocalCacheWithTypeInfoFromERATable both expect the payload
	  // to be an MSSqlMetacacheProvider, which is the cacheProvider passed here.
	  Map<TableIdentifier, TypeInfo> exisitingTypeDetails = 
	            typeEvolutionManager.getTablesTypeInfo(IdentifiersUtil.convertFQNToTableIdentifiers(fullyQualifiedTableNames,metadata), sourcePosition, this, cacheProvider);

	  updateLocalCacheWithTypeInfoFromERATable(exisitingTypeDetails, cacheProvider);

	 }

	// Builds SessionName as namespace, underscore and source name, so namespace ns1 and source
	// src1 give ns1_src1. It relies on init having stored uuid, and the cast assumes the object
	// found is a source.
	private void setSessionName(Property mssqlProperties) throws MetaDataRepositoryException {
		String sessionName = "";
		MetaInfo.Source sourceInfo = (MetaInfo.Source) MetadataRepository.getINSTANCE().getMetaObjectByUUID(uuid,
				WASecurityManager.get().getTOKEN());
		String srcName = sourceInfo.name;
		String nameSpace = sourceInfo.nsName;
		sessionName = nameSpace + "_" + srcName;
		mssqlProperties.getMap().put("SessionName", sessionName);
		logger.warn("Session Name: " + sessionName);
	}

	// Gives namespace_flowname_sourcename when a flow is present, for example ns1_app1_src1, and
	// an empty string otherwise.
	private String txnCacheFolder(UUID uuid) throws MetaDataRepositoryException {
		String folderName = "";
		if (flow != null) {
			MetaInfo.Source metaObject = (MetaInfo.Source) MetadataRepository.getINSTANCE().getMetaObjectByUUID(uuid,
					WASecurityManager.get().getTOKEN());
			folderName = flow.flowInfo.getNsName() + "_" + flow.flowInfo.getName() + "_" + metaObject.getName();
		}
		return folderName;
	}

	// Returns null when there is no Password entry; otherwise the password factory turns the
	// stored object into plain text. Used by init and getTableDefinitions.
	public String getPassword(Map<String, Object> localProp1) throws Exception {
		String password = null;
		if (localProp1.get("Password") != null) {
			Object obj = localProp1.get("Password");
			PasswordFactory passwordFactory = PasswordFactoryGetter.getPasswordFactory();
			password = passwordFactory.getPasswordObject().extractPassword(obj);
		}
		return password;

	}

	@Override
	public boolean isReconnectable() {
		return true;
	}

	@Override
	public int getRetryInterval() {
		// Falls back to 30 when retryInterval is not in the map; mssqlProperties must be set by
		// init, otherwise this throws NullPointerException.
		return Integer.parseInt(mssqlProperties.getString("retryInterval", "30"));
	}

	@Override
	public int getMaxRetry() {
		// Falls back to 3 when maxRetries is not in the map, under the same precondition as
		// getRetryInterval.
		return Integer.parseInt(mssqlProperties.getString("maxRetries", "3"));
	}

	@Override
	public void checkForReconnect() throws Exception {

	}

	// Order matters: metrics, the cache folder and the session go into the map before the quiesce
	// handler and manager are built from it. The manager must be initialised before fillTableList
	// reads its table list, and createStack needs the resolved list.
	public void initialiseMssqlReader(Property mssqlProperties) throws Exception {
		try {
			metrics = new Metrics(logger.getName());
			mssqlProperties.getMap().put("Metrics", metrics);
			mssqlProperties.getMap().put(TxnCache.FOLDER_NAME, txnCacheFolder(uuid));
			mssqlProperties.getMap().put("sessionObject", cdcSession);

			// Add Support for Quiesce Feature.
			quiesceHandler = new QuiesceHandler(mssqlProperties);

			mgr = new MSSqlTransactionLogManager();

			// The session gets every property before mgr.init, and whatever the manager adds to
			// the session is copied back so the layers see it.
			cdcSession.getPropertyMap().putAll(mssqlProperties.getMap());
			mgr.init(cdcSession);
			mssqlProperties.getMap().putAll(cdcSession.getPropertyMap());

			fillTableList(mssqlProperties);

			layer = createStack(mssqlProperties);
		} catch (TransactionManagerException e) {
			logger.error("Error initializing MSJet Transaction Manager", e);
			throw e;
		}
	}

	// Replaces Tables with the names the manager resolved and keeps the configured value under
	// TablesWildcard. For example, a configured value that resolves to dbo.A and dbo.B becomes
	// "dbo.A;dbo.B;", with a trailing semicolon; when nothing resolves, Tables becomes an empty
	// string.
	private void fillTableList(Property mssqlProperties) throws TransactionManagerException {
		logger.warn("Tables before: " + mssqlProperties.propMap.get("Tables").toString());
		MSSqlTables tables = mgr.getTables();
		// Restarts the manager's iteration so every table is read; getTableName returns null after
		// the last one.
		tables.resetIterator();
		String tableName;
		StringBuilder tableListTemp = new StringBuilder();
		while ((tableName = tables.getTableName()) != null) {
			tableListTemp.append(tableName + ";");
		}

		mssqlProperties.propMap.put("TablesWildcard", mssqlProperties.getString("Tables", ""));
		mssqlProperties.propMap.put("Tables", tableListTemp.toString());

		logger.warn("Tables after: " + mssqlProperties.propMap.get("Tables").toString());
		logger.warn("Tables wildcard: " + mssqlProperties.propMap.get("TablesWildcard").toString());
	}

	// Opens the connection and builds the layer stack from the innermost layer outward, each
	// constructor wrapping the previous layer. The resulting transaction layer is registered with
	// this source and initialised before the type map is read from the MetaProvider entry.
	private Layer createStack(Property mssqlProperties) throws Exception {
		Layer layer = null;
		MSSqlConnection connection = null;
		try {
			connection = new MSSqlConnection(cdcSession, mssqlProperties);
		} catch (Exception e) {
			// A connection-type failure is rewrapped as ConnectionException; any other exception
			// is rethrown unchanged.
			if (isConnectionFailure(e)) {
				logger.warn("Got ConnectionException: " + e.getMessage(), e);
				e = new ConnectionException(e);
			}
			throw e;
		}
		// The raw JDBC connection is kept in the map so cleanup can close it.
		mssqlProperties.getMap().put("Connection", connection.getConnection());
		mssqlProperties.getMap().put("ComponentUUID", this.uuid);
		boolean commitedTxn = mssqlProperties.getBoolean("CommittedTransactions", CDCConstant.DEFAULT_COMMITED_TXN);

		///Check capture CDDL and init TypeEvolutionManager
		checkCaptureCDDLAndSetAttributes(mssqlProperties);
		
		// Base reader first, then LOB handling, then either CDDL decoding or CDDL ignoring, each
		// new layer wrapping the one before.
		layer = new MSSqlLayer();
		layer = new LobLayer(layer); // Get all the LOB for a TXN.

		Layer metaLayer;
		//With CDDL capture, decode CDDL events and load metadata through the static metadata layer
		if(captureCDDL){
			layer = new CDdlLayer(layer); //layer to decode CDDL events.
			// The metadata layer is kept in its own variable so compression can wrap it before the
			// remaining layers go on top.
			metaLayer = new StaticLoadingMSSqlMetadataLayer(layer);
		}else{
			layer = new IgnoreCDdlLayer(layer);   //Ignore CDDL events
			metaLayer = new MSSqlMetadataLayer(layer);
		}

		// Wrap with the compression layer when compression is enabled
		if (mssqlProperties.getBoolean("Compression", false)) {
			metaLayer = new CompressLayer(metaLayer);
		}

		layer = new ReOrganiseRecordLayer(metaLayer);
		layer = new EventGenLayer(layer);
		layer = new PkUpdateLayer(layer);

		Layer txnLayer;
		// CommittedTransactions picks between the transaction-cache layer and the uncommitted
		// layer; both receive the quiesce handler.
		if (commitedTxn) {
			txnLayer = new MssqlTxnCacheLayer(layer, quiesceHandler);
		} else {
			txnLayer = new UncommitedTxnLayer(layer, quiesceHandler);
		}

		// Registers this source as observer, which is how exceptions raised inside the stack reach
		// update.
		txnLayer.register(this);

		// Leave out every password entry before logging the property map
		Map<String, Object> logMap = new HashMap<String, Object>(mssqlProperties.getMap());
		// Works on a copy so the real map keeps its entries; any key containing password in any
		// letter case is dropped from the logged text.
		logMap.keySet().removeIf(key -> key != null && key.toLowerCase().contains("password"));
		String sessionmsg = logMap.toString();

		if (logger.isInfoEnabled()) {
			logger.info("Property Map: " + sessionmsg);
		}

		// The MetaProvider lookup below runs after this call, so the entry must be in the map by
		// the time init returns.
		txnLayer.init(mssqlProperties);
		// The provider's live map of the table types it created is what getMetadata hands on.
		returnval = ((MetacacheProvider) mssqlProperties.getObject("MetaProvider", null)).getTypeDefMap();
		// The era table is loaded only after the stack is initialised, since it needs the metadata
		// objects from the map.
		if(captureCDDL){
			initialzeEraTable(mssqlProperties);
		}
		return txnLayer;
	}

	@Override
	public ArrayNode getEventMetadataKeys() {
		return MetaKeyProvider.toJson(AdapterName.MSJET);
	}

	// Pulls at most one record per call and does nothing after cleanup or when no record is ready.
	// A record with a position updates currentPosition before its event is sent, so a later
	// checkpoint covers it. A record carrying only a position advances the checkpoint without
	// sending anything, and an event without a position is sent with a null position. Synchronized
	// with close.
	@Override
	public synchronized void receiveImpl(int channel, Event event) throws Exception {
		if (!isCloseCalled) {
			if (layer != null && layer.hasNext()) {
				CDCRecord record = layer.next();
				ImmutableStemma pos = null;
				if (record.eventPosition != null) {
					// The record's position is used as both ends of the stemma.
					pos = ImmutableStemma.from(sourceUUID, distributionIDLocal, record.eventPosition,
							record.eventPosition, "@");
					currentPosition = pos;
					if (logger.isDebugEnabled()) {
						logger.debug("Updating pos to " + record.eventPosition.toString());
					}
				}

				if (record.event != null) {
					if (logger.isDebugEnabled()) {
						logger.debug("Sending record " + record.event.toString());
					}
					send(record.event, 0, pos);
				}
			}
		}
	}

	@Override
	public void update(Observable o, Object arg1) {
		if (arg1 instanceof Exception) {
			if (arg1 instanceof LayerException) {
				arg1 = ((LayerException) arg1).getException();
			}
			try {
				if (!(arg1 instanceof InterruptedException) && isConnectionFailure((Exception) arg1)) {
					logger.warn("Got ConnectionException: " + ((Exception) arg1).getMessage(), (Exception) arg1);
					arg1 = new ConnectionException((Exception) arg1);
				}
				if (((Exception) arg1).getMessage() != null
						&& ((Exception) arg1).getMessage().trim().contains("External Exception")) {
					super.handleExceptionFromReceive(
							new MSSqlExternalException(Error.FAILED_EXECUTION, ((Exception) arg1).getMessage()));
				} else {
					super.handleExceptionFromReceive((Exception) arg1);
				}
			} catch (Exception e) {
				// If handling itself throws, the app is notified only while the source is open and
				// the failure is not an interruption; during shutdown it is just logged.
				if (!isCloseCalled && !(e instanceof InterruptedException)) {
					logger.warn("Got exception notifying to stop the app: ", e);
					super.notifyException(e);
				} else {
					logger.warn("Close is called, shutting down");
				}
			}
		} else {
			logger.warn("Got unsupported object {" + arg1.getClass().toString() + "} not taking action");
		}
	}

	// Joins the SQL state, taken from an SQLRecoverableException or from a RuntimeException's
	// cause of that type, with the message, then looks for fixed codes and phrases anywhere in the
	// text. For example, state 08S01 gives "08S01 <message>" and matches, and a message containing
	// Connection reset matches through Connect.
	private static boolean isConnectionFailure(Exception e) {
		String err = "";
		if (e instanceof RuntimeException) {
			Throwable exp = e.getCause();
			if (exp instanceof SQLRecoverableException) {
				err += ((SQLRecoverableException) exp).getSQLState();
			}
		} else if (e instanceof SQLRecoverableException) {
			err += ((SQLRecoverableException) e).getSQLState();
		}
		logger.debug("In isConnectionException : " + e.getMessage(), e);
		err += " " + e.getMessage();
		if (err.contains("08001") || err.contains("08002") || err.contains("08003") || err.contains("08004")
				|| err.contains("08007") || err.contains("08S01") || err.contains("08s01") || err.contains("S0002")
				|| err.contains("Connect") || err.contains("No more data to read from socket")) {
			return true;
		}
		return false;
	}

	@Override
	public void cleanup() throws Exception {
		refCount--;
		isCloseCalled = true;
		if (logger.isInfoEnabled()) {
			logger.info("closing the MSJet");
		}
		if (layer != null) {
			layer.close();
		}
		if (mssqlProperties != null && mssqlProperties.getMap().get("Connection") != null) {
			Connection connection = (Connection) mssqlProperties.getMap().get("Connection");
			if (connection != null && !connection.isClosed()) {
				connection.close();
			}
		}
		if (mgr != null) {
			mgr.close();
		}
	}

	@Override
	public void sendConnFailureNotification() {
		AdapterNotifierIntf.sendNotification(NotificationType.CONNENCTION_FAILURE, sourceUUID);
	}

	@Override
	public void sendReconectNotification() {
		AdapterNotifierIntf.sendNotification(NotificationType.CONNECTION_RETRY_SUCCESS, sourceUUID);
	}

	// Synchronized like receiveImpl, so cleanup cannot run while a record is being pulled and
	// sent. Failures are mapped the same way as in update.
	@Override
	public synchronized void close() throws Exception {
		try {
			cleanup();
		} catch (Exception e) {
			if (isConnectionFailure(e)) {
				logger.warn("Got ConnectionException: " + e.getMessage(), e);
				e = new ConnectionException(e);
			}
			if (e.getMessage() != null && e.getMessage().trim().contains("External Exception")) {
				throw new MSSqlExternalException(Error.FAILED_EXECUTION, e.getMessage());
			}
			throw e;
		}
	}

	@Override
	public Map<String, TypeDefOrName> getMetadata() {
		return returnval;
	}

	@Override
	public boolean requiresPartitionedSourcePosition() {
		return false;
	}

	@Override
	public ComponentCheckpoint getCheckpoint() {
		// Without a recorded position the checkpoint carries only the time and the source id.
		return currentPosition == null ? new ComponentCheckpoint(System.currentTimeMillis(), sourceUUID)
				: new ComponentCheckpoint(System.currentTimeMillis(), sourceUUID, currentPosition);
	}

	@Override
	public void publishMonitorEvents(MonitorEventsCollection events) {
		// The layer stack publishes its own figures before the superclass adds its events.
		if (layer != null) {
			layer.publishMonitorEvents(events);
		}
		super.publishMonitorEvents(events);
	}

	@Override
	public String getMetadataKey() {
		return "TableName";
	}

	@Override
	public void onUndeploy() throws Exception {
		if (mgr != null) {
			mgr.undeploy();
		}
		super.onUndeploy();
	}

	// Stand-alone driver: it builds a sample property map, initialises the source and attaches a
	// sink that logs each event's first payload element as comma-joined strings. It then calls
	// receive 10000 times and closes. The system properties CDDLCapture, approveQuiesce and
	// OpenTransactions, read with Boolean.getBoolean, switch on CDDL capture, a quiesce request
	// and periodic open-transaction output.
	public static void main(final String[] args) throws Exception {
		final Map<String, Object> props = new HashMap<String, Object>();
		props.put("Username", "sample_user");
		props.put("Password", "<PASSWORD>");
		props.put("DatabaseName", "DemoCDC");
		props.put("ConnectionURL", System.getProperty("ConnectionURL", "203.0.113.10:1433"));
		props.put("connectionRetryPolicy", "timeOut=30, retryInterval=30, maxRetries=3");
		props.put("Tables", "dbo.AllDatatypes;dbo.Employee");
		props.put("ExcludedTables", "");
		props.put("Compression", false);
		props.put("StartPosition", "NOW");
		props.put("SendBeforeImage", true);
		props.put("cdcRoleName", "TALDADEX_READER");
		props.put("AutoDisableTableCDC", false);
		props.put("FilterTransactionBoundaries", true);
		props.put("QueueSize", 50000);
		props.put("SendPosition", false);
		props.put("QuiesceMarkerTable", "QUIESCEMARKER");
		props.put("TransactionBufferType", "Disk");
		props.put("TransactionBufferSpilloverSize", "1MB");
		props.put("CommittedTransactions", "true");
		props.put("_h_WaitBeforeThreadsTerminated", "900");
		props.put("CDDLCapture", Boolean.getBoolean("CDDLCapture"));
		final MSJet_1_0 mssql = new MSJet_1_0();
		mssql.init(props);
		mssql.addEventSink(new AbstractEventSink() {
			@Override
			public void receive(int channel, Event event) throws Exception {
				// Assumes the first payload element is an Object[] of strings; any other shape
				// throws ClassCastException from the sink.
				final int eventLength = ((Object[]) event.getPayload()[0]).length;
				if (logger.isDebugEnabled()) {
					logger.debug("EventLength : " + eventLength);
				}
				final StringBuilder strbuilder = new StringBuilder();
				for (int i = 0; i < eventLength; i++) {
					strbuilder.append(((String) ((Object[]) event.getPayload()[0])[i]) + ',');
				}
				if (logger.isDebugEnabled()) {
					logger.debug(strbuilder.toString());
				}
			}
		});

		if (Boolean.getBoolean("approveQuiesce"))
			System.out.println("approveQuiesce: " + mssql.approveQuiesce());
		for (int i = 0; i < 10000; i++) {
			mssql.receive(0, null);
			// With i % 100 == 0 this prints at i = 0, 100, ... 9900, so 100 times in all.
			if (Boolean.getBoolean("OpenTransactions") && i % 100 == 0)
				System.out.println("OPENTRANSACTIONS: " + mssql.executeShowCommand(CommandType.OPENTRANSACTIONS, Map.of("LIMIT", -1)));
		}
		mssql.close();

	}

	@Override
	public HashMap<String, List<ColumnInfo>> getTableDefinitions(MetaInfo.MetaObject metaObj) throws Exception {
		MetaInfo.Source sourceInfo = (MetaInfo.Source) metaObj;
		Map<String, Object> properties = sourceInfo.properties;
		properties.put("UUID", sourceInfo.getUuid());

		// Resolve property and environment variables in the properties
		BaseProcessUtility.replacePropertyVariableOrEnvVariable(properties);

		String pass = getPassword(properties);
		if (pass == null) {
			return null;
		}
		return DBMetaDataUtility.getSourceMeta(properties, pass);
	}

	private Connection getNewConnection(Map<String, Object> property, String driverClassName, int timeOut)
			throws ClassNotFoundException, SQLException {

		Property prop = new Property(this.localCopyOfProperty);
		String userName = prop.getString("Username", "");
		String password = prop.getPassword("Password");
		String connectionURL = prop.getString("ConnectionURL", "");
		
		Class.forName(driverClassName);
		return DriverManager.getConnection(getConnectionURLPrefix() + connectionURL, userName, password);
	}

	// Opens one connection and runs select * from each marker table in turn. The first failing
	// table closes the connection and throws MSSqlExternalException naming that table, while a
	// connection failure is reported with its own message. An empty set just opens and closes the
	// connection.
	protected void checkMarkerTableExists(Set<String> markerTables) throws Exception {
		Connection conn = null;
		try {
			String sqlDriverClassName = JDBCUtil.getDriverClassName(DBResourcePool.DB_TYPE.MSSQL);
			conn = getNewConnection(this.localCopyOfProperty, sqlDriverClassName, timeOut);
		} catch (Exception exp) {
			String errMsg = String.format(
					"The CDC Reader cannot find the Marker table. Ensure the connection is stable. SQLERROR = { %s }",
					exp.getMessage());
			throw new MSSqlExternalException(Error.FAILED_EXECUTION, errMsg);
		}

		for (String table : markerTables) {
			try {
				String query = "select * from " + table;
				PreparedStatement checkStmt = conn.prepareStatement(query);
				checkStmt.executeQuery();
				checkStmt.close();
			} catch (Exception exp) {
				String errMsg = String.format(
						"The CDC Reader cannot find the Marker table { %s }. " + "Ensure the marker table exists. "
								+ "SQLERROR = { %s }",
						table, exp.getMessage());
				try {
					conn.close();
				} catch (SQLException closeExp) {
					logger.warn("Error closing connection: " + closeExp.getMessage(), closeExp);
				}
				throw new MSSqlExternalException(Error.FAILED_EXECUTION, errMsg);
			}
		}
		if (conn != null) {
			conn.close();
		}

	}

	// Events are stamped with commit time.
	public static BirthTimestampType supportsBirthTimestamp() {
		return BirthTimestampType.Commit;
	}

	@Override
	protected String getConnectionURLPrefix() {
		return "jdbc:sqlserver://";
	}

	/**
	 * @return true - If there are no open transactions found in cache. false -
	 *         Rejects the request in case of open transaction is present in Taldadex
	 *         cache.
	 */
	@Override
	public boolean approveQuiesce() throws DisapproveQuiesceException {
		boolean approved = false;
		if (!committedTxn) {
			String errMsg = "Quiesce feature is not supported when CommittedTransactions set to 'False' value";
			// Failing request
			throw new DisapproveQuiesceException(errMsg, quiesceHandler.sourceName());
		}

		try {
			// First Verify Marker table
			quiesceHandler.verifyQuiesceTable();
		} catch (Exception e) {
			String sourceName = quiesceHandler.sourceName();
			throw new DisapproveQuiesceException(e.getMessage(), sourceName);
		}

		if (quiesceHandler.isEnabled()) {
			int noOfOpenTxn = 0;
			// first initiate Quiesce process
			try {
				// If initiateQuiesce returns false, nothing is drained and approved stays false.
				if (quiesceHandler.initiateQuiesce()) {
					inQueisceLoop = true;

					// Give a small interval before check for quiesce timeout.
					Thread.sleep(1000);

					// Keep reading records until the marker is received or the request times out
					while (!quiesceHandler.markerReceived() && !quiesceHandler.timedOut()) {
						// Each call pulls at most one record and sends it downstream as usual, so
						// events keep flowing while waiting for the marker; receiveImpl's lock is
						// reentrant for this thread.
						this.receiveImpl(0, null);
					}

					// Timeout is checked first, so a marker arriving together with the timeout
					// still counts as a rejection.
					if (quiesceHandler.timedOut()) {
						String rejectReason = "Quiesce operation timedout.";
						quiesceHandler.rejectQuiesce(rejectReason);
						logger.warn(rejectReason);
						approved = false;
					} else {
						// Open transactions still in the cache after the marker mean not
						// everything before the marker has been committed downstream, so the
						// request is rejected.
						noOfOpenTxn = metrics.getNoOfInterestedOpenTxn();
						// check if any open txn is present in Taldadex cache
						if (noOfOpenTxn > 0) {
							String rejectReason = "Open transaction found in cache {" + noOfOpenTxn
									+ "}, rejecting quiesce request";
							quiesceHandler.rejectQuiesce(rejectReason);
							logger.warn(rejectReason);
							approved = false;
						} else {
							// No open txn found, approve Quiesce
							quiesceHandler.approveQuiesce();
							approved = true;
							logger.warn("Approving Quiesce... for {" + quiesceHandler.sourceName() + "}");
						}
					}
				}
			} catch (Exception e1) {
				logger.error("Exception while processing Quiesce request {" + e1.getMessage() + "}", e1);
				// Reject quiesce in case of exception
				approved = false;
			}
			// Clears handler state after approval, rejection or an exception alike.
			quiesceHandler.clear();
			return approved;
		} else {
			String sourceName = quiesceHandler.sourceName();
			String errMsg = "Quiesce functionality is disabled because marker table {" + quiesceHandler.tableName()
					+ "} is not found. In case if you want to enable Quiesce support, create marker table"
					+ " using below SQL statement. " + QuiesceHandler.CREATE_STATEMENT + System.lineSeparator()
					+ " and restart the application";
			throw new DisapproveQuiesceException(errMsg, sourceName);
		}
	}

	@Override
	public Object executeShowCommand(CommandType command, Map<String, Object> params) {
		if (logger.isDebugEnabled()) {
			logger.debug("Executing show command on MSJet.");
		}
		switch (command) {
		case OPENTRANSACTIONS:
			return getOpenTxn(params);
		}
		return null;
	}

	// -ID takes precedence when present, otherwise LIMIT is used; main passes LIMIT -1.
	private JSONArray getOpenTxn(Map<String, Object> params) {
		String command = "LIMIT";
		if (params.containsKey("-ID")) {
			command = "-ID";
		}
		return metrics.getSortedOpnTxn(command, params);
	}


	// The payload must be the MSSqlMetacacheProvider, as initialzeEraTable passes it; any other
	// type throws ClassCastException.
	@Override
	public TypeInfo getTypeInfoForTable(TableIdentifier fullyQualifiedTableName, Object adapterPayload)
			throws Exception {
		MSSqlMetacacheProvider cacheProvider = (MSSqlMetacacheProvider) adapterPayload;
		return cacheProvider.getTypeInfoForTable(fullyQualifiedTableName);
	}
	

	// Same payload rule as getTypeInfoForTable; the map of stored type info is handed straight to
	// the cache provider.
	@Override
	public void updateLocalCacheWithTypeInfoFromERATable(Map<TableIdentifier, TypeInfo> exisitingTypeDetails,
			Object adapterPayload) throws Exception {
		MSSqlMetacacheProvider cacheProvider = (MSSqlMetacacheProvider) adapterPayload;
	
		cacheProvider.updateLocalCacheWithTypeInfoFromERATable(exisitingTypeDetails);
	}

	@Override
	protected ExceptionTransitionerIntf getNewExceptionTransitioner(Map<String, Object> properties,
			Map<String, Object> properties2) {
		// Every call returns the shared MSSqlExceptionTransitioner instance, whatever properties
		// are passed.
		return MSSqlExceptionTransitioner.getInstance();
	}
	
	@Override
	public void onCompile(com.alrivo.runtime.compiler.Compiler compiler,MetaInfo.MetaObject metaObject){
		super.onCompile(compiler, metaObject);
		UtilityValidateParams.validateOnCompile(compiler, metaObject);
	}
}
