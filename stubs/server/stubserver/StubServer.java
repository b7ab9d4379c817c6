// Stand-in for every server the app calls (API hosts, upload host, content, message and web servers):
// one small HTTP + HTTPS server on this machine; -Djdk.net.hosts.file points the app's hosts here.
// API state and replies live in Api; files come from the work folder, then the content folder.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer implements AutoCloseable {
	/** Hosts the certificate names (all https hosts and every host that shares the server). */
	static final String HOSTS = "gallery-host.example,frames.example,backend.example,server.example,"
			+ "frames-server.example,pictureapp.example,www.gallery-site.example,www.app-site.example,"
			+ "graph.facebook.com,localhost";
	public static final String PASS = "stubserver";
	static final byte[] SPEEDTEST = new byte[64 * 1024];
	static { new Random(7).nextBytes(SPEEDTEST); }

	final File work, content;
	public final Api api;
	/** The API calls (path and query) that came over plain HTTP rather than TLS, in order. */
	public final List<String> plain = Collections.synchronizedList(new ArrayList<>());
	private HttpServer http;
	private HttpsServer https;
	private ServerSocket front;
	private final ExecutorService pool = Executors.newCachedThreadPool();

	/** args: http port, https port, work folder [, content folder, default stubs/server-data]. */
	public static void main(String[] a) throws Exception {
		StubServer s = new StubServer(new File(a[2]), new File(a.length > 3 ? a[3] : "stubs/server-data"));
		s.listen(Integer.parseInt(a[0]), Integer.parseInt(a[1]));
		System.out.println("stand-in server on ports " + a[0] + " and " + a[1] + "; the app's JVM needs "
				+ "-Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=" + s.keystore().getAbsolutePath()
				+ " -Djavax.net.ssl.trustStorePassword=" + PASS + " -Djavax.net.ssl.trustStoreType=PKCS12");
	}

	/** Starts the server in this JVM (content from stubs/server-data) and makes this JVM trust it.
	 *  One left running in this JVM, even from another class loader, is stopped first. */
	public static StubServer start(int httpPort, int httpsPort, File work) throws Exception {
		Object old = System.getProperties().get(StubServer.class.getName());
		if (old instanceof AutoCloseable)
			((AutoCloseable) old).close();
		// one JVM at a time holds the ports on this machine: a second one waits for the first to end
		// (kept in the system properties, which every Robolectric sandbox of this JVM shares)
		if (System.getProperties().get("stubserver.lock") == null)
			System.getProperties().put("stubserver.lock", java.nio.channels.FileChannel.open(new File(System.getProperty(
					"java.io.tmpdir"), "stubserver.lock").toPath(), java.nio.file.StandardOpenOption.CREATE,
					java.nio.file.StandardOpenOption.WRITE).lock());
		StubServer s = new StubServer(work, new File("stubs/server-data"));
		s.listen(httpPort, httpsPort);
		s.trustHere();
		System.getProperties().put(StubServer.class.getName(), s);
		return s;
	}

	public StubServer(File work, File content) throws IOException {
		this.work = work.getCanonicalFile();
		this.content = content.getCanonicalFile();
		this.work.mkdirs();
		api = new Api(this, new File(content, "seed.txt"));
	}

	void listen(int httpPort, int httpsPort) throws Exception {
		makeKeystore();
		// The app sends some query values raw (spaces, JSON): plain HTTP goes through a relay that
		// escapes them, since HttpServer refuses such request lines.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
		https = HttpsServer.create(new InetSocketAddress(httpsPort), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(context(true)));
		for (HttpServer s : new HttpServer[] {http, https}) {
			s.createContext("/", this::handle);
			s.setExecutor(pool);
			s.start();
		}
		front = new ServerSocket();
		front.setReuseAddress(true);
		front.bind(new InetSocketAddress(httpPort), 50);
		int inner = http.getAddress().getPort();
		pool.execute(() -> {
			while (!front.isClosed()) {
				try {
					Socket c = front.accept();
					try {
						pool.execute(() -> relay(c, inner));
					} catch (java.util.concurrent.RejectedExecutionException e) {
						c.close(); // accepted as stop() began: the client gets a closed connection, not a wait
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
	}

	public void stop() throws IOException {
		System.getProperties().remove(StubServer.class.getName(), this);
		front.close();
		http.stop(0);
		https.stop(0);
		pool.shutdownNow();
	}

	@Override
	public void close() throws IOException {
		stop();
	}

	File keystore() {
		return new File(work, "stubserver.p12");
	}

	/** A self-signed certificate for all hosts, made once by keytool in the work folder. */
	private void makeKeystore() throws Exception {
		if (keystore().isFile())
			return;
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=stand-in server", "-ext", "SAN=dns:" + HOSTS.replace(",", ",dns:"),
				"-keystore", keystore().getPath(), "-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS)
				.redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		if (p.waitFor() != 0)
			throw new IOException("keytool failed");
	}

	private SSLContext context(boolean server) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore())) {
			ks.load(in, PASS.toCharArray());
		}
		// the first provider's TLS: under Robolectric that is Conscrypt, whose EC parameters break SunJSSE
		SSLContext c = SSLContext.getInstance("TLS");
		if (server) {
			KeyManagerFactory k = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			k.init(ks, PASS.toCharArray());
			c.init(k.getKeyManagers(), null, null);
		} else {
			TrustManagerFactory t = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			t.init(ks);
			c.init(null, t.getTrustManagers(), null);
		}
		return c;
	}

	/** Trust for HttpsURLConnection (default context) and for clients that build their own (trust store). */
	private void trustHere() throws Exception {
		System.setProperty("javax.net.ssl.trustStore", keystore().getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", PASS);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		SSLContext c = context(false);
		SSLContext.setDefault(c);
		HttpsURLConnection.setDefaultSSLSocketFactory(c.getSocketFactory());
	}

	private void relay(Socket c, int inner) {
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), inner); Socket cc = c) {
			InputStream ci = new BufferedInputStream(c.getInputStream());
			InputStream si = new BufferedInputStream(s.getInputStream());
			String head = head(ci);
			int a = head == null ? -1 : head.indexOf(' ');
			int e = a < 0 ? -1 : head.indexOf("\r\n");
			int b = e < 0 ? -1 : head.lastIndexOf(' ', e);
			if (b <= a)
				return;
			head = head.substring(0, a + 1) + mend(head.substring(a + 1, b)) + head.substring(b, e)
					+ "\r\nConnection: close" + head.substring(e);
			OutputStream so = s.getOutputStream();
			so.write(head.getBytes(ISO_8859_1));
			Matcher m = Pattern.compile("(?im)^content-length:\\s*(\\d+)").matcher(head);
			if (m.find())
				so.write(ci.readNBytes(Integer.parseInt(m.group(1))));
			so.flush();
			String rh = head(si);
			if (rh == null)
				return;
			OutputStream co = c.getOutputStream();
			co.write((rh.substring(0, rh.length() - 2) + "Connection: close\r\n\r\n").getBytes(ISO_8859_1));
			si.transferTo(co);
			co.flush();
		} catch (IOException e) {
			// the client went away
		}
	}

	private static String head(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int ch; (ch = in.read()) >= 0; ) {
			sb.append((char) ch);
			if (ch == '\n' && sb.length() >= 4 && sb.lastIndexOf("\r\n\r\n") == sb.length() - 4)
				return sb.toString();
		}
		return null;
	}

	/** Percent-escapes the bytes a URI may not hold raw. */
	static String mend(String t) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < t.length(); i++) {
			char ch = t.charAt(i);
			boolean badPct = ch == '%' && !(i + 2 < t.length() && hex(t.charAt(i + 1)) && hex(t.charAt(i + 2)));
			if (badPct || ch <= ' ' || ch >= 127 || "\"<>[]{}|\\^`".indexOf(ch) >= 0)
				sb.append(String.format("%%%02X", (int) ch));
			else
				sb.append(ch);
		}
		return sb.toString();
	}

	private static boolean hex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	private void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			Map<String, String> q = query(x.getRequestURI().getRawQuery());
			Matcher fbPic = Pattern.compile("/(\\w+)/picture").matcher(path);
			if (path.startsWith("/xml/") && path.endsWith(".php")) {
				if (!(x instanceof HttpsExchange))
					plain.add(x.getRequestURI().toString());
				byte[] file = "POST".equals(x.getRequestMethod()) ? multipart(x, q) : null;
				String xml = api.call(path.substring(5, path.length() - 4), q, file);
				if (xml == null)
					send(x, 404, "text/plain", "no such endpoint".getBytes(UTF_8));
				else
					send(x, 200, "text/xml; charset=utf-8", xml.getBytes(UTF_8));
			} else if (path.equals("/m/restorepass.php")) {
				String mail = q.get("email");
				String body = mail == null
						? "<form><p>E-mail:</p><input name=\"email\" type=\"email\"/><input type=\"submit\" value=\"Restore\"/></form>"
						: api.hasEmail(mail) ? "<p>A link to set a new password went to " + Api.esc(mail) + ".</p>"
						: "<p>No account uses " + Api.esc(mail) + ".</p>";
				send(x, 200, "text/html; charset=utf-8", html("Restore password", body));
			} else if (path.startsWith("/p/") && api.picPath(path.substring(3)) != null) {
				String img = "<img src=\"" + Api.esc(api.picPath(path.substring(3))) + "\" width=\"100%\"/>";
				send(x, 200, "text/html; charset=utf-8", html("Picture", img));
			} else if (path.endsWith("/speedtest.file")) {
				send(x, 200, "application/octet-stream", SPEEDTEST);
			} else if (fbPic.matches()) {
				// the sign-in service's profile picture: a placeholder in a colour of its own
				send(x, 200, "image/jpeg", solid(100, 100, color(fbPic.group(1).hashCode())));
			} else {
				File f = file(path);
				if (f == null)
					send(x, 404, "text/plain", "not found".getBytes(UTF_8));
				else
					send(x, 200, type(f.getName()), Files.readAllBytes(f.toPath()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
		}
	}

	private static byte[] html(String title, String body) {
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><title>" + title + "</title></head><body><h3>"
				+ title + "</h3>" + body + "</body></html>").getBytes(UTF_8);
	}

	private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(body);
		}
	}

	private static String type(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
			case "jpg": return "image/jpeg";
			case "png": return "image/png";
			case "xml": return "text/xml; charset=utf-8";
			case "json": return "application/json; charset=utf-8";
			case "html": return "text/html; charset=utf-8";
			default: return "application/octet-stream";
		}
	}

	/** A file by URL path: written at run time in the work folder, else shipped in the content folder. */
	private File file(String path) throws IOException {
		for (File dir : new File[] {work, content}) {
			File f = new File(dir, path).getCanonicalFile();
			if (f.isFile() && f.getPath().startsWith(dir.getPath() + File.separator))
				return f;
		}
		return null;
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					q.put(kv.substring(0, i), decode(kv.substring(i + 1)));
			}
		return q;
	}

	private static String decode(String v) {
		try {
			return URLDecoder.decode(v, "UTF-8");
		} catch (IllegalArgumentException | IOException e) {
			return v;
		}
	}

	/** Reads a multipart/form-data body: text parts go into q, the file part is returned. */
	private static byte[] multipart(HttpExchange x, Map<String, String> q) throws IOException {
		String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
		byte[] body = x.getRequestBody().readAllBytes();
		if (!bm.find())
			return null;
		// ISO-8859-1 maps each byte to one char, so the file bytes come back unchanged
		String all = new String(body, ISO_8859_1), sep = "--" + bm.group(1);
		byte[] file = null;
		for (String part : all.split(Pattern.quote(sep))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (h < 0 || !name.find() || name.start() > h)
				continue;
			String value = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
			if (part.substring(0, h).contains("filename="))
				file = value.getBytes(ISO_8859_1);
			else
				q.put(name.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
		}
		return file;
	}

	/** Stores bytes under the work folder and answers their URL. */
	String save(String rel, byte[] data) throws IOException {
		File f = new File(work, rel);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		return "http://gallery-host.example/" + rel;
	}

	static int color(int seed) {
		return Color.HSBtoRGB((seed * 0.13f) % 1f, 0.55f, 0.9f);
	}

	static byte[] solid(int w, int h, int rgb) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, w, h);
		g.dispose();
		return jpeg(img);
	}

	/** A thumbnail at most 160 pixels wide, or null when the bytes are no image. */
	static byte[] thumb(byte[] data) throws IOException {
		BufferedImage src = ImageIO.read(new java.io.ByteArrayInputStream(data));
		if (src == null)
			return null;
		int w = Math.min(160, src.getWidth()), h = Math.max(1, src.getHeight() * w / src.getWidth());
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.drawImage(src, 0, 0, w, h, null);
		g.dispose();
		return jpeg(img);
	}

	private static byte[] jpeg(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}
}
