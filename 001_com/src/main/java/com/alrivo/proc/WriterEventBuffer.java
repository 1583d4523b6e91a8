/*
 * Holds the events a writer has sent but not yet had acknowledged, in arrival order, plus a map
 * from each event's hashCode to its list index. clear(Event) drops every event up to and including
 * the acknowledged one and rebuilds that map so the indexes start again at 0. getEvents(start,
 * end, inclusive) cuts ranges out of the list by finding both events through the same hash lookup.
 * Every public method is synchronized on the buffer.
 */
package com.alrivo.proc;

import com.alrivo.event.Event;
import com.alrivo.exception.EventNotFoundException;
import com.alrivo.proc.events.WAEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WriterEventBuffer 
{
	private static final Logger logger = LogManager.getLogger(WriterEventBuffer.class);

	ArrayList<EventInfo> eventBuffer;
	/**
	 * If two buffered events share a hashCode, the later add overwrites the earlier index.
	 */
	Map<Integer ,Integer> processedEventRegister;
	/**
	 * The hash of the last event cleared, so a repeated clear for that event is a no-op; reset to
	 * 0 by clear().
	 */
	int lastProcessedEventHashCode = 0;
	
	public WriterEventBuffer()
	{
		eventBuffer = new ArrayList<EventInfo>();
		processedEventRegister = new LinkedHashMap<Integer,Integer>(); 
	}
	
	synchronized public int size()
	{
		return eventBuffer.size();
	}
	
	synchronized public void add(EventInfo eventInfo)
	{
		eventBuffer.add(eventInfo);
		processedEventRegister.put(eventInfo.event.hashCode(), eventBuffer.size()-1);
	}
	
	
	synchronized public void clear()
	{
		
		if(logger.isDebugEnabled())
		{
			logger.debug("Clearing buffered events");
		}
		eventBuffer.clear();
		processedEventRegister.clear();
		lastProcessedEventHashCode = 0;
	}

	/**
	 * 
	 * @param index, this index will be the last index which should be clipped
	 * E.g suppose you want to clear index 0, 1, 2 or simple words index <= 2
	 * the index that should be supplied must be 2. 
	 */
	synchronized public void clear(int index)
	{
		// Example: with 5 events and index 2, indices 3 and 4 are kept and become 0 and 1 in the
		// new list and register.
		List<EventInfo> retainList = eventBuffer.subList(index+1, eventBuffer.size());
		if(logger.isDebugEnabled())
		{
			logger.debug("There are " + retainList.size() + " events leftover in the Stage Buffer");
		}
		processedEventRegister.clear();		
		eventBuffer = new ArrayList<EventInfo>(retainList);		
		int i = 0;
		for(EventInfo evt : eventBuffer)
		{
			processedEventRegister.put(evt.event.hashCode(), i);
			i++;
		}
	}
	
	synchronized public void clear(Event event)
	{
		if (null == event)
			return;
		
		int eventHashCode = event.hashCode();
		try
		{
			clear(event, eventHashCode);
		}
		catch(EventNotFoundException eExp)
		{
			try
			{
				// If the event's own hashCode is not registered, a WAEvent is tried again under
				// its metadata "EventHashCode"; any other event type is a fatal error.
				if(event instanceof WAEvent)
				{
					eventHashCode = (Integer)((WAEvent)event).metadata.get("EventHashCode");
					clear(event, eventHashCode);
				}
				else
				{
					handleIndexNotFoundException(event, eventHashCode);
				}
			}
			catch(EventNotFoundException nExp)
			{
				handleIndexNotFoundException(event, eventHashCode);
			}
		}
	}
	
	synchronized private void clear(Event event, Integer eventHashCode) throws EventNotFoundException
	{
		if(eventHashCode == lastProcessedEventHashCode)
		{
			return;
		}
		Integer clearIndex = processedEventRegister.get(eventHashCode);
		
		if(clearIndex == null)
		{
			throw new EventNotFoundException();
		}
		
		if(logger.isDebugEnabled())
		{
			logger.debug("Before clearing the buffer, the size is " + eventBuffer.size());
		}
		
		clear(clearIndex);
		
		lastProcessedEventHashCode = eventHashCode;
	}

	/**
	 * @return the eventBuffer
	 */
	synchronized public ArrayList<EventInfo> getEvents() {
		// Returns the internal list itself, not a copy, so changes made by the caller change the
		// buffer.
		return eventBuffer;
	}
	
	synchronized private int getIndex(Event event)
	{
		int eventHashCode = event.hashCode();
		Integer index = null;
		index = processedEventRegister.get(eventHashCode);
		if(index == null)
		{
			if(event instanceof WAEvent)
			{
				eventHashCode = (Integer)((WAEvent)event).metadata.get("EventHashCode");
				index = processedEventRegister.get(eventHashCode);
				if(index == null)
				{
					handleIndexNotFoundException(event, eventHashCode);
				}
			}
			else
			{
				handleIndexNotFoundException(event, eventHashCode);
			}
		}
		
		// Never null: each miss ends in handleIndexNotFoundException, which throws.
		return index;
	}
	
	synchronized public ArrayList<EventInfo> getEvents(Event startEvent, Event endEvent,boolean inclusive)
	{
		ArrayList<EventInfo> eventList = new ArrayList<EventInfo>();
		
		if(startEvent == null || endEvent == null)
			return eventList;
		
		Integer startIndex = getIndex(startEvent);
		Integer endIndex = getIndex(endEvent);
		
		// Adds 1 when inclusive
		endIndex = endIndex + (inclusive ? 1 : 0);
		
		// Example: start index 1, end index 3 gives indices 1 and 2, or 1 to 3 when inclusive.
		for(int index = startIndex; index < endIndex; index++)
		{
			eventList.add(eventBuffer.get(index));
		}		
		return eventList;
	}
	
	synchronized public  ArrayList<EventInfo> getEvents(Event startEvent)
	{
		// Uses the last buffered event as the inclusive end; on an empty buffer, get(-1) throws
		// IndexOutOfBoundsException.
		Event endEvent = eventBuffer.get(eventBuffer.size()-1).event;
		return getEvents(startEvent, endEvent, true);
	}
	
	private void handleIndexNotFoundException(Event missingEvent,int hashCode)
	{
		logger.error("Event ID is not present: " + hashCode + "\n " + missingEvent);//Sources might need to write their own method for this.
		// A RuntimeException rather than EventNotFoundException, so it escapes the catch blocks in
		// clear(Event).
		throw new RuntimeException("Fatal error in clearBuffer: Event not in the Buffer is " + missingEvent + " , event's hashCode={"+ hashCode +"}");
	}
}
