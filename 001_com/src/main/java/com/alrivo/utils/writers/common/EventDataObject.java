package com.alrivo.utils.writers.common;

import com.alrivo.recovery.ImmutableStemma;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * One buffered row for a BatchableWriter: the present columns with their values in column order,
 * the operation, the key column names (null for untyped events), the position received with the
 * event, and the type's fields (null for untyped events).
 */
public class EventDataObject {
    public final Map<String, Object> columnsAndData;
    public final String operationName;
    public final List<String> keys;
    public final ImmutableStemma position;
    public final Field[] fields;

    public EventDataObject(Map<String, Object> columnsAndData, String operationName, List<String> keys, ImmutableStemma position, Field[] fields) {
        this.columnsAndData = columnsAndData;
        this.operationName = operationName;
        this.keys = keys;
        this.position = position;
        this.fields = fields;
    }
}
