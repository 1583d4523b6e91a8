/* Stand-in for SQL Server's transaction log: the rows of STANDIN.CHANGE_LOG, written as they happen by a trigger on each user table and by the connection on commit, rollback and ALTER TABLE. */
package stubs.sqlserver;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import org.h2.api.Trigger;

/**
 * Each row change is logged as it happens, as a transaction log is written: BEGIN with a
 * transaction's first row change, then its INSERT, UPDATE and DELETE rows, then COMMIT once the
 * transaction has committed. The log rows go through a connection of the stand-in's own that
 * commits each at once, so other connections (the log reader) see an open transaction's rows
 * before its end. A rolled-back transaction's rows are taken out of the log again, leaving BEGIN
 * and ROLLBACK. The open transaction's id is kept in the H2 session variable @STANDIN_TRAN. Values
 * are logged as text: numbers plain, dates and times as yyyy-MM-dd HH:mm:ss.SSS, binary as 0x and
 * upper-case hex, bit as 1 or 0.
 */
public class ChangeLog implements Trigger {
	private static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
	private int objectId;

	/** The trigger of a table is named STANDIN_LOG_objectid (H2 prefixes it while it alters the table). */
	@Override
	public void init(Connection c, String schema, String trigger, String table, boolean before, int type) {
		objectId = Integer.parseInt(trigger.substring(trigger.lastIndexOf('_') + 1));
	}

	@Override
	public void fire(Connection c, Object[] before, Object[] after) throws SQLException {
		String tran = (String) Server.run(c, "SELECT @STANDIN_TRAN");
		if (tran == null) {
			tran = newTransaction(c);
			Server.run(c, "SET @STANDIN_TRAN = ?", tran);
			log(c, "BEGIN", tran, null, null, null, null);
		}
		log(c, before == null ? "INSERT" : after == null ? "DELETE" : "UPDATE", tran, objectId, text(before), text(after), null);
	}

	/** Ends the session's transaction: commits it and logs COMMIT, or rolls it back and logs ROLLBACK. */
	static void end(Connection c, boolean commit) throws SQLException {
		String tran = (String) Server.run(c, "SELECT @STANDIN_TRAN");
		Server.run(c, "SET @STANDIN_TRAN = NULL");
		if (commit)
			c.commit();
		else
			c.rollback();
		if (tran != null)
			log(c, commit ? "COMMIT" : "ROLLBACK", tran, null, null, null, null);
	}

	/** Logs an ALTER TABLE as given, as its own transaction. */
	static void ddl(Connection c, String table, String sql) throws SQLException {
		log(c, "DDL", newTransaction(c), Server.objectId(c, table), null, null, sql);
	}

	private static String newTransaction(Connection c) throws SQLException {
		return String.format("0000:%08x", (Long) Server.run(c, "SELECT NEXT VALUE FOR STANDIN.TRAN_SEQ"));
	}

	/**
	 * Writes a log row with the next LSN, committed at once, through a connection of its own to the
	 * database of c; a ROLLBACK first takes the transaction's row changes out. Rows take their
	 * transaction's begin time; COMMIT, ROLLBACK and DDL rows the time now as their commit time.
	 */
	private static synchronized void log(Connection c, String operation, String tran, Integer objectId, String[] before, String[] after, String ddl)
			throws SQLException {
		try (Connection log = Server.open(c.getCatalog())) {
			Timestamp now = now(), begin = (Timestamp) Server.run(log, "SELECT BEGIN_TIME FROM STANDIN.CHANGE_LOG WHERE TRAN_ID = ? AND OPERATION = 'BEGIN'", tran);
			if (operation.equals("ROLLBACK"))
				Server.run(log, "DELETE FROM STANDIN.CHANGE_LOG WHERE TRAN_ID = ? AND OPERATION <> 'BEGIN'", tran);
			long lsn = (Long) Server.run(log, "SELECT NEXT VALUE FOR STANDIN.LSN_SEQ");
			Server.run(log, "INSERT INTO STANDIN.CHANGE_LOG VALUES (?, ?, ?, ?, ?, ?, (SELECT SCHEMA_NAME FROM STANDIN.OBJECTS WHERE OBJECT_ID = ?), "
					+ "(SELECT NAME FROM STANDIN.OBJECTS WHERE OBJECT_ID = ?), ?, ?, ?)", ByteBuffer.allocate(10).putLong(2, lsn).array(), operation, tran,
					begin == null ? now : begin, operation.matches("COMMIT|ROLLBACK|DDL") ? now : null, objectId, objectId, objectId, before, after, ddl);
			log.commit();
		}
	}

	private static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}

	private static String[] text(Object[] row) {
		if (row == null)
			return null;
		String[] text = new String[row.length];
		for (int i = 0; i < row.length; i++) {
			Object v = row[i];
			text[i] = v == null ? null
					: v instanceof byte[] b ? "0x" + HexFormat.of().withUpperCase().formatHex(b)
					: v instanceof Boolean b ? (b ? "1" : "0")
					: v instanceof BigDecimal d ? d.toPlainString()
					: v instanceof LocalDateTime d ? d.format(DATETIME)
					: v instanceof OffsetDateTime d ? d.format(DATETIME) + " " + d.getOffset()
					: v instanceof LocalTime d ? d.format(DateTimeFormatter.ofPattern("HH:mm:ss.SSS"))
					: v.toString();
		}
		return text;
	}

	/** Gives each user table an object id and a logging trigger, and forgets the dropped ones. */
	static void syncObjects(Connection c) throws SQLException {
		List<String> triggers = new ArrayList<>();
		try (Statement s = c.createStatement()) {
			s.executeUpdate("DELETE FROM STANDIN.OBJECTS O WHERE NOT EXISTS (SELECT 1 FROM INFORMATION_SCHEMA.TABLES T WHERE T.TABLE_SCHEMA = O.SCHEMA_NAME AND T.TABLE_NAME = O.NAME)");
			s.executeUpdate("INSERT INTO STANDIN.OBJECTS (SCHEMA_NAME, NAME) SELECT TABLE_SCHEMA, TABLE_NAME FROM INFORMATION_SCHEMA.TABLES T WHERE TABLE_TYPE = 'BASE TABLE' "
					+ "AND TABLE_SCHEMA NOT IN ('INFORMATION_SCHEMA', 'STANDIN') AND NOT EXISTS (SELECT 1 FROM STANDIN.OBJECTS O WHERE T.TABLE_SCHEMA = O.SCHEMA_NAME AND T.TABLE_NAME = O.NAME)");
			try (ResultSet rs = s.executeQuery("SELECT OBJECT_ID, SCHEMA_NAME, NAME FROM STANDIN.OBJECTS O WHERE NOT EXISTS (SELECT 1 FROM INFORMATION_SCHEMA.TRIGGERS T "
					+ "WHERE T.TRIGGER_NAME = 'STANDIN_LOG_' || O.OBJECT_ID)")) {
				while (rs.next())
					triggers.add(String.format("CREATE TRIGGER \"%2$s\".STANDIN_LOG_%1$d AFTER INSERT, UPDATE, DELETE ON \"%2$s\".\"%3$s\" FOR EACH ROW CALL '%4$s'",
							rs.getInt(1), rs.getString(2), rs.getString(3), ChangeLog.class.getName()));
			}
			for (String trigger : triggers)
				s.execute(trigger);
		}
	}
}
