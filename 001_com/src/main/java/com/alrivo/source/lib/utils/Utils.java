package com.alrivo.source.lib.utils;

import com.taldadex.NotifierUtility.Utility.Util;
import com.alrivo.source.lib.constant.CDCConstant;
import com.alrivo.uuid.UUID;

import java.util.Locale;

public class Utils {

	/**
	 * Database type named by a JDBC URL: the sub-protocol after "jdbc:", lower case. SQL Server
	 * URLs ("jdbc:sqlserver:", "jdbc:jtds:sqlserver:") give "mssql", the name used when no URL is
	 * set. For example "jdbc:oracle:thin:@h:1521/db" gives "oracle" and "jdbc:mysql://h/db" gives
	 * "mysql". A URL without the "jdbc:" prefix gives "".
	 */
	public static String getDBType(String url) {
		if (url == null)
			return "";
		String lower = url.trim().toLowerCase(Locale.ROOT);
		if (!lower.startsWith("jdbc:"))
			return "";
		String rest = lower.substring("jdbc:".length());
		int end = rest.indexOf(':');
		String subProtocol = end < 0 ? rest : rest.substring(0, end);
		if (subProtocol.equals("sqlserver") || (subProtocol.equals("jtds") && rest.startsWith("jtds:sqlserver")))
			return CDCConstant.MSSQL_DBNAME;
		return subProtocol;
	}

	/**
	 * Full name (namespace.name) of the component with this UUID, or "" when the metadata
	 * repository cannot supply it.
	 */
	public static String getFullyQualifiedIdentifier(UUID uuid) {
		return Util.getComponentName(uuid);
	}
}
