/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.runtime.components;

import com.alrivo.runtime.meta.MetaInfo;

/**
 * A deployed object of an application: its metadata and the flow it runs in.
 */
public abstract class FlowComponent {
	protected final MetaInfo.MetaObject metaInfo;
	protected final Flow flow;
	protected boolean dataValidationEnabled;

	protected FlowComponent(MetaInfo.MetaObject metaInfo, Flow flow) {
		this.metaInfo = metaInfo;
		this.flow = flow;
	}

	public MetaInfo.MetaObject getMetaInfo() {
		return metaInfo;
	}

	public Flow getFlow() {
		return flow;
	}

	public boolean isDataValidationEnabled() {
		return dataValidationEnabled;
	}
}
