/* Stand-in for the native SQL Server log-reading library MSSQLNative: the reader behind its JNI shim, over the SQL Server stand-in's change log. */
package stubs.mssqlnative;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each session (SessionName) keeps the keys init was given, a connection through the SQL Server
 * stand-in's driver and its position, the LSN from which the log is still to be read. A key given
 * empty, and ReaderPosition given as NOW, take the system property "mssqlnative." + key when that
 * is set. getNextRecords hands out the rows of STANDIN.CHANGE_LOG at or after the position in LSN
 * order, as the stand-in wrote them, open transactions included (the reader's transaction cache
 * assembles them): BEGIN, row changes of the tables in TableObjectIds (';'-separated; empty means
 * every table), COMMIT, ROLLBACK, and DDL rows of those tables. It moves the position past the
 * rows it read. They come in batches in the wire format MSSqlFetchData reads: a short (0), a short
 * record count, then per record a header array (LSN, opcode, transaction id, time, partition id,
 * schema, table, before-image flag, and for DDL "DDLCmd=<statement>"), then the after image of an
 * insert or update or the deleted row of a delete (flag false: one array, which the reader's
 * layers take as the event's data), then the before image of an update (flag true). Values go as
 * text.
 */
public class LogReader {

	static final Map<String, LogReader> SESSIONS = new ConcurrentHashMap<>();
	/** The most rows read into one batch (the count is a short). */
	static final int BATCH = 10000;
	static final Map<String, String> OPCODES = Map.of("BEGIN", "TB", "INSERT", "IN", "UPDATE", "UP", "DELETE", "DE",
			"COMMIT", "TC", "ROLLBACK", "TA", "DDL", "DD");
	static final Object MISSING = new Object();
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
	static final String READ = "SELECT LSN, OPERATION, TRAN_ID, COALESCE(COMMIT_TIME, BEGIN_TIME), OBJECT_ID, "
			+ "SCHEMA_NAME, TABLE_NAME, BEFORE_IMAGE, AFTER_IMAGE, DDL_TEXT FROM STANDIN.CHANGE_LOG WHERE LSN >= ? ORDER BY LSN";

	final Map<String, String> keys;
	final Set<String> objectIds = new HashSet<>();
	final Connection connection;
	byte[] position;

	LogReader(Map<String, String> keys) throws SQLException {
		this.keys = keys;
		for (String id : keys.getOrDefault("TableObjectIds", "").split(";"))
			if (!id.isBlank())
				objectIds.add(id.trim());
		String server = keys.getOrDefault("ServerName", "");
		connection = DriverManager.getConnection(
				"jdbc:sqlserver://" + (server.isEmpty() ? "localhost" : server) + ";databaseName=" + keys.get("DatabaseName"),
				keys.get("Username"), keys.get("Password"));
	}

	public static void init(String[] keys, String[] values) throws SQLException {
		Map<String, String> given = new HashMap<>();
		for (int i = 0; i < keys.length; i++) {
			String value = values[i] == null ? "" : values[i];
			String own = System.getProperty("mssqlnative." + keys[i]);
			if (own != null && (value.isEmpty() || keys[i].equals("ReaderPosition") && value.equalsIgnoreCase("NOW")))
				value = own;
			given.put(keys[i], value);
		}
		LogReader reader = new LogReader(given);
		try {
			reader.position = reader.start(given.getOrDefault("ReaderPosition", "NOW"));
		} catch (SQLException | RuntimeException e) {
			reader.connection.close();
			throw e;
		}
		LogReader old = SESSIONS.put(given.getOrDefault("SessionName", ""), reader);
		if (old != null)
			old.end();
	}

	public static byte[] getNextRecords(String session) throws SQLException, IOException {
		LogReader reader = SESSIONS.get(session);
		if (reader == null)
			return null;
		synchronized (reader) {
			return reader.connection.isClosed() ? null : reader.read();
		}
	}

	public static void close(String session) throws SQLException {
		LogReader reader = SESSIONS.remove(session);
		if (reader != null)
			reader.end();
	}

	synchronized void end() throws SQLException {
		connection.close();
	}

	/** NOW or EOF: after the last LSN written so far; otherwise an LSN as LSN:0x..., 0x..., REC:... (colons allowed). */
	byte[] start(String position) throws SQLException {
		if (position.isEmpty() || position.equalsIgnoreCase("NOW") || position.equalsIgnoreCase("EOF")) {
			try (Statement statement = connection.createStatement();
					ResultSet rs = statement.executeQuery("SELECT MAX(LSN) FROM STANDIN.CHANGE_LOG")) {
				rs.next();
				byte[] last = rs.getBytes(1);
				return last == null ? new byte[10] : after(last);
			}
		}
		String hex = position.replaceFirst("^(?i)(LSN|REC):", "").replaceFirst("^0[xX]", "").replace(":", "");
		try {
			return java.util.HexFormat.of().parseHex(hex);
		} catch (IllegalArgumentException e) {
			throw new SQLException("Invalid ReaderPosition " + position, e);
		}
	}

	/** The LSN right after the given one (10 bytes, big-endian). */
	static byte[] after(byte[] lsn) {
		byte[] next = Arrays.copyOf(lsn, lsn.length);
		for (int i = next.length - 1; i >= 0 && ++next[i] == 0; i--)
			;
		return next;
	}

	byte[] read() throws SQLException, IOException {
		ByteArrayOutputStream records = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(records);
		int count = 0;
		byte[] last = null;
		try (PreparedStatement statement = connection.prepareStatement(READ)) {
			statement.setBytes(1, position);
			statement.setMaxRows(BATCH);
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					last = rs.getBytes(1);
					count += record(out, rs);
				}
			}
		}
		if (last == null)
			return null;
		position = after(last);
		ByteArrayOutputStream batch = new ByteArrayOutputStream();
		DataOutputStream head = new DataOutputStream(batch);
		head.writeShort(0);
		head.writeShort(count);
		records.writeTo(batch);
		return batch.toByteArray();
	}

	/** Writes the change-log row as a record; 0 when its table is not one of TableObjectIds. */
	int record(DataOutputStream out, ResultSet rs) throws SQLException, IOException {
		String operation = rs.getString(2);
		int objectId = rs.getInt(5);
		boolean table = !rs.wasNull();
		if (table && !objectIds.isEmpty() && !objectIds.contains(String.valueOf(objectId)))
			return 0;
		ByteBuffer lsn = ByteBuffer.wrap(rs.getBytes(1));
		String op = OPCODES.get(operation);
		List<Object> header = new ArrayList<>(Arrays.asList(String.format("%08x:%08x:%04x", lsn.getInt(), lsn.getInt(), lsn.getShort()),
				(short) (op.charAt(0) * 256 + op.charAt(1)), operation.equals("DDL") ? MISSING : rs.getString(3),
				rs.getTimestamp(4).toLocalDateTime().format(TIME), table ? (1L << 56) + ((long) objectId << 16) : MISSING,
				table ? rs.getString(6) : MISSING, table ? rs.getString(7) : MISSING,
				operation.equals("UPDATE") ? Boolean.TRUE : operation.equals("INSERT") || operation.equals("DELETE") ? Boolean.FALSE : MISSING));
		if (operation.equals("DDL"))
			header.add("DDLCmd=" + rs.getString(10));
		array(out, header.toArray());
		if (!operation.equals("DELETE"))
			array(out, values(rs.getArray(9)));
		if (!operation.equals("INSERT"))
			array(out, values(rs.getArray(8)));
		return 1;
	}

	/** Null when the image is not there, so that array writes nothing. */
	static Object[] values(Array image) throws SQLException {
		return image == null ? null : (Object[]) image.getArray();
	}

	/**
	 * One array: short column count, short offset of the variable part (0 when none), one type
	 * code per column, the fixed values, then a short count of variable values, their short byte
	 * lengths and their bytes. Text goes as String (ASCII), WString (UTF-16 big-endian) or
	 * EmptyString; null as Null, MISSING as Missing, Booleans as True/False.
	 */
	static void array(DataOutputStream out, Object[] values) throws IOException {
		if (values == null)
			return;
		byte[] codes = new byte[values.length];
		ByteArrayOutputStream fixed = new ByteArrayOutputStream(), var = new ByteArrayOutputStream();
		DataOutputStream fixedOut = new DataOutputStream(fixed);
		List<Integer> lengths = new ArrayList<>();
		for (int i = 0; i < values.length; i++) {
			Object value = values[i];
			if (value == MISSING)
				codes[i] = 0x00;
			else if (value == null)
				codes[i] = (byte) 0xff;
			else if (value instanceof Boolean)
				codes[i] = (Boolean) value ? (byte) 0x07 : 0x08;
			else if (value instanceof Short) {
				codes[i] = 0x03;
				fixedOut.writeShort((Short) value);
			} else if (value instanceof Long) {
				codes[i] = 0x05;
				fixedOut.writeLong((Long) value);
			} else if (value.toString().isEmpty())
				codes[i] = 0x0d;
			else {
				String text = value.toString();
				boolean ascii = text.chars().allMatch(c -> c < 128);
				byte[] bytes = text.getBytes(ascii ? StandardCharsets.US_ASCII : StandardCharsets.UTF_16BE);
				codes[i] = ascii ? (byte) 0x0a : 0x0b;
				lengths.add(bytes.length);
				var.write(bytes);
			}
		}
		out.writeShort(values.length);
		out.writeShort(lengths.isEmpty() ? 0 : 4 + codes.length + fixed.size());
		out.write(codes);
		fixed.writeTo(out);
		if (!lengths.isEmpty()) {
			out.writeShort(lengths.size());
			for (int length : lengths)
				out.writeShort(length);
			var.writeTo(out);
		}
	}
}
