/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.runtime;

import com.alrivo.metaRepository.MetaDataRepositoryException;
import com.alrivo.metaRepository.MetadataRepository;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.runtime.meta.MetaInfo;
import com.alrivo.security.WASecurityManager;
import com.alrivo.uuid.UUID;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Functions the platform offers on events.
 */
public class BuiltInFunc {

	/**
	 * Whether column index of the given array of the event (its data or its before image) holds a
	 * value, as the event's presence bitmap of that array says.
	 */
	public static boolean IS_PRESENT(WAEvent event, Object[] array, int index) {
		byte[] bitmap = array == event.before && array != event.data ? event.beforePresenceBitMap : event.dataPresenceBitMap;
		return WAEvent.isPresent(bitmap, index);
	}

	/** Position of the named field in the event's type; -1 when the type has no such field. */
	public static int getIndexOfColumn(WAEvent event, String columnName) throws MetaDataRepositoryException {
		MetaInfo.Type type = type(event.typeUUID);
		if (type == null)
			return -1;
		int index = 0;
		for (Map.Entry<String, String> field : type.fields.entrySet()) {
			String alias = type.fieldAliases.get(field.getKey());
			if (field.getKey().equalsIgnoreCase(columnName) || (alias != null && alias.equalsIgnoreCase(columnName)))
				return index;
			index++;
		}
		return -1;
	}

	/** The alias (source column name) of each field of the type, by field name; empty when unknown. */
	public static Map<String, String> getAliasFieldName(UUID typeUUID) throws MetaDataRepositoryException {
		MetaInfo.Type type = type(typeUUID);
		return type == null ? new LinkedHashMap<>() : new LinkedHashMap<>(type.fieldAliases);
	}

	private static MetaInfo.Type type(UUID typeUUID) throws MetaDataRepositoryException {
		MetaInfo.MetaObject obj = MetadataRepository.getINSTANCE().getMetaObjectByUUID(typeUUID,
				WASecurityManager.get().getTOKEN());
		return obj instanceof MetaInfo.Type ? (MetaInfo.Type) obj : null;
	}
}
