/*
 * Lays out piped Kinesis events as four columns and builds each message offset from the string in
 * the first slot. initColumns must run before getMessageOffset, since it creates the data array
 * that the offset is read from.
 */
package com.alrivo.source.kinesis;

import com.alrivo.kafka.Offset;
import com.alrivo.kinesis.KinesisOffset;
import com.alrivo.source.lib.constant.CDCConstant;
import com.alrivo.source.lib.io.common.EventPipedInputStream;
import com.alrivo.source.lib.meta.ByteColumn;
import com.alrivo.source.lib.meta.Column;
import com.alrivo.source.lib.meta.IntegerColumn;
import com.alrivo.source.lib.meta.StringColumn;

public class KinesisPipedInputStream extends EventPipedInputStream {

	public KinesisPipedInputStream(int pipeLength) {
		super(pipeLength);
	}

	@Override
	public void initColumns() {
		columns = new Column[4];
		columns[0] = new StringColumn();
		// This first column holds the string that getMessageOffset wraps in a KinesisOffset.
		columns[0].setSize(56);
		
		columns[1] = new ByteColumn();
		columns[1].setSize(CDCConstant.BYTE_SIZE);

		columns[2] = new IntegerColumn();
		columns[2].setSize(CDCConstant.INTEGER_SIZE);

		columns[3] = new StringColumn();

		data = new Object[4];
	}
	
	@Override
	public Offset getMessageOffset() {
		return new KinesisOffset((String)data[0]);
	}



}
