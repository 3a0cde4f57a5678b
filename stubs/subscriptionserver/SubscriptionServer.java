/*
 * Stand-in for the carrier's subscription (licence) server, which can't be had here: a small HTTP
 * server on 127.0.0.1 that answers every /extCheckSubscriptionForItem check with 200 and body "0",
 * so it always refuses. Start it by hand with a port argument, and point the system property
 * flightcontrol.server_url at http://127.0.0.1:<port>.
 */
package subscriptionserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class SubscriptionServer
{
	public static HttpServer start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			boolean check = exchange.getRequestURI().getPath().endsWith("/extCheckSubscriptionForItem");
			byte[] body = (check ? "0" : "not found").getBytes();
			exchange.sendResponseHeaders(check ? 200 : 404, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException
	{
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("subscription server stand-in on http://127.0.0.1:" + server.getAddress().getPort());
	}
}
