/*
 * Stands in for the publisher's server (/plugins/gpTabletReader.aspx?WCI=...): a small HTTP server
 * on 127.0.0.1 that computes each answer from the content folder beside it (content/<pub_id>/...)
 * and records what the app reports. It reads the request line itself instead of using
 * com.sun.net.httpserver, because plugin_insertPurchase sends its metadata JSON unencoded (raw
 * quotes and braces), which that server rejects with 400.
 *
 * Content: content/<pub>/pub.properties (name, attachments=id:filename:version,...),
 * content/<pub>/attachments/<files>, content/<pub>/<issue>/issue.properties (edition tags and
 * documents) and the edition's files beside it; d<doc>-actions.xml there holds that document's
 * tablet actions. The folder is the system property publisher.content, else stubs/server/content.
 * plugin_getMediaFile with streaming=1 answers "1^/<pub>/<issue>/<file>^", the location of the
 * file under /documents/, which serves it.
 */
package server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

public class PublisherServer {
	public static final String CONTENT_PROPERTY = "publisher.content";

	/** Every request's decoded query, by WCI command, in arrival order. */
	public final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<String, List<Map<String, String>>>();
	/** Bodies posted to plugin_customStatisticsData. */
	public final List<String> statsBodies = new CopyOnWriteArrayList<String>();
	/** Push keys registered through plugin_createNSDevice and not removed since. */
	public final Set<String> devices = ConcurrentHashMap.newKeySet();
	/** Push keys removed through plugin_createNSDevice (remove=1). */
	public final List<String> removedDevices = new CopyOnWriteArrayList<String>();
	/** Metadata of plugin_insertPurchase by username, as sent. */
	public final Map<String, List<String>> purchases = new ConcurrentHashMap<String, List<String>>();
	/** Media files, by name, whose reply waits until the latch is released, as over a slow line. */
	public final Map<String, CountDownLatch> held = new ConcurrentHashMap<String, CountDownLatch>();

	private final File content;
	private final Map<String, String> versions = new ConcurrentHashMap<String, String>();
	private ServerSocket socket;
	private Thread acceptor;

	public PublisherServer(File content) {
		this.content = content;
	}

