/*
 * Tracks, per directory name, which events have been written so they can be acknowledged later
 * through the receipt callback. Each event passed to addEventToEventList has its ID queued when
 * data validation is enabled, and its lee entry is offered to a sampler for that directory.
 * acknowledgeEvents then acks the queued IDs one by one, acks the sampled lee entries as one map
 * and drops that sampler. The event counter that drives sampling is a single field shared by every
 * directory, and it is zeroed whenever any directory is acknowledged.
 */
package com.alrivo.utils.writers.datavalidation;

import com.alrivo.event.Event;
import com.alrivo.runtime.components.ReceiptCallback;
import com.alrivo.runtime.components.Target;
import com.alrivo.runtime.lee.SourceLeeEntry;
import com.alrivo.uuid.UUID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A helper class for the data validation feature.
 */
public class DataValidationHelper {

    /**
     * Event IDs waiting for acknowledgement, keyed by directory name; after its directory is
     * acknowledged, the list stays in the map but is empty.
     */
    private Map<String, List<UUID>> dataValidationEventCache = null;
    private ReceiptCallback receiptCallback = null;
    private boolean isDynamicDirectoryEnabled = false;
    private boolean dataValidationEnabled = false;
    /**
     * Running count of events that carry a lee entry, across all directories; LeeEntryCollector
     * samples on multiples of its rate of this value.
     */
    int eventCount = 0;
    private Map<String, LeeEntryCollector> leeSamples = null;

    public DataValidationHelper(ReceiptCallback receiptCallback, boolean isDynamicDirectoryEnabled) {
        this.dataValidationEventCache = new HashMap<String, List<UUID>>();
        this.receiptCallback = receiptCallback;
        this.isDynamicDirectoryEnabled = isDynamicDirectoryEnabled;
        // The callback must also be a Target, or this cast throws ClassCastException; the flag is
        // read once here, so later changes on the target are not seen.
        this.dataValidationEnabled = ((Target) this.receiptCallback).isDataValidationEnabled();
        this.leeSamples = new ConcurrentHashMap<String, LeeEntryCollector>();
    }

    public void addEventToEventList(Event event, String directoryName) {

        // store the event id to be acknowledged later.
        if (dataValidationEnabled && event.get_wa_SimpleEvent_ID() != null) {
            if (!dataValidationEventCache.containsKey(directoryName)) {
                List<UUID> eventList = new ArrayList<UUID>();
                eventList.add(new UUID(event.get_wa_SimpleEvent_ID()));
                dataValidationEventCache.put(directoryName, eventList);
            } else {
                List<UUID> eventList = dataValidationEventCache.get(directoryName);
                eventList.add(new UUID(event.get_wa_SimpleEvent_ID()));
                dataValidationEventCache.put(directoryName, eventList);
            }
        }

        addLeeEntry(event, directoryName);
    }

    public void acknowledgeEvents(String directoryName) {

        if (this.dataValidationEnabled) {
            List<UUID> eventList = dataValidationEventCache.get(directoryName);

            if (eventList != null && !eventList.isEmpty()) {
                // The IDs are acked from a copy, so the original list is cleared only after every
                // ID has been acked.
                List<UUID> eventList2 = new CopyOnWriteArrayList<UUID>(eventList);
                Iterator<UUID> eventListIterator = eventList2.iterator();

                while (eventListIterator.hasNext()) {
                    this.receiptCallback.ack(eventListIterator.next());
                }
                // release objects
                eventList.clear();
                eventList2.clear();
            }
        }

        // This runs whether or not data validation is enabled, and it acks an empty map when no
        // lee entry was sampled for this directory.
        this.receiptCallback.ack(getSampledLeeEntry(directoryName));
        resetLeeEntry(directoryName);
    }

    public boolean isDynamicDirectoryEnabled() {
        return isDynamicDirectoryEnabled;
    }

    public void clearResources() {
        if (dataValidationEventCache != null) {
            dataValidationEventCache.clear();
            dataValidationEventCache = null;
        }
    }

    public void addLeeEntry(Event event, String directoryName) {
        SourceLeeEntry leeEntry = event.getLeeEntry();
        UUID uuid = event.get_wa_SimpleEvent_ID();

        if (leeEntry != null) {
            // Only events with a lee entry advance the counter; their ID may be null, and it is
            // then stored as a null key.
            eventCount++;
            if (leeSamples.containsKey(directoryName)) {
                leeSamples.get(directoryName).addLeeEvent(uuid, leeEntry, eventCount);
            } else {
                LeeEntryCollector leeEntryCollector = new LeeEntryCollector();
                leeEntryCollector.addLeeEvent(uuid, leeEntry, eventCount);
                leeSamples.put(directoryName, leeEntryCollector);
            }
        }
    }

    public void resetLeeEntry(String directoryName) {
        // The reset is global, so counting also restarts from zero for other directories that
        // still have pending samples.
        eventCount = 0;
        if (leeSamples.containsKey(directoryName)) {
            leeSamples.remove(directoryName);
        }
    }

    public Map<UUID, SourceLeeEntry> getSampledLeeEntry(String directoryName) {
        Map<UUID, SourceLeeEntry> leeEntryMap = new HashMap<UUID, SourceLeeEntry>();

        if (leeSamples.containsKey(directoryName)) {
            leeEntryMap.putAll(leeSamples.get(directoryName).getLeeSamples());
        }

        return leeEntryMap;
    }

}
