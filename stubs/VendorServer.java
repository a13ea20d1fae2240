/*
 * STAND-IN for the vendor's servers (the licence server lic.vendor.example and the web site
 * www.vendor.example), which can't be reached from here. JDK only. It listens on 127.0.0.1:80;
 * stubs/hosts, given to the JVM as -Djdk.net.hosts.file, points the vendor host names at it.
 *   /activate.php  the licence address: always refuses and never sends a licence; 401 when the
 *                  request has no Basic credentials, 402 when it has some.
 *   /acra.php      the crash-report address: keeps each posted report as a file in the folder it
 *                  was given and answers 200.
 * Start it alone with: java stubs/VendorServer.java [report folder]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class VendorServer {
	private final HttpServer mServer;
	private final Path mReportDir;

	public VendorServer(Path reportDir) throws IOException {
		mReportDir = reportDir;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		mServer.createContext("/activate.php", this::activate);
		mServer.createContext("/acra.php", this::report);
	}

	public void start() {
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	private void activate(HttpExchange exchange) throws IOException {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		boolean hasCredentials = auth != null && auth.startsWith("Basic ") && auth.length() > 6;
		answer(exchange, hasCredentials ? 402 : 401);
	}

	private void report(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			answer(exchange, 405);
			return;
		}
		try (InputStream in = exchange.getRequestBody()) {
			Files.createDirectories(mReportDir);
			Path file = mReportDir.resolve("report-" + System.nanoTime() + ".txt");
			Files.write(file, in.readAllBytes());
		}
		answer(exchange, 200);
	}

	private static void answer(HttpExchange exchange, int code) throws IOException {
		exchange.sendResponseHeaders(code, -1);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		VendorServer server = new VendorServer(Paths.get(args.length > 0 ? args[0] : "target/vendor-reports"));
		server.start();
		System.out.println("Vendor stand-in listening on 127.0.0.1:80");
	}
}
