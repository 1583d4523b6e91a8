/*
 * Computes a partition key string for each event. The lookup is built once in the constructor,
 * either from a comma-separated PartitionKey property naming fields or, without that property,
 * from the key factory of the input stream found in the metadata repository.
 */
package com.alrivo.source.lib.utils;

import com.alrivo.event.Event;
import com.alrivo.metaRepository.MetadataRepository;
import com.alrivo.runtime.meta.MetaInfo;
import com.alrivo.security.WASecurityManager;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.source.lib.utils.lookup.EventLookup;
import com.alrivo.source.lib.utils.lookup.EventLookupFactory;
import com.alrivo.uuid.UUID;

import java.lang.reflect.Field;

public class PartitionKeyLookup {

  private EventLookup eventLookup = null;
  private static final String PARTITIONKEY = "PartitionKey";

  public PartitionKeyLookup(Property property, Field[] fields, UUID inputStream)
      throws Exception {
    eventLookup = initializeEventLookup(property, fields, inputStream);
  }

  private EventLookup initializeEventLookup(
      Property property, Field[] fields, UUID inputStream) throws Exception {
    EventLookup lookup = null;
    final String partitionKey = (String) property.getMap().get(PARTITIONKEY);
    if (partitionKey != null) {
      // A present but blank property is rejected rather than treated as absent.
      if (partitionKey.trim().isEmpty()) {
        throw new com.taldadex.io.target.commons.exception.exceptions.IllegalArgumentException(
            "Specfied PartitionKey property is empty. Please specify a valid value.");
      }

      // Parts are not trimmed, so "a, b" passes " b" with its leading space.
      final String[] partitionKeys = partitionKey.split(",");
      lookup = EventLookupFactory.getEventLookup(fields, partitionKeys);
    } else {
      // Without the property, inputStream must resolve to a Stream object; its full name and key
      // factory build the lookup.
      final MetaInfo.Stream stream =
          (MetaInfo.Stream)
              MetadataRepository.getINSTANCE()
                  .getMetaObjectByUUID(inputStream, WASecurityManager.get().getTOKEN());

      lookup =
          EventLookupFactory.getEventLookup(
              stream.getFullName(), stream.getKeyFactory());
    }

    return lookup;
  }

  private String getPartitionId(Event event) throws Exception {
    if (eventLookup != null) {
      // The lookup result's string form is flattened by removing brackets, commas and spaces, e.g.
      // "[7, abc]" becomes "7abc".
      String lookupValue = eventLookup.get(event).toString();

      lookupValue = lookupValue.replaceAll("\\[", "");
      lookupValue = lookupValue.replaceAll("\\]", "");
      lookupValue = lookupValue.replaceAll(",", "").replaceAll(" ", "");
      return lookupValue;
    }

    return "0"; // Without a lookup the partition is always "0"
  }

  public String getPartitionKeyValue(Event event) throws Exception {
    return getPartitionId(event);
  }
}
