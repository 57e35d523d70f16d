/*
 * Stand-ins on localhost at the ports of the settings: the point-of-sale API (own HTTP server, rows
 * from a JSON file), the SFTP server (Apache MINA SSHD), the SMTP server (GreenMail, IMAP at 3143).
 */
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.*;
import com.sun.net.httpserver.HttpServer;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.json.*;

public class Stubs {

	static String knownHost;
	static GreenMail mail;

	public static void main(String[] args) throws Exception {
		Properties config = new Properties();
		config.load(Stubs.class.getResourceAsStream("/config.properties"));
		config.load(Stubs.class.getResourceAsStream("/amazonSMTP.properties"));
		startApi(config, args.length > 0 ? args[0] : "stubs/data.json");
		knownHost = startSftp(config);
		System.out.println("known_hosts: " + knownHost);
		ServerSetup smtp = new ServerSetup(Integer.parseInt(config.getProperty("mail.smtp.port")), "localhost", "smtp");
		mail = new GreenMail(new ServerSetup[] { smtp, ServerSetupTest.IMAP });
		// Authentication is turned off, so GreenMail accepts any SMTP login, whereas the Amazon
		// SES SMTP interface rejects wrong credentials.
		mail.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication()).start();
	}

	/** Login gives a fresh token; data requests need a live token; logout ends it. */
	static void startApi(Properties config, String dataFile) throws Exception {
		JSONObject data = new JSONObject(Files.readString(Path.of(dataFile)));
		Set<String> tokens = new HashSet<>();
		HttpServer server = HttpServer.create(
				new InetSocketAddress("localhost", URI.create(config.getProperty("API_URL")).getPort()), 0);
		server.createContext("/api/", ex -> {
			String path = ex.getRequestURI().getPath(), answer = "wrong login or no live token";
			String token = ("" + ex.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", "");
			JSONObject body = new JSONObject(new String(ex.getRequestBody().readAllBytes()));
			int status = 200;
			if (path.equals("/api/login") && config.getProperty("API_USER").equals(body.optString("user"))
					&& config.getProperty("API_PWD").equals(body.optString("password")))
				tokens.add(answer = UUID.randomUUID().toString());
			else if (path.equals("/api/login") || !tokens.contains(token))
				status = 401;
			else if (path.equals("/api/logout"))
				tokens.remove(answer = token);
			else {
				JSONArray columns = body.getJSONArray("columns"), rows = new JSONArray();
				JSONObject store = data.optJSONObject(ex.getRequestURI().getQuery().replace("store=", ""), new JSONObject());
				for (Object o : store.optJSONArray(path.replace("/api/data/", ""), new JSONArray())) {
					JSONObject row = (JSONObject) o;
					String day = row.getString("BUSINESS_DATE");
					if (day.compareTo(body.getString("from")) >= 0 && day.compareTo(body.getString("to")) <= 0) {
						JSONArray values = new JSONArray();
						for (Object column : columns)
							values.put(row.get((String) column));
						rows.put(values);
					}
				}
				answer = new JSONObject().put("columns", columns).put("rows", rows).toString();
			}
			ex.sendResponseHeaders(status, 0);
			ex.getResponseBody().write(answer.getBytes());
			ex.close();
		});
		server.start();
	}

	/** Serves the folder sftp-root with password login; returns its known_hosts line. */
	static String startSftp(Properties config) throws Exception {
		Files.createDirectories(Path.of("sftp-root" + config.getProperty("SFTP_HOSTDIR")));
		SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider(Path.of("sftp-hostkey"));
		keys.setAlgorithm("RSA");
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost("localhost");
		sshd.setPort(Integer.parseInt(config.getProperty("SFTP_PORT")));
		sshd.setKeyPairProvider(keys);
		sshd.setPasswordAuthenticator((user, password, session) -> user.equals(config.getProperty("SFTP_USER"))
				&& password.equals(config.getProperty("SFTP_PWD")));
		sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(Path.of("sftp-root").toAbsolutePath()));
		sshd.start();
		return "[localhost]:" + sshd.getPort() + " " + PublicKeyEntry.toString(keys.loadKeys(null).iterator().next().getPublic());
	}
}
