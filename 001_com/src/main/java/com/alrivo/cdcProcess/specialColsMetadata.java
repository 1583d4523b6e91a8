/*
 * Declares yes-or-no queries about XML, virtual, geometry, LOB and BFILE columns, plus an XML
 * check by column name.
 */
package com.alrivo.cdcProcess;

public interface specialColsMetadata {

	boolean hasXMLColumns();
	boolean hasVirtualColumns();
	boolean hasGeometryColumns();
	boolean isXMLColumn(String columnName);
	boolean hasLOBColumns();
	boolean hasBFILEColumns();

}
