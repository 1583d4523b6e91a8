/*
 * Turns each record pulled from the linked layer into a record carrying a generated event. hasNext
 * pulls and converts one record and caches it, and next returns that cached record. init must run
 * before hasNext, because it creates the generator from properties and picks the timestamp-setting
 * variant when EventGeneratorWithTimestamp is true.
 */
package com.alrivo.cdcProcess.layer.eventgenerator;

import com.taldadex.io.source.commons.exception.exceptions.LayerException;
import com.alrivo.cdcProcess.CDCRecord;
import com.alrivo.cdcProcess.Layer;
import com.alrivo.source.lib.prop.Property;

public class EventGenLayer extends Layer{

	private EventGenerator eventGen = null;
	private CDCRecord processedRecrd;
	public EventGenLayer(Layer linkedLayer) {
		super(linkedLayer);
	}

	@Override
	public CDCRecord next() {
		return processedRecrd;
	}

	@Override
	public boolean hasNext() {
		if (!super.hasNext())
			return false;

		// Conversion happens here rather than in next, so a failure can be reported through
		// onError and a false return.
		CDCRecord parsedSql = super.next();
		try {
			processedRecrd = eventGen.getEvent(parsedSql);
			return true;
		} catch (Exception e) {
			this.logger.error("Exception while parsing {" + parsedSql.toStringDetails() + "} and error message {" + e.getMessage() + "}", e);
			Exception e1 = new LayerException(e, parsedSql);
			onError(e1);
			return false;
		}
	}

	/**
	 * Initializes the event generator used by this layer.
	 */
	@Override
	public void init(Property prop) throws Exception {
		super.init(prop);
		boolean eventGenOriginTimestamp = prop.getBoolean("EventGeneratorWithTimestamp", false);
		eventGen = eventGenOriginTimestamp ? new EventGeneratorWithTimestamp(prop) : new EventGenerator(prop);
	}

	@Override
	public void close() {
		super.close();
	}
}
