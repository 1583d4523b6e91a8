/*
 * Keeps a small sample of the lee entries for one directory: the first entry offered, every entry
 * whose shared event count is a multiple of samplingRate, and the most recent entry. For counts 1
 * to 250 it keeps entries 1, 100, 200 and 250.
 */
package com.alrivo.utils.writers.datavalidation;

import com.alrivo.runtime.lee.SourceLeeEntry;
import com.alrivo.uuid.UUID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class LeeEntryCollector {

    private List<DataValidationLeeEntry> leeSamples = new ArrayList<DataValidationLeeEntry>();
    private DataValidationLeeEntry firstEntry;
    private DataValidationLeeEntry lastEntry;
    private int samplingRate = 100;

    public LeeEntryCollector() {

    }

    public void addLeeEvent(UUID uuid, SourceLeeEntry leeEntry, int currentEventCount) {

        // The first call sets firstEntry whatever its count is, so that entry is never also
        // sampled or made the last entry.
        if (firstEntry == null) {
            firstEntry = new DataValidationLeeEntry(uuid, leeEntry);
        } else {
            if (currentEventCount % samplingRate == 0) {
                leeSamples.add(new DataValidationLeeEntry(uuid, leeEntry));
            }
            // update last entry with current entry
            lastEntry = new DataValidationLeeEntry(uuid, leeEntry);
        }

    }

    /**
     * Entries with the same UUID collapse to one key, so when count 200 is also the last event,
     * the sample and the last entry give a single map entry.
     */
    public Map<UUID, SourceLeeEntry> getLeeSamples() {
        Map<UUID, SourceLeeEntry> leeEntryMap = new HashMap<UUID, SourceLeeEntry>();

        if (firstEntry != null) {
            leeEntryMap.put(firstEntry.getUUID(), firstEntry.getLeeEntry());
        }

        if (leeSamples != null && leeSamples.size() >= 0) {

            for (DataValidationLeeEntry entry : leeSamples) {
                leeEntryMap.put(entry.getUUID(), entry.getLeeEntry());
            }

        }

        if (lastEntry != null) {
            leeEntryMap.put(lastEntry.getUUID(), lastEntry.getLeeEntry());
        }

        return leeEntryMap;
    }
}
