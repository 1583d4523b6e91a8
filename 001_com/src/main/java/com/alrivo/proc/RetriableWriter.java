package com.alrivo.proc;

import com.taldadex.NotifierUtility.AdapterNotification.AdapterNotifierIntf;
import com.taldadex.NotifierUtility.AdapterNotification.NotificationType;
import com.taldadex.metrics.eventInfo.MetricEventInfo;
import com.alrivo.common.constants.Constant;
import com.alrivo.common.exc.ConnectionException;
import com.alrivo.event.Event;
import com.alrivo.intf.Discarder;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.recovery.ImmutableStemma;
import com.alrivo.runtime.monitor.MonitorEvent;
import com.alrivo.runtime.monitor.MonitorEventsCollection;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.source.lib.prop.RetryPolicy;
import com.alrivo.uuid.UUID;
import com.alrivo.writer.exceptions.BatchRetryException;
import com.alrivo.writer.interfaces.BatchRetriableWriter;
import com.alrivo.writer.interfaces.DefaultBatchRetriableWriter;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class RetriableWriter extends BaseWriter implements Discarder {

	private static final Logger logger = LogManager.getLogger(RetriableWriter.class);
	/**
	 *  DISCARDED_DISTRIBUTION_ID - static string which is used to allow less calls to 'isDiscarded'
	 * 
	 */
	public static String DISCARDED_DISTRIBUTION_ID = "__striimignoreevents";	
	private long discardedEventCnt = 0;

	/**
	 * synchObject - this object ensures that when we reconnect the writer and replay the events, all the threads sending events to this writer wait.
	 * Which means not only just the thread which stumbles on connection exception by sending the event, but also every thread that waits for its turn to send the event
	 * should wait until reconnection is complete. 
	 */
	protected volatile boolean isClosed = false;
	
	protected Object synchObject=new Object();
	private long numberOfReconnects = 0;
	private Long lastConnectionFailure = null;
	private Long lastKnownReconnect = null;

	private long lastRetriedReference = -1;
	private MetricEventInfo eventInfo = null;
	
		
	private Map<String,Object> properties;
	private Map<String,Object> formatterProperties;
	
	private UUID inputStream;
	private String distributionID;
	private int retryCount;
	private RetryPolicy retryPolicy;	
	
	protected boolean inRetryLoop = false;
	protected String tableMapProp = "";
	
	protected WriterEventBuffer eventBuffer = new WriterEventBuffer();

	private BatchRetriableWriter batchRetriableWriter;
	
	@Override
	public void init(Map<String,Object> properties,Map<String, Object> formatterProperties, UUID inputStream,String distributionID) throws Exception{
		super.init(properties,formatterProperties,inputStream,distributionID);
		this.properties = properties;
		this.formatterProperties = formatterProperties;
		this.inputStream = inputStream;
		this.distributionID = distributionID;
		
		// Formatter properties are added last, so they override writer properties with the same
		// key.
		Map<String, Object> tmpMap = new TreeMap<String,Object>();
		tmpMap.putAll(properties);
		tmpMap.putAll(formatterProperties);
		Property prop = new Property(tmpMap);		
		retryPolicy = getRetryPolicy(prop);
		
		// During a reconnect, init is re-run with inRetryLoop set. That keeps the buffered events
		// and the retry count for the replay that follows.
		if(!inRetryLoop)
		{
			isClosed = false;
			eventBuffer.clear();
			retryCount = 0;
		}
		initializeTypedInfo(properties, inputStream);
		this.batchRetriableWriter = getBatchRetriableWriterInstance();
	}
	
	/**
	 * FIXME - we are repeating this code. Remove this code from here and move it to an interface for handling typed information
	 */
	protected void initializeTypedInfo(Map<String,Object> properties,UUID inputStream) throws Exception {
		if(inputStream != null)
		{
			this.getTypeInfoFromStream(inputStream);
		}
		if(typedEvent)
		{
			Property tmpProp = new Property(properties);
			String typeName  = typeInfo.name;
			String tableList = tmpProp.getString(Constant.TABLES, "");
			
			// The prepended list is remembered in tableMapProp, so a later init does not prepend
			// the type name again. Example: type T, TABLES "a" becomes "T,a"; on the next init
			// TABLES already equals "T,a" and is left unchanged. This writes into the caller's
			// property map.
			if(!tableMapProp.equals(tableList))
			{
				tableList = typeName + "," + tableList;			
				properties.put(Constant.TABLES,tableList);
				tableMapProp = tableList;			
			}
		}		
	}

	
	public void receive(int channel, com.alrivo.event.Event event,ImmutableStemma pos) throws Exception{
		// Events arriving after close are dropped without being acked or buffered.
		if(isClosed)
			return; // Dont process new events, we are most likely closing
		
		if(typedEvent)
		{
			event = convertTypedeventToWAevent(event);
		}
		
		synchronized (synchObject) {
			handleEvent(channel, event, pos);
		}
	}
	
	
	public void receiveImpl(int batchIndex, com.alrivo.event.Event event) throws Exception 
	{
		if(isClosed)
			return; // Dont process new events, we are most likely closing
		
		if(typedEvent && !(event instanceof WAEvent))
		{
			event = convertTypedeventToWAevent(event);
		}
		
		synchronized (synchObject) {
			handleEvent(batchIndex, event);
		}
	}
	
	
	
	/**
	 * Tries to reconnect, retrying on connection exceptions as allowed by the retry policy,
	 * and then replays the buffered events
	 * @throws Exception
	 */
	private void reconnect() throws Exception{		
		
		lastConnectionFailure = System.currentTimeMillis();
		tryConnect();
		if(isClosed)
			return;
		//Let;s replay the Events i.e eventBuffer
		replayEvents(eventBuffer.getEvents());
	}
	
	/**
	 * This function should be called only and only if its single threaded. 
	 * eventBuffer should have stored all the events to be Published
	 * @param eventBuffer
	 * @throws Exception
	 */
	private void replayEvents(List<EventInfo> eventBuffer) throws Exception
	{		
		if(logger.isInfoEnabled())
		{
			logger.info("Going to replay  {"+ eventBuffer.size() +"} events");
		}
		// The list passed in is the live buffer, and replay adds to it again. It is copied and
		// emptied first so the loop does not see its own additions.
		List<EventInfo> tmpBuffer = new ArrayList<EventInfo>();
		tmpBuffer.addAll(eventBuffer);
		eventBuffer.clear();
		
		for(int itr = 0; itr < tmpBuffer.size(); itr++)
		{
			replayEvent(tmpBuffer.get(itr));
		}
		if(logger.isInfoEnabled())
		{
			logger.info("Replay complete, {"+ tmpBuffer.size() +"} events published");
		}		
	}

	
	
	/**
	 * This is write in the place of Thread.sleep()
	 * This basically breaks the large waiting time into smaller slots, it splits the waiting time into 20 parts and sleeps
	 * in between the cycles to check if the application is still running or it should exit
	 * If the stop as been called, the wait loop will break and just return
	 *  
	 * @param ms must be in millis
	 */
	private void waitLoop(long ms) 
	{
		// Each slice is ms/20, so 1000 ms sleeps 20 times for 50 ms. Values under 20 give
		// zero-length sleeps.
		long part = ms / 20;
		for(int itr = 0; itr < 20; itr++)
		{
			try
			{
				// Interrupts are swallowed, so only isClosed can end the wait early.
				Thread.sleep(part);
			}
			catch(InterruptedException iExp)
			{				
			}
			
			if(isClosed)
			{
				logger.warn("Stop is called, breaking sleep cycle");
				break;
			}
		}
	}
	
	private void tryConnect() throws Exception{
		
		// Thread.interrupted clears the flag, so later waits and I/O are not cut short by the same
		// interrupt.
		if(Thread.interrupted())
		{
			logger.warn("Thread Interupted , will try to reconnect after { 5 } seconds");
			waitLoop(5000);
		}
		
		// The reference is recorded only after a successful connect. A later failure carrying the
		// same code is then treated as a consecutive request and not retried.
		long tmpLastRetriedReference = getReferenceCode();
		while(!isClosed){
			try{
				try
				{
					// Cleanup failures are ignored so the old connection cannot block the new
					// attempt.
					cleanup(); // Let's cleanup
				}
				catch(Exception exp)
				{					
				}
				// This must be set before init, or init would clear the buffer and lose the events
				// to replay.
				inRetryLoop = true;
				waitLoop(1000);
				logger.warn("Trying to connect to database, retry count {"+ (retryCount + 1)+"}");
				numberOfReconnects++;
				
				if(isClosed)
				{
					logger.warn("As the application is closed, not going to retry");
					inRetryLoop = false;
					return;
				}
				
				init(properties,formatterProperties,inputStream,distributionID);
				if(isClosed)
				{
					// Stop was called meanwhile, so make sure the writer ends up closed
					close();
				}
				else
				{
					logger.warn("Successfully connected to database after {"+retryCount+"} retries");
					lastKnownReconnect = System.currentTimeMillis();
				}
				
				// The notification is sent even when close was called during init.
				AdapterNotifierIntf.sendNotification(NotificationType.CONNECTION_RETRY_SUCCESS,inputStream);
					
				inRetryLoop = false;
				retryCount = 0;
				
				lastRetriedReference = tmpLastRetriedReference;
				return;
			}
			catch(ConnectionException conExp)
			{
				logger.warn("Connection failed, will wait for {"+retryPolicy.getRetryWait()+"ms} before attempting to connect");
				retryCount++;
				// With maxRetries 3, the third failed attempt throws; no wait follows the last
				// failure.
				if(retryCount >= retryPolicy.getMaxRetries())
				{
					inRetryLoop = false;
					logger.warn("Failed to reconnect to database even after tried for {"+ (retryCount-1 )+"} attempts");
					throw new Exception("Max connection retry reached");
				}
				waitLoop(retryPolicy.getRetryWait());
			}
			catch(Exception otherExp)
			{
				// Only ConnectionException is retried; any other failure ends the reconnect at
				// once.
				inRetryLoop = false;
				logger.error("Exception got while trying to reconnect, will not try to reconnct again", otherExp);
				throw otherExp;				
			}
		}
		inRetryLoop = false;
	}
		
	@Override
	public void close() throws Exception{
		logger.debug("Closing the adapter");
		// This only sets flags. Wait and retry loops notice it at their next check.
		isClosed = true;
		inRetryLoop = false;
	}
	
	public String getDistributionId(Event event)
	{
		//returning null, so as to not break, any other implementation of Retriable writer.
		// Ideally this method should called only from adapters which are RetriableWriters and are feeding in Distributed tables.
		return null;  
	}
	
	/**
	 * Checks whether the exception or any of its causes is an interruption
	 */
	private  boolean isInterruptedException(Exception iExp)
	{
		// This walks the whole cause chain, so an interruption wrapped in another exception still
		// counts.
		Throwable t = iExp;
		while(t != null)
		{
			if(isInterruptedExceptionInstance(t))
			{
				return true;
			}
			t = t.getCause();
		}
		return false;
	}
	
	private boolean isInterruptedExceptionInstance(Throwable exp)
	{
		if ( exp instanceof InterruptedException)
		{
			return true;
		}
		if ( exp instanceof InterruptedIOException)
		{
			return true;
		}
		return false;
	}

	
	/**
	 * Called on a connection exception. Unless the thread or the exception shows an interruption,
	 * the connection is retried and the buffered events are replayed; otherwise the writer is marked closed.
	 * @param exception
	 */
	public void onConnectionException(Exception exception) throws Exception
	{
		AdapterNotifierIntf.sendNotification(NotificationType.CONNENCTION_FAILURE,inputStream);
		
		if(!isInterruptedException(exception))
		{
			// isInterrupted does not clear the flag, so callers further up still see the
			// interrupt.
			if(Thread.currentThread().isInterrupted())
			{
				logger.warn("Thread is interrupted, Connection Retry operation will not be executed. Stop could have been called.");
				isClosed = true;
			}
			else
			{
				// The caller usually already holds synchObject through receive. Java monitors are
				// reentrant, so the same thread enters again, and other senders stay blocked until
				// replay ends.
				synchronized (synchObject) {
					// A code of -1, the default, marks no request, so every failure reconnects.
					// Otherwise a reconnect runs only when the code differs from the one saved by
					// the last successful reconnect.
					if(getReferenceCode() == -1 || getReferenceCode() != lastRetriedReference)
					{
						logger.warn("Connection is going to be retried. Last Processed request {" + lastRetriedReference +"}, New request is {"+ getReferenceCode() +"}"); 
						reconnect();
					}
					else
					{
						logger.warn("Not going to retry connection, since it is a consecutive request. Last Processed request {" + lastRetriedReference +"}, New request is {"+ getReferenceCode() +"}"); 
					}
				}
			}
		}
		else
		{
			logger.warn("Thread is interrupted, Connection Retry operation will not be executed");
			isClosed = true;
		}
	}
	
	
	public void publishMonitorEvents(MonitorEventsCollection events)
	{
		events.add(MonitorEvent.Type.DISCARDED_EVENT_COUNT, getDiscardedEventCount());
		events.add(MonitorEvent.Type.TOTAL_NUMBER_OF_RECONNECTS, numberOfReconnects);
		
		if(lastKnownReconnect != null )
		{
			events.add(MonitorEvent.Type.LAST_KNOWN_RECONNECTION, lastKnownReconnect);
		}
		if(lastConnectionFailure != null)
		{
			events.add(MonitorEvent.Type.LAST_KNOWN_CONNECTION_FAILURE, lastConnectionFailure);
		}
	}
	
	/**
	 * Buffers and processes an event unless it is discarded; discarded events are acknowledged and counted.
	 * channel and event should be in sync always, cuz we are using the channel, which is received in receive method
	 */
	private void handleEvent(int channel, Event event,ImmutableStemma pos) throws Exception{
		
		boolean isDiscarded = false;
		// A non-null ID is compared only with the sentinel; isDiscarded is consulted only when the
		// ID is null.
		String distributionId = getDistributionId(event);
		if(distributionId != null)						
		{
			if(distributionId.equals(DISCARDED_DISTRIBUTION_ID))
			{
				isDiscarded = true;
			}
		}
		else
		{
			isDiscarded = isDiscarded(event);
		}
		
		if(!isDiscarded)
		{
			// The event is buffered before processing, so it is among the events replayed after a
			// connection failure.
			eventBuffer.add(new EventInfo(channel, event,pos));
		
			try {
				processEvent(channel, event,pos);
			}
			catch(ConnectionException connExp){
				onConnectionException(connExp);
			}
			catch(Exception otherExp)
			{
				throw otherExp;
			}
		}
		else
		{
			// Discarded events never enter the buffer, so they are acked here immediately.
			receiptCallback.ack(1, pos);
			if(getFlowComponent().isDataValidationEnabled())
			{
				receiptCallback.ack(event.get_wa_SimpleEvent_ID());
			}
			metricsCollector.onNonInterestedEvent(eventInfo);
			discardedEventCnt++;				
		}
	}
	
	private void handleEvent(int batchIndex, Event event) throws Exception 
	{
		if(!isDiscarded(event))
		{
			eventBuffer.add(new EventInfo(batchIndex, event));
			try
			{
				processEvent(batchIndex,event);
			}
			catch(ConnectionException connExp){
				onConnectionException(connExp);
			}
			catch(Exception otherExp)
			{
				throw otherExp;
			}
		}
		else
		{
			receiptCallback.ack(1);
			if(getFlowComponent().isDataValidationEnabled())
			{
				receiptCallback.ack(event.get_wa_SimpleEvent_ID());
			}
			metricsCollector.onNonInterestedEvent(eventInfo);
			discardedEventCnt++;				
		}
	}
	
	protected void onRetryException(BatchRetryException exception) throws Exception
	{		
		logger.warn("Initiating batch retry due to { "+ exception.getCause().getMessage()+" }");
		// This requires a non-empty buffer; get(0) throws otherwise.
		Event startEvent = eventBuffer.getEvents().get(0).event;
		
		// The events before the erroneous start are passed with inclusive false; the erroneous
		// batch is taken with inclusive true.
		List<EventInfo> unCommittedEvent = eventBuffer.getEvents(startEvent,exception.getErroneousBatchStart(),false);
		List<EventInfo> erroneousEvents = eventBuffer.getEvents(exception.getErroneousBatchStart(), exception.getErroneousBatchEnd(),true);
		List<EventInfo> remainingEvents = eventBuffer.getEvents(exception.getErroneousBatchEnd());
		// The batch end is retried with the erroneous events; the rest start after it.
		remainingEvents.remove(0);
		
		// The buffer is cleared before replay because each replayed event is added to it again
		// through handleEvent.
		eventBuffer.clear();
		
		batchRetriableWriter.preBatchRetry();
		
		// Flush good events, that have passed till now:
		int unCommittedCount = unCommittedEvent.size();
		replayEvents(unCommittedEvent);
		batchRetriableWriter.flushBuffer();
		logger.warn("Flushed { "+ unCommittedCount+ " } event(s) from non-erroneous batch(es)");
		
		logger.warn("Initiating individual retry for { "+ erroneousEvents.size()+ " } event(s) from the erroneous batch");
						
		// Now lets send one event at a time to ensure the batch-failure is split:
		inRetryLoop = true;
		// Each erroneous event is flushed on its own, so a remaining failure is confined to a
		// single event.
		for(int itr = 0; itr < erroneousEvents.size(); itr++)
		{
			batchRetriableWriter.preBatchRetry();
			replayEvent(erroneousEvents.get(itr));
			batchRetriableWriter.flushBuffer();
		}
		batchRetriableWriter.postBatchRetry();
		
		replayEvents(remainingEvents);
		
		inRetryLoop = false;
	}
	/**
	 * Replays a single buffered event, with its position when recovery is enabled
	 * @param event
	 * @throws Exception
	 */
	private void replayEvent(EventInfo event) throws Exception
	{
		// The overload with position matches the receive path and is used only when recovery is
		// on.
		if(isRecoveryEnabled)
		{
			handleEvent(event.channel, event.event,event.pos);
		}
		else
		{
			handleEvent(event.channel, event.event);
		}
	}
	
	public long getReferenceCode() {
		return -1;
	}
	
	
	/**
	 * 
	 * @return discardEventCount, number of events that the adapter discarded
	 */
	
	public  long getDiscardedEventCount()
	{
		return discardedEventCnt;
	}
	
	public BatchRetriableWriter getBatchRetriableWriterInstance() {
		return DefaultBatchRetriableWriter.getInstance();
	}
	
	public abstract void processEvent(int channel, Event event,ImmutableStemma pos) throws Exception;
	public abstract void processEvent(int channel,Event event) throws Exception;
	public abstract void cleanup() throws Exception;
	public abstract boolean isDiscarded(com.alrivo.event.Event event);
	public abstract RetryPolicy getRetryPolicy(Property prop);
}
