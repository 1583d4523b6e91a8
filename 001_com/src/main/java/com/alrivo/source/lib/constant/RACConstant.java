package com.alrivo.source.lib.constant;

/**
 * Both recovery thresholds are in seconds. The warning threshold is the lower one, so it is
 * reached before failure.
 */
public class RACConstant extends Constant {
	public static final String RAC_INSTANCES = "RACInstances";
	/**
	 * 60 seconds - Threshold for RAC recovery duration after which a warning applies
	 */
	public static final long RAC_RECOVERY_DURATION_WARN_SEC = 60;
	/**
	 * 300 seconds - Threshold for RAC recovery duration after which recovery fails
	 */
	public static final long RAC_RECOVERY_DURATION_FAIL_SEC = 300;

}
