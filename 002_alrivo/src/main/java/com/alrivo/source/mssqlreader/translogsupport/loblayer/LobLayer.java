/*
 * Sits in the layer chain and folds large-object log records into the row records they belong to.
 * hasNext pulls one record from the linked layer: header and continuation records are handed to a
 * LobProcessor and swallowed, while any other record passes through the processor, which may fill
 * in its LOB columns, and is kept for next() to return. init must run before hasNext, since init
 * creates the processor.
 */
package com.alrivo.source.mssqlreader.translogsupport.loblayer;

import com.alrivo.cdcProcess.CDCRecord;
import com.alrivo.cdcProcess.Layer;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.source.mssqlreader.translogsupport.mssqlbaselayer.OpCode;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LobLayer extends Layer {
    private CDCRecord processedRecord;
    Logger logger = LogManager.getLogger(LobLayer.class);
    LobProcessor lobProcessor;

    public LobLayer(Layer linkedLayer) {
        super(linkedLayer);
    }

    @Override
    public CDCRecord next(){
        return processedRecord;
    }

    @Override
    public boolean hasNext() {
        try{
            if(!super.hasNext())
                return false;
            CDCRecord record = super.next();
            String operationName = record.metadata.get("OperationName").toString();
            if(operationName.equalsIgnoreCase(OpCode.BLOBHeader.toString()) || operationName.equalsIgnoreCase(OpCode.CLOBHeader.toString()) || operationName.equalsIgnoreCase(OpCode.NCLOBHeader.toString())){
                lobProcessor.addNewLobEntry(record);
                // Returns false because a LOB fragment yields no record of its own.
                return false;
            }
            else if(operationName.equalsIgnoreCase(OpCode.Continuation.toString())){
                lobProcessor.appendDataToLobEntry(record);
                return false;
            }
            processedRecord = lobProcessor.addRecord(record);
            return true;
        }
        catch (Exception e){
            onError(e);
            return false;
        }
    }

    @Override
    public void init(Property prop) throws Exception {
        super.init(prop);
        lobProcessor = new LobProcessor();
    }

    @Override
    public void close() {
        super.close();
    }
}
