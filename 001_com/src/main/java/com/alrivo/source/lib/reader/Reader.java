package com.alrivo.source.lib.reader;

import com.alrivo.common.exc.AdapterException;
import com.alrivo.recovery.CheckpointDetail;
import com.alrivo.runtime.components.Flow;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.uuid.UUID;

import java.io.IOException;
import java.io.InputStream;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The InputStream a parser reads: the blocks of a ReaderBase strategy, byte by byte. A read
 * returns -1 when the strategy has no data at the moment; more may come later.
 */
public class Reader extends InputStream {
	private static final Logger logger = LogManager.getLogger(Reader.class);

	private final ReaderBase strategy;
	private byte[] block;
	private int blockPosition;
	private boolean recoveryMode;
	private Flow flow;

	public Reader(ReaderBase strategy) {
		this.strategy = strategy;
	}

	/**
	 * Reader over the files named by the properties (see FileReader); with an archive type
	 * (Property.ARCHIVE_TYPE) the files are archives whose entries are read. In recovery mode the
	 * reader is positioned by position(); otherwise it starts at the first file. The observer, if
	 * given, is told when each file or entry opens and closes.
	 */
	public static Reader createInstance(Observer observer, Property prop, boolean recoveryMode) throws AdapterException {
		ReaderBase strategy = new FileReader(prop);
		if (StringUtils.isNotBlank(prop.getString(Property.ARCHIVE_TYPE, "")))
			strategy = new ArchiveExtractor(strategy);
		strategy.init();
		Reader reader = new Reader(strategy);
		reader.recoveryMode = recoveryMode;
		if (observer != null)
			reader.registerObserver(observer);
		return reader;
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		int count = read(one, 0, 1);
		return count <= 0 ? -1 : one[0] & 0xff;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		if (length == 0)
			return 0;
		while (block == null || blockPosition >= block.length) {
			Object data;
			try {
				data = strategy.readBlock();
			} catch (AdapterException e) {
				throw new IOException(e);
			}
			if (data == null)
				return -1;
			block = (byte[]) data;
			blockPosition = 0;
		}
		int count = Math.min(length, block.length - blockPosition);
		System.arraycopy(block, blockPosition, buffer, offset, count);
		blockPosition += count;
		return count;
	}

	@Override
	public int available() throws IOException {
		return block == null ? 0 : block.length - blockPosition;
	}

	/**
	 * Milliseconds to back off when no data is available.
	 */
	public int eofdelay() {
		return strategy.eofdelay();
	}

	public void setComponentName(String componentName) {
		strategy.setComponentName(componentName);
	}

	public void setComponentUUID(UUID componentUUID) {
		strategy.setComponentUUID(componentUUID);
	}

	public void setFlow(Flow flow) {
		this.flow = flow;
	}

	public void setDistributionID(String distributionID) {
		strategy.setDistributionID(distributionID);
	}

	/**
	 * Moves to the checkpoint in recovery mode; outside it the reader starts at the beginning.
	 */
	public void position(CheckpointDetail checkpoint, boolean isRecoveryMBean) throws AdapterException {
		if (!recoveryMode) {
			if (logger.isDebugEnabled())
				logger.debug("Not in recovery mode, reading from the start");
			return;
		}
		block = null;
		strategy.position(checkpoint, isRecoveryMBean);
	}

	/**
	 * The observer must be a java.util.Observer; callers holding it under another type (a parser)
	 * check that first.
	 */
	public void registerObserver(Object observer) {
		strategy.registerObserver((Observer) observer);
	}

	@Override
	public void close() throws IOException {
		strategy.close();
	}
}
