// Stand-in for the manual server: a small HTTP server on this machine that serves manual images.
package phone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * GET /request_manual/{locale}/{width}/{height} answers {"url":..., "version":...} for the image
 * manual_{locale}.png, else manual_{language}.png, else manual.png in the folder; the version is the
 * file's last-modified time in seconds. GET /manual/{name} serves the image.
 */
public class ManualServer {
	private HttpServer mServer;

	public static ManualServer start(int port, File folder) throws IOException {
		// Each Robolectric sandbox has its own statics; the JVM's properties keep the server on each
		// port, so a start in one sandbox replaces a server left running by another.
		HttpServer old = (HttpServer) System.getProperties().get("manual_server_" + port);
		if (old != null) old.stop(0);
		ManualServer s = new ManualServer();
		s.mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.mServer.createContext("/request_manual/", ex -> {
			String locale = ex.getRequestURI().getPath().split("/")[2];
			File f = new File(folder, "manual_" + locale + ".png");
			if (!f.isFile()) f = new File(folder, "manual_" + locale.split("_")[0] + ".png");
			if (!f.isFile()) f = new File(folder, "manual.png");
			if (!f.isFile()) {
				send(ex, 404, new byte[0]);
				return;
			}
			send(ex, 200, ("{\"url\":\"http://" + ex.getRequestHeaders().getFirst("Host") + "/manual/" + f.getName()
					+ "\",\"version\":\"" + f.lastModified() / 1000 + "\"}").getBytes("UTF-8"));
		});
		s.mServer.createContext("/manual/", ex -> {
			File f = new File(folder, new File(ex.getRequestURI().getPath()).getName());
			send(ex, f.isFile() ? 200 : 404, f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0]);
		});
		s.mServer.start();
		System.getProperties().put("manual_server_" + port, s.mServer);
		return s;
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length > 0 ? body.length : -1);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public void stop() {
		mServer.stop(0);
	}
}
