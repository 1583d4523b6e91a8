/*
 * Builds a parser and a reader (an InputStream) from a component's property map, wires them
 * together and hands out the event iterator. init must run before initializeParser, because the
 * recordCheckpoint it captures decides whether the reader is created in recovery mode and where it
 * is positioned. For the two GGTrail handler names, the checkpoint is not applied to the reader;
 * getIterator passes it to the parser instead. registerParserToReader and getIterator rely on the
 * parser and reader that initializeParser created.
 */
package com.alrivo.proc;

import com.alrivo.classloading.ParserLoader;
import com.alrivo.common.exc.AdapterException;
import com.alrivo.event.Event;
import com.alrivo.intf.Analyzer;
import com.alrivo.intf.Parser;
import com.alrivo.metaRepository.HazelcastSingleton;
import com.alrivo.recovery.BaseReaderSourcePosition;
import com.alrivo.recovery.CheckpointDetail;
import com.alrivo.recovery.SourcePosition;
import com.alrivo.runtime.monitor.MonitorEventsCollection;
import com.alrivo.source.intf.MonitorableComponent;
import com.alrivo.source.lib.intf.CharParser;
import com.alrivo.source.lib.intf.CheckpointProvider;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.source.lib.reader.Reader;
import com.alrivo.uuid.UUID;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Observer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ParserReaderManager
{
	Logger logger = LogManager.getLogger(ParserReaderManager.class);
	
	private Parser parser;
	private InputStream reader;
	private String parserName;
	/**
	 * When both qualify, the parser wins over the reader (see the end of initializeParser); null
	 * when neither does, which makes publishMonitorEvents a no-op.
	 */
	private MonitorableComponent monitorableComponent;//monitorableComponent can be either parser or reader
	private boolean supportCheckpoint;
	/**
	 * Stays null for a fresh start; a non-null value means resume from this record and switches
	 * the reader into recovery mode.
	 */
	private CheckpointDetail recordCheckpoint = null;
	private boolean isAnalyzer;
	
	public void init(SourcePosition startPosition) throws Exception
	{
		// Any other SourcePosition type, or null, leaves recordCheckpoint null, so the source
		// starts without a checkpoint.
		if(startPosition != null && startPosition instanceof BaseReaderSourcePosition)
			recordCheckpoint = ((BaseReaderSourcePosition)startPosition).recordCheckpoint;
		else
		{
			if (logger.isDebugEnabled() && startPosition != null)
				logger.debug("Not using startPosition...[" + startPosition + "]");
		}
	}
	
	public void initializeParser(BaseReaderCDC baseReader) throws Exception
	{
		parser = createParser(baseReader.getPropertyMap(),baseReader.getSourceUUID());//Creating Parser
		
		// Calls toString on the "handler" entry, so the map must contain it; getIterator compares
		// this name to choose the parse overload.
		parserName = baseReader.getPropertyMap().get("handler").toString();
		
		//Only char parsers need to know the charset
		if(!(parser instanceof CharParser))
			baseReader.removeLocalPropertyKey(Property.CHARSET);
		
		//Create Reader and set sourceUUID
		if(recordCheckpoint != null)
			reader = createInputStream(baseReader.getPropertyMap(),true);//Creating Reader
		else
			reader = createInputStream(baseReader.getPropertyMap());//Creating Reader
			
		// The stream returned by Reader.createInstance is cast to Reader, so it takes the
		// component identity and flow of the owning reader.
		if(reader != null)
		{
			((Reader) reader).setComponentName(baseReader.getComponentName());
			((Reader) reader).setComponentUUID(baseReader.getSourceUUID());
			((Reader) reader).setFlow(baseReader.getFlow());
			// Uses the component's distribution ID when it has one, else the Hazelcast binding
			// interface.
			String distributionId = baseReader.getDistributionID();
			if(distributionId != null)
				distributionId = baseReader.getDistributionID();
			else
				distributionId = HazelcastSingleton.getBindingInterface();
			((Reader) reader).setDistributionID(distributionId);
		}
		
		if(reader != null && reader instanceof Reader)
		{
			//The reader is not positioned here for the GGTrail parser
			Map<String,Object> localPropMap = baseReader.getPropertyMap();
			// Every other handler gets its reader positioned at recordCheckpoint here, which may
			// be null; the two GGTrail names get the checkpoint through parse in getIterator
			// instead.
			if(!localPropMap.get("handler").equals("GGTrailParser") && !localPropMap.get("handler").equals("com.alrivo.proc.GGTrailParser_1_0"))
				((Reader)reader).position(recordCheckpoint, true);
		}

		if(parser instanceof CheckpointProvider)
			supportCheckpoint = true;
		
		if(parser instanceof Analyzer)
			isAnalyzer = true;
		
		if(parser instanceof MonitorableComponent)
			monitorableComponent = (MonitorableComponent)parser;
		else if (reader instanceof MonitorableComponent)
			monitorableComponent = (MonitorableComponent)reader;
	}
	
	/**
	 * Call after initializeParser; it does nothing unless the parser is an Observer and the reader
	 * is a Reader.
	 */
	public void registerParserToReader()
	{
		if(parser instanceof Observer && reader instanceof Reader)
			((Reader)reader).registerObserver(parser);
	}
	
	public Iterator<Event> getIterator() throws Exception
	{
		if(parser == null)
			throw new AdapterException("Parser is not instantiated");//We should not reach here
		
		Iterator<Event> iterator;
		// Same two handler names as in initializeParser; only they receive the checkpoint, since
		// their reader was left unpositioned.
		if(parserName.equals("GGTrailParser") || parserName.equals("com.alrivo.proc.GGTrailParser_1_0"))
			iterator = parser.parse(reader,recordCheckpoint);
		else
			iterator = parser.parse(reader);
			
		//In case of analyzer we will expect null iterator each time source publishes the records
		if(iterator == null && !isAnalyzer)
			throw new AdapterException("Parser is instantiated but the iterator is null");//We should not reach here
		
		// May be null only when the parser is an Analyzer.
		return iterator;
	}
	
	public Parser createParser(Map<String,Object> propertyMap,UUID uuid) throws Exception
	{
		//create parser
		return ParserLoader.createParser(propertyMap,uuid);
	}
	
	public InputStream createInputStream(Map<String, Object> prop) throws Exception
	{
		return createInputStream(prop,false);
	}
	
	/**
	 * recoveryMode is true only when initializeParser found a recordCheckpoint; the first argument
	 * to createInstance is always null here.
	 */
	public InputStream createInputStream(Map<String, Object> prop,boolean recoveryMode) throws Exception
	{
		//create reader
		return Reader.createInstance(null,new Property(prop),recoveryMode);
	}
	
	public Parser getParser()
	{
		return parser;
	}

	public boolean isParserAnalyzer()
	{
		return isAnalyzer;
	}
	
	public boolean getSupportCheckPoint()
	{
		return supportCheckpoint;
	}
	
	/**
	 * Throws ClassCastException unless the parser is a CheckpointProvider; check
	 * getSupportCheckPoint first.
	 */
	public CheckpointDetail getCheckpointDetail()
	{
		CheckpointProvider checkpointProvider = (CheckpointProvider)parser;
		return checkpointProvider.getCheckpointDetail();
	}
	
	public CheckpointProvider getCheckpointProvider()
	{
		return (CheckpointProvider)parser;
	}
	
	public void closeParser() throws Exception
	{
		parser.close();
	}
	
	public InputStream getReader()
	{
		return reader;
	}
	
	public void closeReader() throws Exception
	{
		reader.close();
	}
	
	public void publishMonitorEvents(MonitorEventsCollection events)
	{
		if(monitorableComponent != null)
			monitorableComponent.publishMonitorEvents(events);
	}
}
