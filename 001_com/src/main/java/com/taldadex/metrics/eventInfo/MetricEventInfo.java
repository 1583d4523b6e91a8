package com.taldadex.metrics.eventInfo;

/**
 * Event details handed to the writer metrics collector with a non-interested event.
 */
public class MetricEventInfo {
}
