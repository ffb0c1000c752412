/*
 * Stand-in for the licence server that lock_gprs asks over GPRS
 * (ServerPoller: GET http://api.demosoft.example/u2.aspx?KEY=U&ID=<lock code>).
 * It answers every request for /u2.aspx with "false", always: no lock code is
 * ever accepted. The suite reaches it through the JVM's proxy settings:
 *   java stubs/licence/LicenceServer.java 8088
 *   java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8088 ... TorriTor.lock_gprs
 */
package licence;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

public class LicenceServer {

    public static HttpServer start(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/u2.aspx", exchange -> {
            System.out.println("LicenceServer: " + exchange.getRequestURI() + " -> false");
            byte[] reply = "false".getBytes("US-ASCII");
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]));
        System.out.println("LicenceServer on 127.0.0.1:" + args[0]);
    }
}
