/*
 * Runs a console change-data-capture reader against a SQL Server transaction log and reports
 * throughput. main builds a property map from defaults and command-line arguments and turns it
 * into a session. initialiseMssqlReader then starts the transaction log manager, rewrites the
 * table list and builds the layer. The main thread polls the layer and counts row changes until
 * keepRunning is cleared, while a scheduled thread prints progress every ten seconds. keepRunning
 * is cleared by the shutdown hook or by update when an Exception arrives; the layer, its JDBC
 * connection and the manager are then closed in that order.
 */
package com.alrivo.proc;

import com.alrivo.cdcProcess.CDCRecord;
import com.alrivo.cdcProcess.Layer;
import com.alrivo.source.cdc.common.Session;
import com.alrivo.source.lib.constant.CDCConstant;
import com.alrivo.source.lib.exc.TransactionManagerException;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.source.mssqlcommon.MSSqlConnection;
import com.alrivo.source.mssqlcommon.MSSqlTables;
import com.alrivo.source.mssqlcommon.UtilityValidateParams;
import com.alrivo.source.mssqlreader.translogsupport.manager.MSSqlTransactionLogManager;
import com.alrivo.source.mssqlreader.translogsupport.mssqlbaselayer.MSSqlLayer;
import com.alrivo.uuid.UUID;

import java.sql.Connection;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Acts as the Observer that createStack registers on the layer; update is how an Exception stops
 * the read loop.
 */
public class MSJetStandalone implements java.util.Observer
{

	Session cdcSession;
	/**
	 * Set in main from QueryTimeout, defaulting to 30.
	 */
	int timeOut = 30;

	Layer layer = null;
	MSSqlTransactionLogManager mgr = null;
	boolean isCloseCalled = false;

	static Logger logger = LogManager.getLogger(MSJetStandalone.class);



	/**
	 * Shared by the main loop, which increments recordsProcessed, and the progress timer thread,
	 * which reads it and uses ft to format timestamps.
	 */
	static class Analysis
	{
		public long recordsProcessed = 0;
		public SimpleDateFormat ft = new SimpleDateFormat("E yyyy.MM.dd 'at' hh:mm:ss.SSS a zzz");
		public long startTime;


	}

	/**
	 * volatile because the shutdown hook thread and update write it while the main thread reads it
	 * on every pass of its loop.
	 */
	volatile boolean keepRunning = true;

	/**
	 * Case-insensitive map built in main; after initialisation it also holds the entries the layer
	 * setup added, including the Connection closed at exit.
	 */
	Map<String, Object> localCopyOfProperty = null;
	UtilityValidateParams utility =  null;

	MSJetStandalone()
	{
		utility = new UtilityValidateParams();
	}
	
