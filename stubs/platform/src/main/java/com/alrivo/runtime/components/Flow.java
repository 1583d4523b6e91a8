/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.runtime.components;

import com.alrivo.runtime.meta.MetaInfo;

/**
 * A running application or sub-flow, with the distribution it runs as.
 */
public class Flow extends FlowComponent {
	public final MetaInfo.Flow flowInfo;
	private final String distributionId;

	public Flow(MetaInfo.Flow flowInfo, Flow parent, String distributionId) {
		super(flowInfo, parent);
		this.flowInfo = flowInfo;
		this.distributionId = distributionId;
	}

	public MetaInfo.Flow getFlowMeta() {
		return flowInfo;
	}

	/** The application this flow belongs to: the outermost flow. */
	public Flow getTopLevelFlow() {
		return flow == null ? this : flow.getTopLevelFlow();
	}

	public String getDistributionId() {
		return distributionId;
	}
}
