package server;

import static java.nio.charset.StandardCharsets.US_ASCII;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stands in for the map server's tile service, "/TMap" of PlaceServer. A request is two 32-bit
 * fields, then the names asked for, each ended by a NUL; the reply gives each name that has a file
 * in the folder (made by mapgen.MapGenerator) as a record: the name, a NUL, a 32-bit length and the
 * file's bytes. Names without a file are left out. A reply over 512 bytes goes gzip-compressed, with
 * Content-Encoding: gzip, as a server may do.
 */
public final class TileServer implements HttpHandler {
    private final File dir;

    public TileServer(String dir) {
        this.dir = new File(dir);
    }

    public void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream request = new ByteArrayOutputStream(), reply = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0;) {
                request.write(b, 0, n);
            }
        }
        byte[] req = request.toByteArray();
        DataOutputStream out = new DataOutputStream(reply);
        for (int i = 8, end; i < req.length; i = end + 1) {
            for (end = i; end < req.length && req[end] != 0; end++) {
            }
            String name = new String(req, i, end - i, US_ASCII);
            File f = new File(dir, name);
            if (name.indexOf('/') < 0 && f.isFile()) {
                byte[] data = Files.readAllBytes(f.toPath());
                out.write(name.getBytes(US_ASCII));
                out.write(0);
                out.writeInt(data.length);
                out.write(data);
            }
        }
        byte[] body = reply.toByteArray();
        if (body.length > 512) {
            reply.reset();
            try (GZIPOutputStream z = new GZIPOutputStream(reply)) {
                z.write(body);
            }
            body = reply.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/wfmap");
        exchange.sendResponseHeaders(200, body.length > 0 ? body.length : -1);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
