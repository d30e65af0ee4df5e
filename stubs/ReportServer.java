// Stand-in for the report server, which can't be had here: it takes the agent's POSTs on
// 127.0.0.1, un-gzips a gzip body, prints each report on one line and answers 200.
// Run: java stubs/ReportServer.java PORT

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

public class ReportServer {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            InputStream body = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = new GZIPInputStream(body);
            }
            String report = new String(body.readAllBytes(), StandardCharsets.UTF_8);
            System.out.println(report.replace("\n", "\\n"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.out.println("report server listening on 127.0.0.1:" + port);
    }
}
