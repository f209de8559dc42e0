package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a linked Jira: answers GET /rest/issuepreview/latest/getissue/{key} with a JSON
 * body built from the request (its host, raw key and raw query) and a preview HTML string whose
 * image source is relative; any other path gives 404.
 *
 * Argument: the port.
 */
public class Jira
{
    public static HttpServer start(final int port) throws IOException
    {
        final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            final String path = exchange.getRequestURI().getRawPath();
            if (!path.matches("/rest/issuepreview/latest/getissue/[^/]+"))
            {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            final String key = path.substring(path.lastIndexOf('/') + 1);
            final byte[] body = ("{\"host\":\"" + exchange.getRequestHeaders().getFirst("Host") + "\",\"key\":\"" + key + "\",\"query\":\"" + exchange.getRequestURI().getRawQuery()
                    + "\",\"html\":\"<div class=\\\"property-list\\\"><img src=\\\"/secure/images/icons/issue.png\\\"></div>\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(final String[] args) throws IOException
    {
        System.out.println("Jira at " + start(Integer.parseInt(args[0])).getAddress());
    }
}
