/*
 * Runs four library jobs that need no server (Avro formatting, file encryption, redo parsing and
 * identifier mapping), then two that read MariaDB over JDBC. Each job builds its own input and
 * prints one result line. No state passes between jobs, except that metaClient lists the table
 * example_emp, which mysqlCommons creates. Avro, encryption and redo parsing each feed their
 * output back in, so a line shows the input next to what came back.
 */
package com.taldadex.example;

import com.alrivo.cdcProcess.oracle.NativeParser;
import com.alrivo.cdcProcess.oracle.RedoDataOffsets;
import com.alrivo.cdcProcess.oracle.tables.OracleTable;
import com.alrivo.runtime.containers.WAEvent;
import com.alrivo.source.lib.meta.Column;
import com.alrivo.source.lib.meta.OracleColumn;
import com.alrivo.source.lib.prop.Property;
import com.taldadex.Identifier.Identifier;
import com.taldadex.Identifier.IdentifierMetadata;
import com.taldadex.Identifier.MetadataBuilder;
import com.taldadex.IdentifierMappings.PatternMap;
import com.taldadex.IdentifierMappings.SourceToTargetMap;
import com.taldadex.JDBCConnectionPool.JDBCConnectionPool;
import com.taldadex.cdc.IdentifierCache.IdentifierCache;
import com.taldadex.client.ClientContext;
import com.taldadex.client.jdbc.JDBCMetaClient;
import com.taldadex.ddl.lib.dto.ColumnInfo;
import com.taldadex.formatter.schema.ContainerEventBinaryFormatter;
import com.taldadex.io.target.commons.Encrypter;
import com.taldadex.mariaMysqlCommon.MysqlCommons;
import com.taldadex.mariaMysqlCommon.SetReaderVariables;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.DecoderFactory;

/**
 * Example of the common library, whose other callers are adapters outside this project: it calls
 * each library job that no program here reaches, on input it makes, and prints the result. It is
 * no test. The MariaDB parts connect to -DConnectionURL (default
 * jdbc:mariadb://localhost:33306/maria, user maria, password test); when no server answers they
 * print the failure and the rest still runs.
 */
public class CommonLibraryExample {

	/** The data of the event the Avro formatter writes. */
	public static class Employee {
		public Integer id;
		public String name;
		public Float[] scores;
	}

	public static void main(String[] args) throws Exception {
		avroFormatter();
		encrypter();
		nativeParser();
		identifierMappings();
		String url = System.getProperty("ConnectionURL", "jdbc:mariadb://localhost:33306/maria");
		try {
			mysqlCommons(url);
		} catch (Exception e) {
			System.out.println("MysqlCommons: " + e);
		}
		try {
			metaClient(url);
		} catch (Exception e) {
			System.out.println("JDBCMetaClient: " + e);
		}
	}

	static void avroFormatter() throws Exception {
		ContainerEventBinaryFormatter formatter = new ContainerEventBinaryFormatter(true);
		// getFields returns only public fields, so the schema and the record both come from the
		// three fields of Employee.
		Field[] fields = Employee.class.getFields();
		Schema schema = new Schema.Parser().parse(formatter.createSchemaFromFieldArray(fields, "Employee", "example"));
		Employee row = new Employee();
		row.id = 7;
		row.name = "ann";
		row.scores = new Float[] { 1.5f, 2.0f };
		WAEvent event = new WAEvent();
		event.data = row;
		byte[] bytes = formatter.getByteArrayFromRecord(formatter.generateRecordFromEvent(event, fields, schema));
		// The bytes are decoded from offset 0 with the same schema as a single binary datum,
		// giving back the id, name and scores just written.
		GenericRecord back = new GenericDatumReader<GenericRecord>(schema).read(null, DecoderFactory.get().binaryDecoder(bytes, null));
		System.out.println("Avro container formatter: " + bytes.length + " bytes, read back " + back);
	}

	static void encrypter() throws Exception {
		File dir = Files.createTempDirectory("encrypter").toFile();
		// Both Encrypter instances share this policy prefix, so the second finds the key file
		// data.aes in the same temporary directory.
		String policy = "KeyType=AES;KeyFileName=data.aes;KeyLocation=" + dir + ";Algorithm=AES/ECB/PKCS5Padding;";
		File file = new File(dir, "employees.csv.enc");
		// The GENERATE policy with a key size is used for writing; try-with-resources closes this
		// stream before the file is opened again for reading.
		try (OutputStream os = new Encrypter(new Property(Map.of("encryptionpolicy", policy + "KeyLocationType=GENERATE;KeySize=128")))
				.getEncryptedOutputStream(new FileOutputStream(file))) {
			os.write("id,name\n7,ann\n".getBytes(StandardCharsets.UTF_8));
		}
		// Built only after the first stream is closed. The policy differs only in
		// KeyLocationType=FILE, so it reads the key the first instance put in that directory.
		try (InputStream is = new Encrypter(new Property(Map.of("encryptionpolicy", policy + "KeyLocationType=FILE")))
				.getDecryptedInputStream(new FileInputStream(file))) {
			System.out.println("Encrypter: " + file + " holds " + file.length() + " bytes, decrypted: "
					+ new String(is.readAllBytes(), StandardCharsets.UTF_8).replace("\n", "\\n"));
		}
	}

