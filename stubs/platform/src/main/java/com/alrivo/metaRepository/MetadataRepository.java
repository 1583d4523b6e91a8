/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.metaRepository;

import com.alrivo.runtime.components.EntityType;
import com.alrivo.runtime.meta.MetaInfo;
import com.alrivo.uuid.UUID;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The metadata repository, kept in memory: every object by its UUID, and each version of it by
 * kind, namespace and name. The token of the caller is accepted as given.
 */
public class MetadataRepository {
	private static final Logger logger = LogManager.getLogger(MetadataRepository.class);
	private static final MetadataRepository INSTANCE = new MetadataRepository();

	private final Map<UUID, MetaInfo.MetaObject> byUUID = new ConcurrentHashMap<>();
	private final Map<String, List<MetaInfo.MetaObject>> byName = new ConcurrentHashMap<>();

	public static MetadataRepository getINSTANCE() {
		return INSTANCE;
	}

	private static String key(EntityType type, String nsName, String name) {
		// A name may carry its namespace as a prefix: "ns.name" and "name" in ns are the same.
		if (nsName != null && name.toLowerCase().startsWith(nsName.toLowerCase() + "."))
			name = name.substring(nsName.length() + 1);
		return (type + ":" + nsName + "." + name).toLowerCase();
	}

	/** Stores the object, as a new version when one of the same kind and name is already kept. */
	public synchronized void putMetaObject(MetaInfo.MetaObject obj) throws MetaDataRepositoryException {
		if (obj == null || obj.uuid == null || obj.name == null)
			throw new MetaDataRepositoryException("Cannot store a meta object without uuid and name: " + obj);
		List<MetaInfo.MetaObject> versions = byName.computeIfAbsent(key(obj.type, obj.nsName, obj.name),
				k -> new ArrayList<>());
		versions.removeIf(o -> o.uuid.equals(obj.uuid));
		versions.add(obj);
		byUUID.put(obj.uuid, obj);
		logger.debug("Stored " + obj);
	}

	/** Removes the object (all versions of its name); returns it, or null when it was not kept. */
	public synchronized MetaInfo.MetaObject removeMetaObject(UUID uuid) throws MetaDataRepositoryException {
		MetaInfo.MetaObject obj = byUUID.remove(uuid);
		if (obj != null) {
			List<MetaInfo.MetaObject> versions = byName.remove(key(obj.type, obj.nsName, obj.name));
			if (versions != null)
				versions.forEach(o -> byUUID.remove(o.uuid));
			logger.debug("Removed " + obj);
		}
		return obj;
	}

	/** All objects kept, in no particular order. */
	public List<MetaInfo.MetaObject> getAllMetaObjects() {
		return new ArrayList<>(byUUID.values());
	}

	public MetaInfo.MetaObject getMetaObjectByUUID(UUID uuid, Object token) throws MetaDataRepositoryException {
		return uuid == null ? null : byUUID.get(uuid);
	}

	/** The object with the given version, or the latest when version is null; null when none. */
	public synchronized MetaInfo.MetaObject getMetaObjectByName(EntityType type, String nsName, String name, Integer version,
			Object token) throws MetaDataRepositoryException {
		if (name == null)
			return null;
		List<MetaInfo.MetaObject> versions = byName.get(key(type, nsName, name));
		if (versions == null || versions.isEmpty())
			return null;
		if (version == null)
			return versions.get(versions.size() - 1);
		for (MetaInfo.MetaObject obj : versions) {
			if (obj.version == version)
				return obj;
		}
		return null;
	}

	public MetaInfo.MetaObject getLatestMetaObjectByName(EntityType type, String nsName, String name, Integer version,
			Object token) throws MetaDataRepositoryException {
		return getMetaObjectByName(type, nsName, name, null, token);
	}
}
