/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.runtime.meta;

import com.alrivo.runtime.components.EntityType;
import com.alrivo.uuid.UUID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Descriptions of the objects an application is made of, as kept in the metadata repository.
 */
public class MetaInfo {

	/** Common part of every repository object: id, kind, namespace, name and version. */
	public static class MetaObject implements Serializable {
		private static final long serialVersionUID = 1L;
		public UUID uuid;
		public EntityType type;
		public String nsName;
		public String name;
		public int version = 1;

		public MetaObject() {
		}

		public MetaObject(EntityType type, String nsName, String name) {
			this.uuid = new UUID(System.currentTimeMillis());
			this.type = type;
			this.nsName = nsName;
			this.name = name;
		}

		public UUID getUuid() {
			return uuid;
		}

		public String getNsName() {
			return nsName;
		}

		public String getName() {
			return name;
		}

		public String getFullName() {
			return nsName == null ? name : nsName + "." + name;
		}

		@Override
		public String toString() {
			return type + " " + getFullName() + " (" + uuid + ")";
		}
	}

	/** A source component and its adapter properties. */
	public static class Source extends MetaObject {
		private static final long serialVersionUID = 1L;
		public Map<String, Object> properties = new LinkedHashMap<>();
		public Map<String, Object> parserProperties = new LinkedHashMap<>();

		public Source(String nsName, String name) {
			super(EntityType.SOURCE, nsName, name);
		}
	}

	/**
	 * A data type: its field names in order with their Java class names, the key fields, the
	 * alias of each field and the class that holds its events.
	 */
	public static class Type extends MetaObject {
		private static final long serialVersionUID = 1L;
		public Map<String, String> fields = new LinkedHashMap<>();
		public List<String> keyFields = new ArrayList<>();
		public Map<String, String> fieldAliases = new LinkedHashMap<>();
		public String className;

		public Type(String nsName, String name) {
			super(EntityType.TYPE, nsName, name);
		}
	}

	/** A stream and the type of its events. */
	public static class Stream extends MetaObject {
		private static final long serialVersionUID = 1L;
		public UUID dataType;
		public List<String> keyFields = new ArrayList<>();

		public Stream(String nsName, String name, UUID dataType) {
			super(null, nsName, name);
			this.dataType = dataType;
		}

		/** The fields the stream is partitioned by; null when it is not partitioned. */
		public List<String> getKeyFactory() {
			return keyFields.isEmpty() ? null : keyFields;
		}
	}

	/** A target component: its adapter and formatter properties and the stream it reads. */
	public static class Target extends MetaObject {
		private static final long serialVersionUID = 1L;
		public Map<String, Object> properties = new LinkedHashMap<>();
		public Map<String, Object> formatterProperties = new LinkedHashMap<>();
		public UUID inputStream;

		public Target(String nsName, String name, UUID inputStream) {
			super(null, nsName, name);
			this.inputStream = inputStream;
		}
	}

	/** An application or sub-flow and the objects it holds. */
	public static class Flow extends MetaObject {
		private static final long serialVersionUID = 1L;
		public List<UUID> objects = new ArrayList<>();

		public Flow(String nsName, String name) {
			super(null, nsName, name);
		}
	}
}