	public static PublisherServer start(int port) throws IOException {
		PublisherServer server = new PublisherServer(new File(System.getProperty(CONTENT_PROPERTY, "stubs/server/content")));
		server.socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		server.acceptor = new Thread(server::acceptLoop, "PublisherServer");
		server.acceptor.setDaemon(true);
		server.acceptor.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		PublisherServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(server.baseUrl());
		server.acceptor.join();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	/** Overrides the version an edition is listed with (as if the publisher had changed it). */
	public void setEditionVersion(int pub, int issue, int version) {
		versions.put(pub + "/" + issue, String.valueOf(version));
	}

	public List<Map<String, String>> received(String wci) {
		List<Map<String, String>> list = received.get(wci);
		return list == null ? Collections.<Map<String, String>>emptyList() : list;
	}

	private void acceptLoop() {
		while (!socket.isClosed()) {
			try {
				final Socket s = socket.accept();
				Thread t = new Thread(() -> handle(s));
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r')
				line.write(c);
		}
		return line.toString(StandardCharsets.UTF_8);
	}

	private void handle(Socket s) {
		try (Socket sock = s) {
			InputStream in = new BufferedInputStream(sock.getInputStream());
			// "GET <target> HTTP/1.1": the target may hold raw quotes, braces and spaces.
			String requestLine = readLine(in);
			int length = 0;
			for (String header = readLine(in); header.length() > 0; header = readLine(in)) {
				if (header.toLowerCase().startsWith("content-length:"))
					length = Integer.parseInt(header.substring(15).trim());
			}
			byte[] body = in.readNBytes(length);
			int first = requestLine.indexOf(' ');
			int last = requestLine.lastIndexOf(' ');
			String target = last > first ? requestLine.substring(first + 1, last) : "";
			int q = target.indexOf('?');
			Reply reply;
			if (target.startsWith("/documents/"))
				reply = document(target.substring("/documents/".length()));
			else if (q == -1 || !target.substring(0, q).equals("/plugins/gpTabletReader.aspx"))
				reply = new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			else
				reply = answer(parseQuery(target.substring(q + 1)), new String(body, StandardCharsets.UTF_8));
			OutputStream out = sock.getOutputStream();
			String head = "HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + reply.type
					+ "\r\nContent-Length: " + reply.body.length + "\r\nConnection: close\r\n\r\n";
			out.write(head.getBytes(StandardCharsets.ISO_8859_1));
			out.write(reply.body);
			out.flush();
		} catch (IOException e) {
		}
	}

	/** Splits on '&', keeps value-less and empty params, decodes every value but the raw metadata JSON. */
	static Map<String, String> parseQuery(String query) {
		Map<String, String> map = new HashMap<String, String>();
		for (String part : query.split("&")) {
			if (part.length() == 0)
				continue;
			int eq = part.indexOf('=');
			String key = eq == -1 ? part : part.substring(0, eq);
			String value = eq == -1 ? "" : part.substring(eq + 1);
			if (!key.equals("metadata")) {
				try {
					value = URLDecoder.decode(value, StandardCharsets.UTF_8);
				} catch (IllegalArgumentException e) {
				}
			}
			map.put(key, value);
		}
		return map;
	}

	private Reply answer(Map<String, String> query, String body) throws IOException {
		String wci = query.getOrDefault("WCI", "");
		received.computeIfAbsent(wci, k -> new CopyOnWriteArrayList<Map<String, String>>()).add(query);
		String pub = query.getOrDefault("pub_id", "");
		switch (wci) {
		case "plugin_ListIssuesForPub":
			return text(listIssues(pub, query.getOrDefault("issue_id", "-1"), "1".equals(query.get("is_lite"))));
		case "plugin_getMediaFile":
			return mediaFile(pub, query);
		case "plugin_auditDownloadIssue":
			return text("1");
		case "plugin_customStatisticsData":
			statsBodies.add(body);
			return new Reply(200, "application/json", "{\"result\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
		case "plugin_createNSDevice":
			String key = query.getOrDefault("ns_device_key", "");
			if ("1".equals(query.get("remove"))) {
				devices.remove(key);
				removedDevices.add(key);
			} else {
				devices.add(key);
			}
			return text("1");
		case "plugin_insertPurchase":
			purchases.computeIfAbsent(query.getOrDefault("username", ""), k -> new CopyOnWriteArrayList<String>()).add(query.getOrDefault("metadata", ""));
			return text("1");
		case "plugin_listPurchases":
			StringBuilder list = new StringBuilder("@@");
			int n = 1;
			String user = query.getOrDefault("username", "");
			for (String metadata : purchases.getOrDefault(user, Collections.<String>emptyList()))
				list.append(n++).append("^purchase^").append(user).append("^1^").append(metadata).append('|');
			return text(list.toString());
		default:
			return text("^-1^Unknown command^");
		}
	}

	private static Reply text(String s) {
		return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private Reply mediaFile(String pub, Map<String, String> query) throws IOException {
		String file = query.getOrDefault("file", "");
		File found = null;
		if (!file.contains("..") && pub.matches("\\d+")) {
			String name = file.substring(file.lastIndexOf('/') + 1);
			if ("1".equals(query.get("is_attachment"))) {
				found = new File(content, pub + "/attachments/" + name);
			} else {
				File folder = new File(content, pub + "/" + query.getOrDefault("issue_id", ""));
				found = new File(folder, file);
				if (!found.isFile())
					found = new File(folder, name);
			}
		}
		if (found == null || !found.isFile() || found.getName().endsWith(".properties"))
			return new Reply(404, "text/plain", "File not found".getBytes(StandardCharsets.UTF_8));
		CountDownLatch hold = held.get(found.getName());
		try {
			if (hold != null)
				hold.await();
		} catch (InterruptedException e) {
		}
		if ("1".equals(query.get("streaming")))
			return text("1^/" + content.toPath().relativize(found.toPath()).toString().replace(File.separatorChar, '/') + "^");
		return document(content.toPath().relativize(found.toPath()).toString());
	}

	/** A streamed file: /documents/<pub>/<issue>/<file>, as a streaming=1 reply locates it. */
	private Reply document(String path) throws IOException {
		File found = new File(content, path);
		if (path.contains("..") || !found.isFile() || found.getName().endsWith(".properties"))
			return new Reply(404, "text/plain", "File not found".getBytes(StandardCharsets.UTF_8));
		String type = URLConnection.guessContentTypeFromName(found.getName());
		return new Reply(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(found.toPath()));
	}

	private static Properties load(File f) throws IOException {
		Properties p = new Properties();
		try (InputStreamReader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
			p.load(r);
		}
		return p;
	}

	private String listIssues(String pub, String issueID, boolean lite) throws IOException {
		File pubFolder = new File(content, pub);
		if (!pub.matches("\\d+") || !new File(pubFolder, "pub.properties").isFile())
			return "^-1^Unknown publication^";
		Properties pubProps = load(new File(pubFolder, "pub.properties"));
		List<Properties> editions = new ArrayList<Properties>();
		for (File folder : pubFolder.listFiles()) {
			File descriptor = new File(folder, "issue.properties");
			if (descriptor.isFile() && (issueID.equals("-1") || issueID.equals(folder.getName()))) {
				Properties p = load(descriptor);
				p.setProperty("issue_id", folder.getName());
				editions.add(p);
			}
		}
		if (editions.isEmpty() && !issueID.equals("-1"))
			return "^-1^Unknown issue^";
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
		editions.sort((a, b) -> {
			try {
				return format.parse(b.getProperty("date")).compareTo(format.parse(a.getProperty("date")));
			} catch (ParseException e) {
				return 0;
			}
		});
		StringBuilder xml = new StringBuilder("<pubs><pub><id>" + pub + "</id><name>" + pubProps.getProperty("name") + "</name>");
		for (Properties edition : editions)
			appendIssue(xml, pub, edition, lite && issueID.equals("-1"));
		xml.append("<attachments>");
		for (String attachment : pubProps.getProperty("attachments", "").split(",")) {
			String[] a = attachment.trim().split(":");
			if (a.length == 3)
				xml.append("<attachment><filename>" + a[1] + "</filename><id>" + a[0] + "</id><version>" + a[2] + "</version></attachment>");
		}
		xml.append("</attachments></pub></pubs>");
		return xml.toString();
	}

	private void appendIssue(StringBuilder xml, String pub, Properties e, boolean lite) throws IOException {
		String issue = e.getProperty("issue_id");
		String path = "/" + pub + "/" + issue;
		File folder = new File(content, pub + "/" + issue);
		long size = 0;
		long hires = 0;
		for (File f : folder.listFiles()) {
			if (f.getName().endsWith(".properties") || f.getName().endsWith(".xml") || f.getName().startsWith("front"))
				continue;
			size += f.length();
			if (f.getName().contains("@2x"))
				hires += f.length();
		}
		xml.append("<issue><issue_id>" + issue + "</issue_id><issue_name>" + e.getProperty("issue_name") + "</issue_name>");
		for (String tag : new String[] { "status_id", "issue_number", "issue_volume", "ua_number", "date" })
			xml.append("<" + tag + ">" + e.getProperty(tag, "") + "</" + tag + ">");
		xml.append("<path>" + path + "</path><store_id>" + e.getProperty("store_id", "") + "</store_id><owned>0</owned>");
		xml.append("<version>" + versions.getOrDefault(pub + "/" + issue, e.getProperty("version", "1")) + "</version>");
		xml.append("<reader_version>" + e.getProperty("reader_version", "13") + "</reader_version><size_in_bytes>" + size + "</size_in_bytes>");
		xml.append("<hires_size_in_bytes_jpg>" + hires + "</hires_size_in_bytes_jpg><orientation>" + e.getProperty("orientation", "-1") + "</orientation>");
		xml.append("<expired>0</expired><metadata>" + e.getProperty("metadata", "") + "</metadata>");
		if (!lite) {
			List<String> sections = new ArrayList<String>();
			int page = 1;
			for (String doc : e.getProperty("documents", "").split(",")) {
				doc = doc.trim();
				if (doc.length() == 0)
					continue;
				String d = "doc." + doc + ".";
				String[] section = e.getProperty(d + "section", "").split(",");
				if (!sections.contains(section[0]))
					sections.add(section[0]);
				xml.append("<document><doc_id>" + doc + "</doc_id><doc_name>" + e.getProperty(d + "name") + "</doc_name><path>" + path + "</path>");
				xml.append("<num_segments>" + e.getProperty(d + "segments", "1") + "</num_segments><page_number>" + page++ + "</page_number>");
				xml.append("<section_id>" + (sections.indexOf(section[0]) + 1) + "</section_id><doc_type>" + e.getProperty(d + "type", "1") + "</doc_type>");
				xml.append("<version>" + e.getProperty(d + "version", "1") + "</version>");
				if (section.length == 4)
					xml.append("<section><name>" + section[0] + "</name><r>" + section[1] + "</r><g>" + section[2] + "</g><b>" + section[3] + "</b></section>");
				File actions = new File(folder, "d" + doc + "-actions.xml");
				if (actions.isFile())
					xml.append(new String(Files.readAllBytes(actions.toPath()), StandardCharsets.UTF_8).trim());
				xml.append("</document>");
			}
		}
		xml.append("</issue>");
	}

	private static class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}
}
