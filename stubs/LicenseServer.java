// Stand-in for the vendor's license server, which cannot be had here. It answers every license check
// with INVALID, so no key is ever accepted. Start it with `java stubs/LicenseServer.java [port]`
// (port 8765 when none is given) and set the user setting licenseServer to http://localhost:<port>.

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenseServer {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/license", exchange -> {
			byte[] answer = "INVALID".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		System.out.println("license server stand-in listening on http://localhost:" + port);
	}
}
