/*
 * Stands in for the newsfeed server that MainAppService.checkNewsFeed talks to (the address in
 * the newsfeed_url string resource). It is a local test aid, not part of the app, and uses only
 * JDK classes.
 *
 * It serves HTTPS on localhost with a self-signed certificate for CN/SAN localhost (and SAN
 * 127.0.0.1), kept in a PKCS12 keystore that is made with the JDK's keytool when the file is
 * missing (store and key password "changeit", alias "feedserver").
 *
 * Requests:
 *  - GET of a name that is a file beside the campaign file (e.g. /promo.png): that file, for the
 *    campaign images.
 *  - any other request (the app first GETs the feed address to resolve a redirect, then POSTs
 *    "language=..&cmp=.." to it with ?AppVersion=.. appended): the campaign file, a JSON array of
 *    campaign objects, with every "${base}" replaced by https://localhost:PORT so image addresses
 *    can point back here. The latest query and POST body are kept in lastQuery and lastBody.
 *
 * Command line: java feedserver.FeedServer PORT CAMPAIGN_FILE [KEYSTORE]
 * (KEYSTORE defaults to feedserver.p12 beside the campaign file).
 * In a test: HttpsServer server = FeedServer.start(port, campaignFile, keystore);
 *            FeedServer.installTrust(keystore);   // HttpsURLConnection then trusts the server
 *            ... server.stop(0);
 */
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class FeedServer
{
	public static final String PASSWORD = "changeit";
	public static final String ALIAS = "feedserver";

	public static volatile String lastQuery = null;
	public static volatile String lastBody = null;

	private FeedServer()
	{
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length < 2)
		{
			System.err.println("usage: FeedServer PORT CAMPAIGN_FILE [KEYSTORE]");
			System.exit(2);
		}
		Path campaignFile = Paths.get(args[1]).toAbsolutePath();
		Path keystore = args.length > 2 ? Paths.get(args[2]) : campaignFile.resolveSibling("feedserver.p12");
		HttpsServer server = start(Integer.parseInt(args[0]), campaignFile, keystore);
		System.out.println("feed server on https://localhost:" + server.getAddress().getPort() + "/ (keystore " + keystore + ")");
	}

	/**
	 * Starts the server on localhost at the port (0 picks a free one, see getAddress()). The
	 * keystore is generated first if the file does not exist.
	 */
	public static HttpsServer start(int port, Path campaignFile, Path keystore) throws Exception
	{
		if (!Files.exists(keystore))
		{
			generateKeystore(keystore);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(loadKeystore(keystore), PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		Path campaign = campaignFile.toAbsolutePath();
		String base = "https://localhost:" + server.getAddress().getPort();
		server.createContext("/", exchange -> handle(exchange, campaign, base));
		server.start();
		return server;
	}

	/**
	 * A client SSLContext that trusts exactly the keystore's certificate.
	 */
	public static SSLContext clientContext(Path keystore) throws Exception
	{
		KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		trusted.load(null, null);
		trusted.setCertificateEntry(ALIAS, loadKeystore(keystore).getCertificate(ALIAS));
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(trusted);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, trustManagers.getTrustManagers(), null);
		return context;
	}

	/**
	 * Makes every HttpsURLConnection opened afterwards in this JVM trust the server (and only it).
	 * Hostnames need nothing extra: the certificate names localhost.
	 */
	public static void installTrust(Path keystore) throws Exception
	{
		HttpsURLConnection.setDefaultSSLSocketFactory(clientContext(keystore).getSocketFactory());
	}

	private static void handle(HttpExchange exchange, Path campaign, String base) throws IOException
	{
		byte[] answer;
		String type;
		Path requested = Paths.get(exchange.getRequestURI().getPath()).getFileName();
		Path file = requested == null ? null : campaign.resolveSibling(requested.toString());
		try (InputStream in = exchange.getRequestBody())
		{
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			if ("GET".equals(exchange.getRequestMethod()) && file != null && !file.equals(campaign) && Files.isRegularFile(file))
			{
				answer = Files.readAllBytes(file);
				type = file.toString().endsWith(".png") ? "image/png" : "application/octet-stream";
			}
			else
			{
				lastQuery = exchange.getRequestURI().getRawQuery();
				if ("POST".equals(exchange.getRequestMethod()))
				{
					lastBody = body;
				}
				answer = new String(Files.readAllBytes(campaign), StandardCharsets.UTF_8).replace("${base}", base).getBytes(StandardCharsets.UTF_8);
				type = "application/json; charset=utf-8";
			}
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(answer);
		}
	}

	private static void generateKeystore(Path keystore) throws IOException, InterruptedException
	{
		Path parent = keystore.toAbsolutePath().getParent();
		if (parent != null)
		{
			Files.createDirectories(parent);
		}
		String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
		Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048",
				"-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
				"-storetype", "PKCS12", "-keystore", keystore.toString(), "-storepass", PASSWORD, "-keypass", PASSWORD)
				.redirectErrorStream(true).start();
		byte[] output = process.getInputStream().readAllBytes();
		if (process.waitFor() != 0)
		{
			throw new IOException("keytool failed: " + new String(output, StandardCharsets.UTF_8));
		}
	}

	private static KeyStore loadKeystore(Path keystore) throws Exception
	{
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keystore))
		{
			store.load(in, PASSWORD.toCharArray());
		}
		return store;
	}
}
