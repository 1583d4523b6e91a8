/*
 * Plain holder pairing an exception with the event, target and source names involved; it starts
 * marked as not ignored.
 */
package com.alrivo.exception;

import com.alrivo.event.Event;

public class ExceptionData
{
	public Exception exception;
	public Event eventCaused;
	public String target;
	public String source;
	public boolean isIgnored;

	public ExceptionData(Exception exp, Event event, String targetName, String sourceName)
	{
		this.exception = exp;
		this.eventCaused = event;
		this.target = targetName;
		this.source = sourceName;
		this.isIgnored = false;
	}

}