	public static void main(String[] args) throws TransactionManagerException {
		
		
		try {
			
			Map<String, Object> property = new HashMap<String, Object>();			
			property.put("Username","dbuser");
			property.put("Password", "YOUR_PASSWORD");
			property.put("ConnectionURL", "localhost:1433");
			property.put("connectionRetryPolicy", "timeOut=30, retryInterval=30, maxRetries=3");
			property.put("DatabaseName", "qatest");
			property.put("Tables", "dbo.employee299");
			property.put("ExcludedTables", "");
			property.put("Compression", false);
			property.put("StartPosition", "LSN:0x00000048000002000001");
			property.put("SendBeforeImage", true);
			property.put("AutoDisableTableCDC", false);
			property.put("FilterTransactionBoundaries", true);
			property.put("QueueSize", 50000);
			property.put("SessionType", "BOTH");
			property.put("SendPosition", false);
			property.put("QuiesceMarkerTable", "QUIESCEMARKER");
			property.put("TransactionBufferType", "Disk");
			property.put("TransactionBufferSpilloverSize", "1MB");			
			property.put("CommittedTransactions", "true");
			property.put("_h_WaitBeforeThreadsTerminated", "900");
			
            
			
			UUID uuid = new UUID(System.currentTimeMillis());
			property.put(Property.SOURCE_UUID, uuid);
			property.put("MSSqlLayered", false);
			property.put("SendPosition", "true");			
			property.put("IntegratedSecurity", "false");
		
			
			System.out.println("Args: <username> <password> <host:port> <database> <schema.table> <position> <IntegratedSecurityBool>");
			System.out.println("Example args: dbuser YOUR_PASSWORD localhost:1433 qatest dbo.employee299 LSN:0x00000048000002000001 false");
			
			System.out.println("Number of input Arguments: " + args.length);
			for (String arg : args) {
				System.out.println("\t" + arg);
			}
			// Seven arguments override credentials, host, database, table, start position and
			// IntegratedSecurity; five arguments set empty credentials and shift the rest left;
			// any other count keeps the defaults above.
			if (args.length == 7){
				property.put("Username", args[0]);
				property.put("Password", args[1]);
				property.put("ConnectionURL", args[2]);
				property.put("DatabaseName", args[3]);
				property.put("Tables", args[4]);				
				property.put("StartPosition", args[5]);
				property.put("IntegratedSecurity", args[6]);
								
				
			}
			else if (args.length == 5){
				property.put("Username", ""); 
				property.put("Password", "");
				property.put("ConnectionURL", args[0]);
				property.put("DatabaseName", args[1]);
				property.put("Tables", args[2]);				
				property.put("StartPosition", args[3]);
				property.put("IntegratedSecurity", args[4]);
			}
			
			
            
			
            MSJetStandalone reader = new MSJetStandalone();
                       
            // Case-insensitive ordering lets later lookups such as Connection or Tables match
            // whatever case the key was stored with.
            reader.localCopyOfProperty = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            reader.localCopyOfProperty.putAll(property);
			Property mssqlProperties = new Property(reader.localCopyOfProperty);
					
			mssqlProperties.getMap().put("SessionName","temp");
			// Set on the Property's map after it is built; this replaces the earlier false value
			// for MSSqlLayered.
			mssqlProperties.getMap().put("MSSqlLayered",true);
			// The base layer filters records by the configured table list, as MSJet_1_0 hands it on.
			mssqlProperties.getMap().put("TablesWildcard", mssqlProperties.getString("Tables", ""));
				
		
			reader.utility = new UtilityValidateParams();
			reader.cdcSession = reader.utility.initialiseParams(mssqlProperties, reader.localCopyOfProperty);			
			
			// A non-numeric QueryTimeout throws NumberFormatException, which ends main through the
			// generic catch.
			reader.timeOut = Integer.parseInt(mssqlProperties.getString("QueryTimeout", "30"));
			reader.initialiseMssqlReader(mssqlProperties);
            // createStack puts Connection into the Property map; copying it back here is what lets
            // the cleanup after the loop find and close that connection.
            reader.localCopyOfProperty.putAll(mssqlProperties.getMap());

			final Analysis analysis = new Analysis();
			analysis.startTime = System.currentTimeMillis();

			ScheduledExecutorService s = Executors.newScheduledThreadPool(1);
			// First runs after 10 seconds, so the elapsed-seconds divisor is at least 10. Example:
			// 5000 records at 20 s with 2000 at the previous tick prints an average of 250 and a
			// current value of 3000.
			s.scheduleAtFixedRate(new Runnable() {
				private long recordsProcessedOld = 0;
				long numberOfSecondsSinceStart = 1;

				@Override
				public void run() {
					numberOfSecondsSinceStart = (System.currentTimeMillis() - analysis.startTime) / 1000;
					System.out.println("\n " + analysis.recordsProcessed + " records processed at "
							+ analysis.ft.format(new Date(System.currentTimeMillis())) + " (Average "
							+ analysis.recordsProcessed / numberOfSecondsSinceStart + " record/second, " + "Current "
							+ (analysis.recordsProcessed - recordsProcessedOld) + " record/second)");

					recordsProcessedOld = analysis.recordsProcessed;
				}
			}, 10, 10, TimeUnit.SECONDS);


            final Thread mainThread = Thread.currentThread();

			// Clears keepRunning, then joins the main thread, so the JVM waits until the loop has
			// exited and the layer, connection and manager are closed.
			Runtime.getRuntime().addShutdownHook(new Thread() {

				@Override
				public void run() {
					try {
						reader.keepRunning = false;
						if(logger.isDebugEnabled())
						{
							logger.debug("Shutting down");
						}
						mainThread.join();
						System.out.println("End");
					} catch (InterruptedException e) {
						System.out.println("InterruptedException in MSJet while stutting down");
					}
				}
			});

			try {
			// When hasNext is false the loop polls again at once, with no sleep.
			while (reader.keepRunning) {

				if (reader.layer.hasNext()) {
					CDCRecord record = reader.layer.next();
					
                    // Only INSERT, UPDATE and DELETE records, in any letter case, are counted;
                    // other operation types are read and dropped.
                    if (record.metadata.get("OperationName").toString().equalsIgnoreCase("INSERT") 
						|| record.metadata.get("OperationName").toString().equalsIgnoreCase("UPDATE") 
						|| record.metadata.get("OperationName").toString().equalsIgnoreCase("DELETE")) {
						
						analysis.recordsProcessed++;
					
					}
				}
			}

			} finally {
				// Stops the progress timer even if the loop throws.
				s.shutdown();
			}


			if (reader.layer != null) {
				reader.layer.close();
				// Closes the JDBC connection stored by createStack, and only if it is still open
				// after the layer has closed.
				if (reader.localCopyOfProperty.get("Connection") != null && !((Connection)reader.localCopyOfProperty.get("Connection")).isClosed())
					((Connection)reader.localCopyOfProperty.get("Connection")).close();
			}

			if (reader.mgr != null) 
			{
				reader.mgr.close();
			}
          
		} 	
		catch (TransactionManagerException e1) 
		{
			// TransactionManagerException reaches the caller of main; the other exceptions are
			// printed and main returns normally.
			throw e1;
		} 
		catch (InterruptedException e1) 
		{
			System.out.println("InterruptedException in MSJet");
		}
		catch (Exception e1) 
		{
			e1.printStackTrace();
		}

	}
	