	static void nativeParser() throws Exception {
		OracleTable table = new OracleTable("HR", "EMP");
		ArrayList<Column> columns = new ArrayList<Column>();
		for (String name : new String[] { "ID", "NAME", "HIRED" }) {
			OracleColumn column = new OracleColumn();
			column.setName(name);
			// The index is the list position (0, 1, 2), matching the order of offsets below.
			column.setIndex(columns.size());
			columns.add(column);
		}
		table.setColumns(columns);
		table.setStaticSql();
		String redo = "update \"HR\".\"EMP\" set \"NAME\" = 'Ann', \"HIRED\" = TO_DATE('01-JAN-20', 'DD-MON-RR') where \"ID\" = 7 and \"NAME\" = 'ann'";
		// One RedoDataOffsets per column, in column order; the parser fills them in place.
		RedoDataOffsets[] offsets = { new RedoDataOffsets(), new RedoDataOffsets(), new RedoDataOffsets() };
		new NativeParser().parseUpdateRecord(redo, table, offsets);
		StringBuilder values = new StringBuilder("NativeParser: " + redo);
		for (int i = 0; i < offsets.length; i++) {
			RedoDataOffsets o = offsets[i];
			// offsets[i] belongs to the column at index i. The offsets are positions in the redo
			// text, so substring cuts out each value as written, and "-" marks a side with no
			// data.
			values.append("\n  ").append(columns.get(i).getName())
					.append(" before=").append(o.colHasDataBefore ? redo.substring(o.colOffsetBefore, o.colOffsetBefore + o.colLengthBefore) : "-")
					.append(" after=").append(o.colHasDataAfter ? redo.substring(o.colOffsetAfter, o.colOffsetAfter + o.colLengthAfter) : "-");
		}
		System.out.println(values);
	}

	static void identifierMappings() {
		IdentifierMetadata oracle = MetadataBuilder.build("oracle");
		IdentifierCache cache = new IdentifierCache("oracle");
		SourceToTargetMap tables = new SourceToTargetMap();
		tables.put(new Identifier("HR.EMP", oracle), new ArrayList<Identifier>(Arrays.asList(new Identifier("TGT.EMPLOYEES", oracle))));
		// A key with one part, HR, sits beside the two-part HR.EMP. The lookup of hr.dept below
		// matches no table key, so its printout shows what the schema-only entry gives.
		tables.put(new Identifier("HR", oracle), new ArrayList<Identifier>(Arrays.asList(new Identifier("TGT.ALL_HR", oracle))));
		PatternMap patterns = new PatternMap(cache);
		patterns.put(new Identifier("SALES.%", oracle), new Identifier("TGT.%", oracle));
		// The lookups use lower-case names against upper-case keys, with the Oracle identifier
		// rules and cache. The printout shows how each name resolves.
		System.out.println("Identifier mappings: hr.emp -> " + tables.get(new Identifier("hr.emp", oracle), cache)
				+ ", hr.dept -> " + tables.get(new Identifier("hr.dept", oracle), cache)
				+ ", sales.orders -> " + patterns.get(new Identifier("sales.orders", oracle)));
	}

	/** Creates a table to read, then checks the reader's properties and lists the tables and column types. */
	static void mysqlCommons(String url) throws Exception {
		try (Connection conn = DriverManager.getConnection(url, "maria", "test")) {
			try (Statement statement = conn.createStatement()) {
				statement.execute("CREATE TABLE IF NOT EXISTS example_emp (id INT PRIMARY KEY, name VARCHAR(40), salary DECIMAL(8,2), hired DATE)");
			}
			Map<String, Object> vars = new HashMap<String, Object>();
			// The proxy stands in for a reader. Each set call stores its first argument under the
			// method name without "set", e.g. setTableList(x) goes under "TableList".
			SetReaderVariables reader = (SetReaderVariables) Proxy.newProxyInstance(SetReaderVariables.class.getClassLoader(),
					new Class<?>[] { SetReaderVariables.class }, (p, m, a) -> {
						if (m.getName().startsWith("set")) {
							vars.put(m.getName().substring(3), a[0]);
							return null;
						}
						// The getters read back the keys their setters stored, getConnection hands
						// over the open connection, and every other method answers false.
						switch (m.getName()) {
						case "getExcludedTablesValues": return vars.get("ExcludedTablesValue");
						case "getDatabase": return vars.get("DatabaseName");
						case "getTablesValue": return vars.get("TablesValue");
						case "getConnection": return conn;
						default: return false;
						}
					});
			MysqlCommons commons = new MysqlCommons(reader);
			// The "Tables" pattern maria.example% is meant to cover the table created above.
			commons.getAndCheckProperties(Map.of("ConnectionURL", url, "Username", "maria", "Password", "test", "Tables", "maria.example%"));
			commons.buildTableList();
			@SuppressWarnings("unchecked")
			List<Identifier> tableList = (List<Identifier>) vars.get("TableList");
			System.out.println("MysqlCommons: tables " + tableList + ", column types " + commons.getTableToColumnTypes(tableList, conn));
		}
	}

	static void metaClient(String url) throws Exception {
		// An empty Property gives the client no extra settings; the pool uses the same URL and
		// credentials as mysqlCommons.
		JDBCMetaClient client = new JDBCMetaClient(new ClientContext(new JDBCConnectionPool(url, "maria", "test", 1), "mariadb", new Property(new HashMap<String, Object>())));
		// Finds example_emp only when mysqlCommons created it before; if that step failed earlier,
		// the loop may print nothing.
		for (String table : client.getObjectList("maria.example%")) {
			StringBuilder columns = new StringBuilder();
			for (ColumnInfo column : client.getMetadata(table).getColumns())
				columns.append(" ").append(column.getColumnName()).append(" ").append(column.getColumnType()).append(column.isKey() ? " key," : ",");
			System.out.println("JDBCMetaClient: " + table + ":" + columns);
		}
	}
}
