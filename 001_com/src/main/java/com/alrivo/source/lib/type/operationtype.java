/*
 * Three data-operation constants: insert, update and delete.
 */
package com.alrivo.source.lib.type;

public enum operationtype {
 WA_INSERT,
 WA_UPDATE,
 WA_DELETE

}
