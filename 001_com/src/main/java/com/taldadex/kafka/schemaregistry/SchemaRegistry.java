package com.taldadex.kafka.schemaregistry;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.http.HttpHeaders;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/**
 * Client of a schema registry REST API: registers Avro schemas under subjects, fetches schemas by
 * id and reads or sets a subject's compatibility level.
 */
public class SchemaRegistry {

	private static final Logger logger = LogManager.getLogger(SchemaRegistry.class);
	private static final String BASIC_AUTH_USER_INFO = "basic.auth.user.info";
	private static final int NOT_FOUND = 404;

	private final String baseUrl;
	private final String authorization;
	private final CloseableHttpClient httpClient;

	public SchemaRegistry(String url) {
		this(url, null);
	}

	/**
	 * configuration is a Map of client settings; its "basic.auth.user.info" entry, "user:password",
	 * turns on basic authentication. Anything else is ignored.
	 */
	public SchemaRegistry(String url, Object configuration) {
		this.baseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
		String userInfo = null;
		if (configuration instanceof Map && ((Map<?, ?>) configuration).get(BASIC_AUTH_USER_INFO) != null) {
			userInfo = ((Map<?, ?>) configuration).get(BASIC_AUTH_USER_INFO).toString();
		}
		this.authorization = userInfo == null ? null
				: "Basic " + Base64.getEncoder().encodeToString(userInfo.getBytes(StandardCharsets.UTF_8));
		this.httpClient = HttpClients.createDefault();
	}

	public Schema getSchemaById(int id) throws IOException {
		JSONObject response = execute(new HttpGet(baseUrl + "/schemas/ids/" + id), false);
		return new Schema.Parser().parse(response.getString("schema"));
	}

	/**
	 * False when the registry has no compatibility level of the subject's own (HTTP 404).
	 */
	public boolean isCompatibilitySet(String subject) throws IOException {
		return execute(new HttpGet(baseUrl + "/config/" + encode(subject)), true) != null;
	}

	public void updateCompatibility(String subject, SchemaRegistryConstants.Compatibility compatibility) throws IOException {
		HttpPut put = new HttpPut(baseUrl + "/config/" + encode(subject));
		put.setEntity(json(new JSONObject().put("compatibility", compatibility.name())));
		execute(put, false);
	}

	/**
	 * Registers the schema under the subject and returns its id. A schema already registered
	 * returns the existing id.
	 */
	public int registerSchema(String subject, Schema schema) throws IOException {
		HttpPost post = new HttpPost(baseUrl + "/subjects/" + encode(subject) + "/versions");
		post.setEntity(json(new JSONObject().put("schema", schema.toString())));
		return execute(post, false).getInt("id");
	}

	public void close() throws IOException {
		httpClient.close();
	}

	/**
	 * Returns the JSON response, or null for HTTP 404 when notFoundAllowed. Any other status
	 * outside 2xx throws, with the registry's message.
	 */
	private JSONObject execute(HttpRequestBase request, boolean notFoundAllowed) throws IOException {
		request.setHeader(HttpHeaders.ACCEPT, SchemaRegistryConstants.CONTENT_TYPE);
		if (authorization != null) {
			request.setHeader(HttpHeaders.AUTHORIZATION, authorization);
		}
		try (CloseableHttpResponse response = httpClient.execute(request)) {
			int status = response.getStatusLine().getStatusCode();
			String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
			if (status == NOT_FOUND && notFoundAllowed) {
				return null;
			}
			if (status < 200 || status >= 300) {
				throw new IOException("Schema registry request " + request.getMethod() + " " + request.getURI() + " failed with HTTP " + status + " : " + body);
			}
			if (logger.isDebugEnabled()) {
				logger.debug(request.getMethod() + " " + request.getURI() + " : " + body);
			}
			return new JSONObject(body);
		}
	}

	private static StringEntity json(JSONObject body) {
		return new StringEntity(body.toString(), ContentType.create(SchemaRegistryConstants.CONTENT_TYPE, StandardCharsets.UTF_8));
	}

	private static String encode(String subject) throws IOException {
		return URLEncoder.encode(subject, StandardCharsets.UTF_8.name()).replace("+", "%20");
	}
}
