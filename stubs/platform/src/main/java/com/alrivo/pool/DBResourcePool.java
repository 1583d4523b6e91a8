/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.pool;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

/**
 * A pool of database resources of one database: idle resources are handed out again, new ones
 * are made by createResource until maxConnections are in use.
 */
public abstract class DBResourcePool<T> {
	private static final Logger logger = LogManager.getLogger(DBResourcePool.class);

	public enum DB_TYPE {
		ORACLE, MSSQL
	}

	protected DB_TYPE dbType;
	protected String url;
	protected String userName;
	protected String password;
	protected int maxConnections = 10;
	protected RetryPolicy retryPolicy = RetryPolicy.get("");

	private final Deque<T> idle = new ArrayDeque<>();
	private final Set<T> inUse = new HashSet<>();

	public abstract T createResource() throws ResourceException;

	public abstract boolean closeResource(T resource) throws ResourceException;

	public void setDriverFor(DB_TYPE dbType) {
		this.dbType = dbType;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setMaxConnections(int maxConnections) {
		this.maxConnections = maxConnections;
	}

	public void setRetryPolicy(RetryPolicy retryPolicy) {
		this.retryPolicy = retryPolicy;
	}

	public T getResource() throws ResourceException {
		synchronized (this) {
			if (!idle.isEmpty()) {
				T resource = idle.pop();
				inUse.add(resource);
				return resource;
			}
			if (inUse.size() >= maxConnections)
				throw new ResourceException("All " + maxConnections + " resources of the pool for " + url + " are in use");
		}
		T resource = createResource();
		synchronized (this) {
			inUse.add(resource);
		}
		return resource;
	}

	/** Gives the resource back to the pool, or closes it when it is bad. */
	public void returnResource(T resource, boolean isBad) throws ResourceException {
		if (resource == null)
			return;
		synchronized (this) {
			inUse.remove(resource);
			if (!isBad) {
				idle.push(resource);
				return;
			}
		}
		closeResource(resource);
	}

	/** Closes the idle resources, and with force also those in use. */
	public void closeAllResource(boolean force) throws ResourceException {
		Set<T> toClose = new HashSet<>();
		synchronized (this) {
			toClose.addAll(idle);
			idle.clear();
			if (force) {
				toClose.addAll(inUse);
				inUse.clear();
			}
		}
		ResourceException failure = null;
		for (T resource : toClose) {
			try {
				closeResource(resource);
			} catch (ResourceException e) {
				logger.warn("Cannot close pooled resource of " + url, e);
				failure = e;
			}
		}
		if (failure != null)
			throw failure;
	}
}
