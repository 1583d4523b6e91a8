/*
 * Pairs an event ID with its lee entry so that LeeEntryCollector can keep the two together; the ID
 * can be replaced later through setUuid.
 */
package com.alrivo.utils.writers.datavalidation;

import com.alrivo.runtime.lee.SourceLeeEntry;
import com.alrivo.uuid.UUID;

class DataValidationLeeEntry {

    private UUID uuid;
    private SourceLeeEntry leeEntry;

    public DataValidationLeeEntry(UUID uuid, SourceLeeEntry leeEntry) {
        this.uuid = uuid;
        this.leeEntry = leeEntry;
    }

    /**
     * @param uuid
     *            the uuid to set
     */
    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * @return the uuid
     */
    public UUID getUUID() {
        return uuid;
    }

    /**
     * @return the leeEntry
     */
    public SourceLeeEntry getLeeEntry() {
        return leeEntry;
    }

}
