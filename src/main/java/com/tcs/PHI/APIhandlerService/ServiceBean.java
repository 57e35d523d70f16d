/*
 * Holds one store's session with a point-of-sale HTTP API, using settings loaded once from
 * config.properties on the classpath. Calls run as login, data fetches, then logout:
 * generateApiToken keeps the login reply as the bearer token, and every request goes through send.
 * send posts JSON to API_URL plus a path, and turns transport failures and non-200 answers into
 * IllegalStateException.
 */
package com.tcs.PHI.APIhandlerService;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Talks to the point-of-sale API for one store, with the settings in config.properties.
 */
public class ServiceBean {

	private Properties props = new Properties();
	private String storeId;
	/**
	 * Null until generateApiToken runs, so earlier requests, the login included, carry "Bearer
	 * null".
	 */
	private String token;
	private HttpClient client = HttpClient.newHttpClient();

	public ServiceBean(String storeId) {
		this.storeId = storeId;
		try {
			props.load(ServiceBean.class.getResourceAsStream("/config.properties"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void generateApiToken() {
		// The whole response body becomes the token, without parsing.
		token = send("/login", new JSONObject().put("user", props.getProperty("API_USER"))
				.put("password", props.getProperty("API_PWD")).toString());
	}

	public String fetchResponseFromApi(String request, String name) {
		// Name and store id go into the path and query exactly as given, without URL encoding.
		return send("/data/" + name + "?store=" + storeId, request);
	}

	public void logOutFromApiSession() {
		send("/logout", "{}");
	}

	/** Posts the body with the token; an answer other than 200 stops the run. */
	private String send(String path, String body) {
		HttpRequest req = HttpRequest.newBuilder(URI.create(props.getProperty("API_URL") + path))
				.header("Authorization", "Bearer " + token).POST(HttpRequest.BodyPublishers.ofString(body)).build();
		HttpResponse<String> res;
		try {
			res = client.send(req, HttpResponse.BodyHandlers.ofString());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		if (res.statusCode() != 200)
			throw new IllegalStateException("API refused " + path + ": " + res.statusCode() + " " + res.body());
		return res.body();
	}

	public String getFrom() {
		return props.getProperty("FROM");
	}

	public String getTo() {
		return props.getProperty("TO");
	}

	public List<String> getStoreSpecificProps() {
		// A store with no entry makes getProperty return null, so split throws
		// NullPointerException; otherwise each comma-separated piece is one list item.
		return Arrays.asList(props.getProperty(storeId).split(","));
	}

	public Properties getSftpProps() {
		return props;
	}
}
