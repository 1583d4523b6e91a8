package com.taldadex.ddl.lib.util;

import com.taldadex.Identifier.IdentifierMetadata;
import com.taldadex.Identifier.TableIdentifier;

import java.util.ArrayList;
import java.util.List;

public class IdentifiersUtil {

	/**
	 * One TableIdentifier per name, in the given order; "dbo.Employee" gives schema dbo and
	 * table Employee.
	 */
	public static List<TableIdentifier> convertFQNToTableIdentifiers(List<String> fullyQualifiedNames,
			IdentifierMetadata metadata) {
		List<TableIdentifier> tableIdentifiers = new ArrayList<TableIdentifier>();
		for (String fullyQualifiedName : fullyQualifiedNames) {
			tableIdentifiers.add(new TableIdentifier(fullyQualifiedName, metadata));
		}
		return tableIdentifiers;
	}
}
