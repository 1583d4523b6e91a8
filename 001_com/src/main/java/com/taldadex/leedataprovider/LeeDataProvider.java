/*
 * Keeps a bounded set of LEE entries from a stream of events: the first event that carries one,
 * every Nth counted entry after it, and the newest one. Callers feed events through
 * addToLeeSampleEntries, read the ordered set with getLeeEntries, then call resetLeeEntries to
 * start a new window; the counter and stored entries persist across these calls.
 */
package com.taldadex.leedataprovider;

import com.taldadex.leedataprovider.intf.LeeDataProviderInterface;
import com.alrivo.event.Event;
import com.alrivo.runtime.lee.SourceLeeEntry;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.uuid.UUID;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LeeDataProvider implements LeeDataProviderInterface {


    /**
     * Sampling interval used when the property below is not set.
     */
    private int DEFAULT_THRESHOLD_EVENTCOUNT = 100;
    private int leeThresholdForAck;

    private final String thresholdCountProperty = "_h_LeeThresholdEventCount";
    private static final Logger logger = LogManager.getLogger(LeeDataProvider.class);
    private Map<UUID, SourceLeeEntry> leeSamples;

    private UUID firstEventID;
    private UUID lastEventID;

    private SourceLeeEntry firstLeeEntry;
    private SourceLeeEntry lastLeeEntry;


    private int sampleCount;

    public LeeDataProvider(Property prop) {
        leeThresholdForAck = prop.getInt(this.thresholdCountProperty, DEFAULT_THRESHOLD_EVENTCOUNT);
        logger.info("LEE Samples will be collected for every { " + leeThresholdForAck + " } events");
        leeSamples = new LinkedHashMap<>();
    }

    @Override
    public void addToLeeSampleEntries(Event event) {
        // Events without a LEE entry are skipped and do not advance the counter.
        SourceLeeEntry sourceLeeEntry = event.getLeeEntry();
        if (sourceLeeEntry != null) {
            sampleCount++;
            if (firstEventID == null) {
                firstEventID = event.get_wa_SimpleEvent_ID();
                firstLeeEntry = sourceLeeEntry;

            } else {
                // The first entry counts as 1, so with N of 100 the 100th, 200th and later
                // multiples become samples.
                if (sampleCount % leeThresholdForAck == 0) {
                    leeSamples.put(event.get_wa_SimpleEvent_ID(), sourceLeeEntry);
                }
                // Overwritten by each later entry, so it ends as the newest one.
                lastEventID = event.get_wa_SimpleEvent_ID();
                lastLeeEntry = sourceLeeEntry;
            }
        }
    }

    @Override
    public Map<UUID, SourceLeeEntry> getLeeEntries() {
        // A new map is built on each call, ordered first, samples, last; when the newest entry is
        // also a sample, its key keeps the sample position.
        Map<UUID, SourceLeeEntry> leeEntriesForAck = new LinkedHashMap<>();
        if (firstEventID != null) {
            leeEntriesForAck.put(firstEventID, firstLeeEntry);
        }

        if (!leeSamples.isEmpty()) {
            leeEntriesForAck.putAll(leeSamples);
        }

        if (lastEventID != null) {
            leeEntriesForAck.put(lastEventID, lastLeeEntry);
        }
        return leeEntriesForAck;
    }

    @Override
    public void resetLeeEntries() {
        firstEventID = null;
        lastEventID = null;
        firstLeeEntry = null;
        lastLeeEntry = null;
        sampleCount = 0;
        leeSamples.clear();
    }
}
