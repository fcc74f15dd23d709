// Stand-in, on 127.0.0.1, for the place-photo web service and the news feeds' RSS servers, which
// can't be reached here. It serves the files under stubs/data:
//   GET .../place/photo?photoreference=R[&maxwidth=W][&maxheight=H]: photo/R.png, scaled to fit
//       W and H where they are given; 404 for an unknown R.
//   any other GET: the file at that path (the feeds are /rss/<index>.xml), or 404.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class StubServer {
    private static final File DATA = new File("stubs/data");
    private static String url;

    // Starts the server once; answers its address.
    public static synchronized String start() throws IOException {
        if (url == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", StubServer::handle);
            server.start();
            url = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        return url;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        byte[] body = null;
        if (uri.getPath().endsWith("/place/photo")) {
            Map<String, String> query = new HashMap<>();
            for (String pair : uri.getQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            File photo = new File(DATA, "photo/" + query.get("photoreference") + ".png");
            if (photo.isFile()) body = scaled(ImageIO.read(photo), query.get("maxwidth"), query.get("maxheight"));
        } else {
            File file = new File(DATA, uri.getPath());
            if (file.isFile()) body = Files.readAllBytes(file.toPath());
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) out.write(body);
        }
    }

    private static byte[] scaled(BufferedImage image, String maxWidth, String maxHeight) throws IOException {
        double scale = 1;
        if (maxWidth != null) scale = Math.min(scale, Double.parseDouble(maxWidth) / image.getWidth());
        if (maxHeight != null) scale = Math.min(scale, Double.parseDouble(maxHeight) / image.getHeight());
        int width = (int) Math.round(image.getWidth() * scale), height = (int) Math.round(image.getHeight() * scale);
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = out.createGraphics();
        graphics.drawImage(image, 0, 0, width, height, null);
        graphics.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "png", bytes);
        return bytes.toByteArray();
    }
}
