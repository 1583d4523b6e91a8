/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.proc;

import java.lang.reflect.Field;
import java.util.Map;

import com.alrivo.classloading.FormatterLoader;
import com.alrivo.classloading.WALoader;
import com.alrivo.errorhandling.transitioner.ExceptionTransitionerIntf;
import com.alrivo.event.Event;
import com.alrivo.intf.Formatter;
import com.alrivo.metaRepository.MetadataRepository;
import com.alrivo.proc.events.WAEvent;
import com.alrivo.recovery.ImmutableStemma;
import com.alrivo.runtime.components.FlowComponent;
import com.alrivo.runtime.components.ReceiptCallback;
import com.alrivo.runtime.components.Target;
import com.alrivo.runtime.meta.MetaInfo;
import com.alrivo.runtime.monitor.MetricsCollector;
import com.alrivo.security.WASecurityManager;
import com.alrivo.uuid.UUID;

/**
 * Base of the target adapters. The platform hands the writer its target component (which is also
 * its receipt callback), calls init, then receive for each event, then close.
 */
public abstract class BaseWriter {
	protected ReceiptCallback receiptCallback;
	protected FlowComponent flowComponent;
	protected MetricsCollector metricsCollector = new MetricsCollector();
	/** Set when the application runs with recovery, so acknowledgements carry positions. */
	protected boolean isRecoveryEnabled;
	/** True when the input stream carries events of a user type rather than platform events. */
	protected boolean typedEvent;
	protected MetaInfo.Type typeInfo;
	/** The fields of the input stream's event class. */
	protected Field[] fields;
	protected Formatter formatter;

	/** Until the platform wires its target, acknowledgements go to a target of its own. */
	protected BaseWriter() {
		Target target = new Target(null, null);
		this.receiptCallback = target;
		this.flowComponent = target;
	}

	/** Wires the target component that runs this writer. */
	public void setReceiptCallback(Target target) {
		this.receiptCallback = target;
		this.flowComponent = target;
	}

	/** Reads the input stream's type and, when a "handler" is given, loads the formatter. */
	public void init(Map<String, Object> properties, Map<String, Object> formatterProperties, UUID inputStream,
			String distributionID) throws Exception {
		if (inputStream != null) {
			getTypeInfoFromStream(inputStream);
		}
		if (formatterProperties != null && formatterProperties.get("handler") != null) {
			formatter = FormatterLoader.loadFormatter(formatterProperties, fields);
		}
	}

	/** Looks up the type of the stream's events; events of a user type (not a platform event class) are typed. */
	public void getTypeInfoFromStream(UUID streamUUID) throws Exception {
		MetaInfo.Stream stream = (MetaInfo.Stream) MetadataRepository.getINSTANCE().getMetaObjectByUUID(streamUUID,
				WASecurityManager.get().getTOKEN());
		if (stream == null || stream.dataType == null)
			return;
		typeInfo = (MetaInfo.Type) MetadataRepository.getINSTANCE().getMetaObjectByUUID(stream.dataType,
				WASecurityManager.get().getTOKEN());
		if (typeInfo == null)
			return;
		typedEvent = !typeInfo.className.startsWith(WAEvent.class.getPackage().getName() + ".");
		fields = WALoader.get().loadClass(typeInfo.className).getFields();
	}

	/** A typed event as an INSERT WAEvent of its type: one column per field, in field order. */
	public WAEvent convertTypedeventToWAevent(Event event) throws Exception {
		WAEvent out = new WAEvent(fields.length, typeInfo.getUuid());
		for (int i = 0; i < fields.length; i++) {
			out.setData(i, fields[i].get(event));
		}
		out.metadata.put("TableName", typeInfo.name);
		out.metadata.put("OperationName", "INSERT");
		return out;
	}

	public void receive(int channel, Event event) throws Exception {
		receiveImpl(channel, event);
	}

	/** The position is not used by default. */
	public void receive(int channel, Event event, ImmutableStemma position) throws Exception {
		receiveImpl(channel, event);
	}

	public abstract void receiveImpl(int channel, Event event) throws Exception;

	public FlowComponent getFlowComponent() {
		return flowComponent;
	}

	/** Writer and formatter settings are accepted as they are by default. */
	protected boolean checkValidEventFormatterWriterConfig(Map<String, Object> writerProperties,
			Map<String, Object> formatterProperties, String eventType, String defaultSupportedFormatter) throws Exception {
		return true;
	}

	/** No transitioner by default: exceptions are reported as they are. */
	protected ExceptionTransitionerIntf getNewExceptionTransitioner(Map<String, Object> properties,
			Map<String, Object> otherProperties) {
		return null;
	}

	/** The metadata object needs no change by default. */
	public MetaInfo.MetaObject onUpgrade(MetaInfo.MetaObject metaObject, String fromVersion, String toVersion)
			throws Exception {
		return metaObject;
	}

	public void close() throws Exception {
	}
}
