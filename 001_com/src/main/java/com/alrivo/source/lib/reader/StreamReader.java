/*
 * Hands out blocks of up to 64 KB read from dataSource, an input stream over another strategy.
 * Setup, end-of-file checks, component identity and closing are passed on to that linked strategy.
 * dataSource starts null and is not assigned in this class, so readBlock returns null until it is
 * set.
 */
package com.alrivo.source.lib.reader;

import com.alrivo.common.exc.AdapterException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Strategy that reads blocks from an input stream (dataSource) set up over the strategy it links
 * to.
 */
public class StreamReader extends ReaderBase {
	private static final int BLOCK_SIZE = 64 * 1024;

	protected ReaderBase linkedStrategy;
	protected InputStream dataSource;

	public StreamReader(ReaderBase link) throws AdapterException {
		super(link.property());
		this.linkedStrategy = link;
	}

	@Override
	public void init() throws AdapterException {
		linkedStrategy.init();
	}

	/**
	 * Up to 64 KB from dataSource, or null when it has nothing now or is not set.
	 */
	@Override
	public Object readBlock() throws AdapterException {
		if (dataSource == null)
			return null;
		try {
			byte[] buffer = new byte[BLOCK_SIZE];
			int count = dataSource.read(buffer);
			// Both -1 (end of stream) and 0 become null, meaning "no data now".
			if (count <= 0)
				return null;
			// A short read is copied so the block's length equals the bytes read; for example,
			// 1000 bytes give a 1000-byte array.
			return count == buffer.length ? buffer : Arrays.copyOf(buffer, count);
		} catch (IOException e) {
			throw new AdapterException(com.alrivo.common.errors.Error.GENERIC_IO_EXCEPTION, e);
		}
	}

	@Override
	public boolean isEOFReached() throws AdapterException {
		return linkedStrategy.isEOFReached();
	}

	@Override
	public void setComponentName(String instanceName) {
		super.setComponentName(instanceName);
		linkedStrategy.setComponentName(instanceName);
	}

	@Override
	public void setComponentUUID(com.alrivo.uuid.UUID componentUUID) {
		super.setComponentUUID(componentUUID);
		linkedStrategy.setComponentUUID(componentUUID);
	}

	@Override
	public void setDistributionID(String distributedID) {
		super.setDistributionID(distributedID);
		linkedStrategy.setDistributionID(distributedID);
	}

	@Override
	public void close() throws IOException {
		try {
			if (dataSource != null)
				dataSource.close();
		} finally {
			// Runs in finally, so the linked strategy is closed even when closing dataSource
			// throws.
			linkedStrategy.close();
		}
	}
}
