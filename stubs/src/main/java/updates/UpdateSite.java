// Stands in for AlsaraCensor's update site: answers every GET with the bytes of one file, read anew each time.
package updates;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;

public class UpdateSite {
	/** Usage: UpdateSite PORT FILE */
	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]), Path.of(args[1]));
	}

	public static HttpServer start(int port, Path file) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			byte[] body = Files.readAllBytes(file);
			exchange.sendResponseHeaders(200, body.length);

			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		return server;
	}
}
