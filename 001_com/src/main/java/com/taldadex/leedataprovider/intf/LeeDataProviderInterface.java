/*
 * Contract for gathering LEE entries from events, reading them keyed by event ID, and clearing
 * them.
 */
package com.taldadex.leedataprovider.intf;

import com.alrivo.event.Event;
import com.alrivo.runtime.lee.SourceLeeEntry;
import com.alrivo.uuid.UUID;

import java.util.Map;

public interface LeeDataProviderInterface {

        void addToLeeSampleEntries(Event  event);

        Map<UUID,SourceLeeEntry> getLeeEntries();

        void resetLeeEntries();

}
