/*
 * Stand-in for the servers the checker reaches, which can't be had from this machine: the Managed DSLS licensing
 * host of every Geo, www.3ds.com, geolocation-db.com, ipinfo.io and the certificate revocation host
 * (ocsp.sectigo.com). Not part of the product. Run from the project root: java stubs/DsServers.java [geoip.csv]
 * HTTPS on 127.0.0.1:443, HTTP on 127.0.0.1:80 (HTTP/1.1, one request a connection); the host names reach it through stubs/hosts (-Djdk.net.hosts.file).
 *   HEAD, GET /                       -> 200
 *   GET .../latency_small.png         -> a small body
 *   GET .../download_20mb.jpg         -> 20,000,000 bytes
 *   GET /json, /json/                 -> the caller's location, from its address in the geoip table
 *   GET /NAME.pac                     -> the proxy auto-config file stubs/NAME.pac
 * Its key and certificate, stubs/standin.p12, were made once with (SAN: every host of stubs/hosts but localhost):
 *   keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 7300
 *     -dname "CN=eu1-licensing-3.3dexperience.3ds.com, O=Stand-in" -ext "SAN=dns:eu1-licensing-3.3dexperience.3ds.com,..."
 *     -ext "AIA=ocsp:uri:http://ocsp.sectigo.com" -keystore stubs/standin.p12 -storetype PKCS12 -storepass changeit
 * and stubs/standin-trust.p12, the client's trust store, holds its certificate (keytool -exportcert, -importcert).
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DsServers {

    private static final byte[] DOWNLOAD = new byte[20_000_000];
    private static final byte[] LATENCY = new byte[1024];
    private static final char[] PASSWORD = "changeit".toCharArray();

    public static void main(String[] args) throws Exception {
        List<String> geoip = Files.readAllLines(Path.of(args.length > 0 ? args[0] : "stubs/geoip.csv"));

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream input = new FileInputStream("stubs/standin.p12")) {
            keyStore.load(input, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);

        // The JDK's HttpServer refuses the "//latency_small.png" request targets the checker sends: answer by hand
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        ExecutorService workers = Executors.newCachedThreadPool();
        for (ServerSocket server : List.of(context.getServerSocketFactory().createServerSocket(443, 100, loopback),
                new ServerSocket(80, 100, loopback))) {
            new Thread(() -> {
                while (true) {
                    try {
                        Socket socket = server.accept();
                        workers.execute(() -> answer(socket, geoip));
                    } catch (IOException e) {
                        return;
                    }
                }
            }).start();
        }
        System.out.println("DsServers listening on 127.0.0.1:443 (HTTPS) and 127.0.0.1:80 (HTTP)");
    }

    private static void answer(Socket socket, List<String> geoip) {
        try (socket) {
            BufferedReader input = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = String.valueOf(input.readLine()).split(" ");
            for (String header = input.readLine(); header != null && !header.isEmpty(); header = input.readLine()) {
                // headers are not used
            }
            String path = request.length > 1 ? request[1].split("\\?")[0] : "";
            String last = path.substring(path.lastIndexOf('/') + 1);
            int code = 200;
            byte[] body;
            if (last.equals("download_20mb.jpg")) {
                body = DOWNLOAD;
            } else if (last.equals("latency_small.png")) {
                body = LATENCY;
            } else if (path.equals("/json") || path.equals("/json/")) {
                body = location(socket.getInetAddress(), geoip).getBytes(StandardCharsets.UTF_8);
            } else if (last.endsWith(".pac") && Files.isRegularFile(Path.of("stubs", last))) {
                body = Files.readAllBytes(Path.of("stubs", last));
            } else if (path.equals("/")) {
                body = "<html><body>stand-in</body></html>".getBytes(StandardCharsets.UTF_8);
            } else {
                code = 404;
                body = new byte[0];
            }
            OutputStream output = socket.getOutputStream();
            output.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            if (!request[0].equals("HEAD")) {
                output.write(body);
            }
            output.flush();
        } catch (IOException e) {
            // the client went away, or refused the certificate
        }
    }

    /**
     * The row of the geoip table (cidr,country,state) whose range holds the address, as one line of JSON with
     * geolocation-db.com's keys and ipinfo.io's
     */
    private static String location(InetAddress address, List<String> geoip) throws IOException {
        for (String row : geoip.subList(1, geoip.size())) {
            String[] field = (row + ",,").split(",", -1);
            String[] cidr = field[0].split("/");
            byte[] network = InetAddress.getByName(cidr[0]).getAddress();
            byte[] caller = address.getAddress();
            int bits = Integer.parseInt(cidr[1]);
            boolean inRange = network.length == caller.length;
            for (int i = 0; inRange && i < bits; i++) {
                int mask = 0x80 >> (i % 8);
                inRange = (network[i / 8] & mask) == (caller[i / 8] & mask);
            }
            if (inRange) {
                String ip = address.getHostAddress();
                return String.format("{\"country_code\":\"%s\",\"state\":\"%s\",\"IPv4\":\"%s\",\"country\":\"%s\",\"region\":\"%s\",\"ip\":\"%s\"}",
                        field[1], field[2], ip, field[1], field[2], ip);
            }
        }
        return "{}";
    }
}
