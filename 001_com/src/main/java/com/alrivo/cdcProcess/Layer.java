/*
 * Forms a chain of record sources: each layer wraps a linked layer and, unless a subclass
 * overrides a method, passes iteration, init, close, monitor events, restart positions and
 * transaction discards straight down to it. init sets up the linked layer before creating this
 * layer's logger. Errors travel the other way, as notifications to observers.
 */
package com.alrivo.cdcProcess;

import com.alrivo.recovery.SourcePosition;
import com.alrivo.runtime.monitor.MonitorEventsCollection;
import com.alrivo.source.lib.prop.Property;

import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Layer extends Observable implements Iterator<CDCRecord>{
	protected Logger logger;
	Layer linkedLayer;
	
	
	
	public Layer() {
		linkedLayer=null;
	}
	
	public Layer(Layer link) {
		linkedLayer=link;
	}
	
	
	public void init(Property prop) throws Exception{
		linkedLayer.init(prop);
		String loggerName = prop.getString("LoggerName", this.getClass().toString());
		logger = LogManager.getLogger(loggerName);
	}
	
	public void close(){
		linkedLayer.close();
	}
	
	public void publishMonitorEvents(MonitorEventsCollection events){
		linkedLayer.publishMonitorEvents(events);
		
	}
	
	

	public String discardTransaction(String txnid){
		return linkedLayer.discardTransaction(txnid);
	}
	
	
	public void register(Observer obverser) {
		addObserver(obverser);
		// Observers are added to every layer down the chain, so they hear errors raised at any
		// depth.
		if(linkedLayer!=null)
			linkedLayer.register(obverser);
	}
	
	public void onError(Exception exp) {
		// setChanged must come first, or Observable drops the notification.
		setChanged();
		notifyObservers(exp);
	}

	
	public boolean hasNext() {
		return linkedLayer.hasNext();
	}
	
	// Get the next record
	public CDCRecord next() {
		return linkedLayer.next();
	}
	
	public void updateRestartPosition(SourcePosition position){
		linkedLayer.updateRestartPosition(position);
	}

}