	@Override
	public void update(Observable o, Object arg) 
	{
		if(arg instanceof Exception) 
		{
			// The first Exception stops the loop; one that arrives after keepRunning is already
			// false, such as after the shutdown hook, is only logged.
			if(keepRunning) {
				String errorString = "Exception; Cause:" +((Exception)arg).getCause() +"; Message : "+((Exception)arg).getMessage();
				logger.warn("Got exception"+errorString, (Exception)arg);
				keepRunning = false;
			}
			else
			{
				logger.warn("Close is called, shutting down");
			}
		}
		else
		{
			// Any argument that is not an Exception is logged and otherwise ignored.
			logger.warn("Got unsupported object {"+arg.getClass().toString()+"} not taking action");
		}
	}
	/**
	 * Order matters: the manager is initialised with a session that carries every property, the
	 * session map is copied back so later steps see what init added, the table list is read from
	 * the initialised manager, and only then is the layer built.
	 */
	public void initialiseMssqlReader(Property mssqlProperties) throws Exception  
	{

		try 
		{
			mgr = new MSSqlTransactionLogManager();
			cdcSession.getPropertyMap().putAll(mssqlProperties.getMap());
			mgr.init(cdcSession);

			mssqlProperties.getMap().putAll(cdcSession.getPropertyMap());
			fillTableList(mssqlProperties);

			layer = createStack(mssqlProperties);
			
		} 
		
			
		catch (TransactionManagerException e) 
		{
			logger.error("Error initializing MSJet Transaction Manager", e);
			throw e;
		}
		
	}	

	/**
	 * Replaces Tables with the manager's table names, each followed by a semicolon, so dbo.a and
	 * dbo.b become "dbo.a;dbo.b;", and no tables gives an empty string. resetIterator starts the
	 * walk at the first table; getTableName returns null at the end.
	 */
	private void fillTableList(Property mssqlProperties) throws TransactionManagerException {
		logger.warn("Tables before: "+mssqlProperties.propMap.get("Tables").toString());
		MSSqlTables tables = mgr.getTables();
		tables.resetIterator();
		String tableName;
		StringBuilder tableListTemp = new StringBuilder();
		while((tableName = tables.getTableName())!=null)
		{
			tableListTemp.append(tableName+";");
		}
		mssqlProperties.propMap.put("Tables", tableListTemp.toString());
		logger.warn("Tables after: "+mssqlProperties.propMap.get("Tables").toString());
		
	}
	/**
	 * Opens the SQL Server connection and publishes it and the source UUID under Connection and
	 * ComponentUUID. It then registers this object as observer on a new MSSqlLayer and initialises
	 * that layer with the full property map.
	 */
	public Layer createStack(Property mssqlProperties) throws Exception 
	{

		Layer layer = null;

		MSSqlConnection connection = new MSSqlConnection(cdcSession, mssqlProperties);
		mssqlProperties.getMap().put("Connection", connection.getConnection());
		mssqlProperties.getMap().put("ComponentUUID", mssqlProperties.getObject(Property.SOURCE_UUID, null));

		mssqlProperties.getBoolean("CommittedTransactions",CDCConstant.DEFAULT_COMMITED_TXN);
			layer = new MSSqlLayer();

		layer.register(this);
		
		// Log the property map with the password entry cut out
		String sessionmsg = null;
		// Example: in "{Compression=false, Password=x, Tables=t}" the text from "Password" through
		// the next comma is removed, giving "{Compression=false,  Tables=t}". With no later comma,
		// everything from the match onward is dropped. Only the first case-insensitive match is
		// cut.
		int charPos =mssqlProperties.getMap().toString().toLowerCase().indexOf("password");
		if (charPos != -1)
		{
			int charPosMiddle =mssqlProperties.getMap().toString().indexOf(',',charPos);
			if (charPosMiddle != -1)
			{
				int charPosEnd = mssqlProperties.getMap().toString().length();
				sessionmsg = mssqlProperties.getMap().toString().substring(0,charPos) +
						mssqlProperties.getMap().toString().substring(charPosMiddle+1,charPosEnd);
			}
			else
			{
				sessionmsg = mssqlProperties.getMap().toString().substring(0, charPos);
			}
		}
		else
			sessionmsg = mssqlProperties.getMap().toString();
			
		if(logger.isInfoEnabled()) {
			logger.info("Property Map: " + sessionmsg);
			
		}
		// Registration comes first, so this object is already observing when init runs.
		layer.init(mssqlProperties);
		
		return layer;
	}





}
