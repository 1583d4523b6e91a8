/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.web.api;

/**
 * Rolled-up monitoring metrics of the platform's web API.
 */
public class RollupMonMetricsAPI {
	/** A metric a component starts its monitoring with. */
	public static class RollupMonMetricsForInit {
	}
}
