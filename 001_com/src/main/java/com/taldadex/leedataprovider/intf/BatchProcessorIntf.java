package com.taldadex.leedataprovider.intf;

import com.alrivo.runtime.lee.SourceLeeEntry;
import com.alrivo.uuid.UUID;

import java.util.Map;

/**
 * Any custom batch processor should implement this method and provide the LEE samples Map
 */
public interface BatchProcessorIntf {
    /**
     * Return the LEE samples of the batch, keyed by event ID.
     */
    public Map<UUID, SourceLeeEntry> getLeeSamples();
}
