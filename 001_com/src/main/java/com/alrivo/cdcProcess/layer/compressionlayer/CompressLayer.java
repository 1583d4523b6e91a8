/*
 * Wraps a linked layer and compresses each record it yields. hasNext pulls, compresses and stores
 * the next record, and next returns that stored record, so each next call must follow exactly one
 * hasNext call. init must run first to create the compressor.
 */
package com.alrivo.cdcProcess.layer.compressionlayer;

import com.alrivo.cdcProcess.CDCRecord;
import com.alrivo.cdcProcess.Layer;
import com.alrivo.source.lib.prop.Property;

public class CompressLayer extends Layer{
	
	private CDCRecord processedRecord;
	Compressor compressor;
	
	public CompressLayer(Layer linkedLayer) {
		super(linkedLayer);
	}
	
	@Override
	public CDCRecord next() {
		return processedRecord;
	}

	@Override
	public boolean hasNext() {
		if(!super.hasNext()){
			return false;
		}
		
		CDCRecord record = super.next();
		
		try {
			processedRecord=compressor.compress(record);
		} catch (Exception e) {
			// A failed compression notifies observers and ends iteration.
			onError(e);
			return false;
		}
		return true;
	}
	
	public void init(Property prop) throws Exception{
		super.init(prop);
		compressor=new Compressor();
	}
	
	@Override
	public void close() {
		super.close();
	}

}
