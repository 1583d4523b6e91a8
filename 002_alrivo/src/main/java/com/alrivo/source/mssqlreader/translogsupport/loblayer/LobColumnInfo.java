/*
 * Collects the pieces of one large-object column value as they arrive from the transaction log,
 * then hands back the assembled value. The constructor picks the buffer from the operation name: a
 * byte array of the announced total length for binary headers, or a StringBuilder for character
 * and national character headers. appendData is fed one continuation record at a time and grows
 * that buffer. getData turns the buffer into the value placed in the row, and the null and empty
 * flags take precedence over any buffered data.
 */
package com.alrivo.source.mssqlreader.translogsupport.loblayer;

import com.alrivo.cdcProcess.CDCRecord;
import com.alrivo.source.mssqlreader.translogsupport.mssqlbaselayer.OpCode;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LobColumnInfo {
    public String tableName;
    public int colIndex;
    public String operationName;
    public int totalLength;
    /**
     * Counts the bytes or characters received so far; for binary data it is also the offset where
     * the next chunk is written.
     */
    public int currentLength;
    public String lobIndentifier;
    /**
     * Holds a byte[] or a StringBuilder while collecting, and stays null when the operation name
     * matches none of the three header kinds.
     */
    public Object lobData;
    public boolean isNull;
    public boolean isEmpty;

    Logger logger = LogManager.getLogger(LobColumnInfo.class);

    public LobColumnInfo(String tableName,int colIndex , String operationName , int totalLength,String lobIndentifier, boolean isNull, boolean isEmpty){
        this.tableName=tableName;
        this.colIndex=colIndex;
        this.operationName=operationName;
        this.totalLength=totalLength;
        this.lobIndentifier=lobIndentifier;
        this.currentLength = 0;
        // The whole array is allocated up front because binary chunks are copied into fixed
        // positions rather than appended.
        if(this.operationName.equalsIgnoreCase(OpCode.BLOBHeader.toString())){
            lobData = new byte[totalLength];
        }
        else if(this.operationName.equalsIgnoreCase(OpCode.CLOBHeader.toString()) || this.operationName.equalsIgnoreCase(OpCode.NCLOBHeader.toString())){
            lobData = new StringBuilder();
        }
        this.isNull = isNull;
        this.isEmpty = isEmpty;
    }

    public int getColIndex() {
        return colIndex;
    }

    public void setColIndex(int colIndex) {
        this.colIndex = colIndex;
    }

    public void appendData(CDCRecord record){
        // A null or empty flag overrides the record, so its chunk is never read and the buffer is
        // replaced by null or an empty string.
        if(isNull){
            if(logger.isDebugEnabled())
                logger.debug(" Data: null bcos isNull flag is set");
            lobData = null;
        }
        else if(isEmpty){
            if(logger.isDebugEnabled())
                logger.debug(" Data: empty bcos isEmpty flag is set");
            lobData = "";
        }
        else {
            if (this.operationName.equalsIgnoreCase(OpCode.BLOBHeader.toString())) {
                byte[] data = (byte[]) record.afterColumnValues[0].value;
                if(logger.isDebugEnabled() && data.length != 0)
                    logger.debug(" Data: " + data + " Length: " + data.length);
                // With totalLength 10 and chunks of 4 and 6 bytes, the first lands at offsets 0 to
                // 3 and the second at 4 to 9, leaving currentLength at 10; a chunk that runs past
                // totalLength makes arraycopy throw IndexOutOfBoundsException.
                if(data.length != 0) {
                    // Each chunk is copied right after the bytes received so far.
                    System.arraycopy(data, 0, this.lobData, this.currentLength, data.length);
                    this.currentLength = this.currentLength + data.length;
                }
            } else if (this.operationName.equalsIgnoreCase(OpCode.CLOBHeader.toString()) || this.operationName.equalsIgnoreCase(OpCode.NCLOBHeader.toString())) {
                String data = (String) record.afterColumnValues[0].value;
                if(logger.isDebugEnabled()) {
                    if (data != null)
                        logger.debug(" Data: " + data + " Length: " + data.length());
                    else
                        logger.debug(" Data: null");
                }
                // Null string chunks are skipped, so they change neither the text nor the count.
                if(data != null) {
                    ((StringBuilder) this.lobData).append(data);
                    this.currentLength = this.currentLength + data.length();
                }
            }
        }
    }

    public Object getData(){
        if(this.isNull)
            return null;
        // Empty values come back typed by kind, as an empty string for character LOBs and a
        // zero-length array otherwise, whatever was appended.
        if(this.isEmpty) {
            if (this.operationName.equalsIgnoreCase(OpCode.CLOBHeader.toString()) || this.operationName.equalsIgnoreCase(OpCode.NCLOBHeader.toString()))
                return "";
            else
                return new byte[0];
        }

        // If no chunk added anything, the value is reported as null rather than empty; binary data
        // is returned as the preallocated array itself, which is totalLength long.
        if(this.lobData == null || currentLength == 0)
            return null;
        else if(this.operationName.equalsIgnoreCase(OpCode.CLOBHeader.toString()) || this.operationName.equalsIgnoreCase(OpCode.NCLOBHeader.toString()))
            return this.lobData.toString();
        else
            return this.lobData;
    }

    public String toStringDetails(){
        StringBuilder strbuilder = new StringBuilder();
        strbuilder.append("{");
        strbuilder.append(System.lineSeparator());

        if(tableName!=null)
            strbuilder.append("TableName :"+tableName);
        strbuilder.append(System.lineSeparator());

        strbuilder.append("ColIndex :"+colIndex);
        strbuilder.append(System.lineSeparator());

        if(operationName!=null)
            strbuilder.append("OperationName :"+operationName);
        strbuilder.append(System.lineSeparator());

        strbuilder.append("TotalLength :"+totalLength);
        strbuilder.append(System.lineSeparator());

        strbuilder.append("CurrentLength :"+currentLength);
        strbuilder.append(System.lineSeparator());

        if(operationName!=null)
            strbuilder.append("LobIndentifier :"+lobIndentifier);
        strbuilder.append(System.lineSeparator());

        // Data is printed only once some has been collected, using the same test as getData.
        if(this.lobData!=null && currentLength != 0) {
            if(this.operationName.equalsIgnoreCase(OpCode.CLOBHeader.toString()) || this.operationName.equalsIgnoreCase(OpCode.NCLOBHeader.toString())) {
                strbuilder.append("Data Length:" + this.lobData.toString().length());
                strbuilder.append("Data :" + this.lobData.toString());
            } else {
                strbuilder.append("Data Length:" + ((byte[])this.lobData).length);
                strbuilder.append("Data :" + this.lobData);
            }
        }
        strbuilder.append("}");
        strbuilder.append(System.lineSeparator());
        return strbuilder.toString();
    }
}
