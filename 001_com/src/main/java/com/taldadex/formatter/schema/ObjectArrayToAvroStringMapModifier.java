/*
 * Turns a data or before array into a LinkedHashMap of column name to string value, which keeps
 * column order. DDL events yield only a DDLCommand entry taken from element 0. Otherwise the
 * column names come from the declared fields of the event's type class, looked up once per
 * typeUUID and cached in this instance. When that lookup cannot be done, the map falls back to
 * index keys "0", "1" and so on. Columns that IS_PRESENT reports as absent are left out, while
 * present nulls map to null.
 */
package com.taldadex.formatter.schema;

import com.alrivo.common.constants.Constant;
import com.alrivo.metaRepository.MetaDataRepositoryException;
import com.alrivo.metaRepository.MetadataRepository;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.runtime.BuiltInFunc;
import com.alrivo.runtime.meta.MetaInfo;
import com.alrivo.security.WASecurityManager;
import com.alrivo.utils.writers.common.SpecialCharacterUtility;
import com.alrivo.uuid.UUID;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Converts a 'data' or 'before' object array into a map of field name to string value.
 * For DDL events only the DDL command is put into the map.
 */

class ObjectArrayToAvroStringMapModifier extends AvroFieldModifier {

    private static final Logger logger = LogManager.getLogger(ObjectArrayToAvroStringMapModifier.class);
    /**
     * Caches all declared fields of the type class; unlike getFieldsOfType in the formatter, this
     * list is not filtered to public fields.
     */
    private HashMap<UUID, Field[]> typeUUIDCache = new HashMap<>();

    // method will give Map converted from Object array
    @Override
    public Map<String, String> getModifiedValue(Object rawEvent, Object fieldValue) throws SQLException {
        if (fieldValue == null) return null;
        Field[] fieldsOfThisTable = null;
        WAEvent event = (WAEvent) rawEvent;
        Object[] dataOrBeforeArray = (Object[]) fieldValue;
        Map<String, String> dataOrBeforeArrayMap = new LinkedHashMap<>();
        Object operationType = event.metadata.get(Constant.OPERATION_TYPE);
        if (operationType != null && !((String) operationType).isEmpty()
                        && ((String) operationType).equalsIgnoreCase(Constant.DDL_OPERATION)) {
            dataOrBeforeArrayMap.put("DDLCommand", dataOrBeforeArray[0] != null ? dataOrBeforeArray[0].toString() : null);
            return dataOrBeforeArrayMap;
        } else {
            if (event.typeUUID != null) {
                if (typeUUIDCache.containsKey(event.typeUUID)) {
                    fieldsOfThisTable = typeUUIDCache.get(event.typeUUID);
                } else {
                    try {
                        final MetaInfo.Type dataType = (MetaInfo.Type) MetadataRepository.getINSTANCE()
                                .getMetaObjectByUUID(event.typeUUID, WASecurityManager.get().getTOKEN());
                        final Class<?> typeClass = ClassLoader.getSystemClassLoader().loadClass(dataType.className);
                        fieldsOfThisTable = typeClass.getDeclaredFields();
                        typeUUIDCache.put(event.typeUUID, fieldsOfThisTable);
                    } catch (MetaDataRepositoryException | ClassNotFoundException e) {
                        // A failed lookup is only logged and is not cached, so the next event with
                        // this typeUUID tries the repository again.
                        logger.warn("Unable to fetch the type for table " +
                                event.metadata.get("TableName") + e);
                    }
                }
            }

            if (fieldsOfThisTable != null) {
                Integer i = 0;
                while (i < dataOrBeforeArray.length) {
                    // Absent columns are skipped entirely, so a map with fewer keys than the array
                    // has elements means some columns were not captured.
                    boolean isPresent = BuiltInFunc.IS_PRESENT(event, dataOrBeforeArray, i);
                    if (isPresent) {
                        String dataOrBeforeArrayString = null;
                        if (dataOrBeforeArray[i] instanceof java.sql.Array) {
                            // SQL arrays are rendered with Arrays.toString, so elements 1 and 2
                            // give "[1, 2]".
                            dataOrBeforeArrayString = Arrays.toString(((Object[]) ((java.sql.Array) dataOrBeforeArray[i]).getArray()));
                        } else if (dataOrBeforeArray[i] != null) {
                            dataOrBeforeArrayString = dataOrBeforeArray[i].toString();
                        }
                        // Element i is named by declared field i, so the array must follow the
                        // class's field order.
                        String fieldName = fieldsOfThisTable[i].getName();
                        fieldName = SpecialCharacterUtility.replaceDollar(fieldName);
                        dataOrBeforeArrayMap.put(fieldName, dataOrBeforeArrayString);
                    }
                    i++;
                }
            } else {
                Integer i = 0;
                while (i < dataOrBeforeArray.length) {
                    // The fallback path has no names or presence check, so every element gets its
                    // index as the key.
                    dataOrBeforeArrayMap.put(i.toString(), dataOrBeforeArray[i] != null ? dataOrBeforeArray[i].toString() : null);
                    i++;
                }
            }
            return dataOrBeforeArrayMap;
        }
    }
}
