/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.proc.events;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.alrivo.event.SimpleEvent;
import com.alrivo.uuid.UUID;

/**
 * Row change event: data (after image), before image and metadata, with one presence bit per
 * column for data and before: bit i%7 of byte i/7 is set once column i is set (7 bits a byte,
 * the sign bit unused, as the project's formatters read it).
 */
public class WAEvent extends SimpleEvent {
	private static final long serialVersionUID = 1L;

	public Map<String, Object> metadata;
	public Object[] data;
	public Object[] before;
	public Map<String, Object> userdata;
	public UUID typeUUID;
	public long originTimeStamp;
	public byte[] dataPresenceBitMap;
	public byte[] beforePresenceBitMap;
	private long eventSize;

	public WAEvent() {
		this(0, null);
	}

	public WAEvent(int columnCount, UUID typeUUID) {
		this.typeUUID = typeUUID;
		this.metadata = new HashMap<>();
		this.data = new Object[columnCount];
		this.dataPresenceBitMap = new byte[(columnCount + 6) / 7];
		this.beforePresenceBitMap = new byte[(columnCount + 6) / 7];
	}

	/** True when bit index of the bitmap is set. */
	public static boolean isPresent(byte[] bitmap, int index) {
		return bitmap != null && index >= 0 && index / 7 < bitmap.length && (bitmap[index / 7] & (1 << (index % 7))) != 0;
	}

	/** Sets bit index, first growing the bitmap when the columns were resized after construction. */
	private static byte[] setPresent(byte[] bitmap, int index) {
		if (bitmap == null || index / 7 >= bitmap.length)
			bitmap = Arrays.copyOf(bitmap == null ? new byte[0] : bitmap, index / 7 + 1);
		bitmap[index / 7] |= (byte) (1 << (index % 7));
		return bitmap;
	}

	/** Adds the entries and counts size towards the event size; a null size throws before anything is added. */
	public void addMetadata(Map<String, Object> entries, Integer size) {
		int metadataSize = size;
		metadata.putAll(entries);
		eventSize += metadataSize;
	}

	public void setData(int index, Object value) {
		data[index] = value;
		dataPresenceBitMap = setPresent(dataPresenceBitMap, index);
	}

	public void setData(int index, Object value, long size) {
		setData(index, value);
		eventSize += size;
	}

	public void setBefore(int index, Object value) {
		if (before == null)
			before = new Object[data.length];
		before[index] = value;
		beforePresenceBitMap = setPresent(beforePresenceBitMap, index);
	}

	public void setBefore(int index, Object value, long size) {
		setBefore(index, value);
		eventSize += size;
	}

	/** Sum of the sizes given with setData, setBefore and addMetadata. */
	public long getEventSize() {
		return eventSize;
	}

	@Override
	public Object[] getPayload() {
		return new Object[] { data, before, metadata, userdata };
	}

	/** A copy with its own arrays and maps; the column values themselves are shared. */
	public static WAEvent makeCopy(WAEvent event) {
		WAEvent copy = new WAEvent();
		copy._wa_SimpleEvent_ID = event._wa_SimpleEvent_ID;
		copy.timeStamp = event.timeStamp;
		copy.leeEntry = event.leeEntry;
		copy.typeUUID = event.typeUUID;
		copy.originTimeStamp = event.originTimeStamp;
		copy.eventSize = event.eventSize;
		copy.metadata = event.metadata == null ? null : new HashMap<>(event.metadata);
		copy.userdata = event.userdata == null ? null : new HashMap<>(event.userdata);
		copy.data = event.data == null ? null : event.data.clone();
		copy.before = event.before == null ? null : event.before.clone();
		copy.dataPresenceBitMap = event.dataPresenceBitMap == null ? null : event.dataPresenceBitMap.clone();
		copy.beforePresenceBitMap = event.beforePresenceBitMap == null ? null : event.beforePresenceBitMap.clone();
		return copy;
	}

	@Override
	public String toString() {
		return "WAEvent{data: " + Arrays.toString(data) + ", before: " + Arrays.toString(before)
				+ ", metadata: " + metadata + ", userdata: " + userdata + "}";
	}
}
