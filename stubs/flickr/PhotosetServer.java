// Stand-in for the Flickr REST API (a server that can't be reached here): answers
// flickr.photosets.getPhotos on 127.0.0.1 with one photo for each PNG in a folder, named
// "Title (app.id).png", and serves those PNGs as the photos' url_o.
package flickr;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public final class PhotosetServer {
    private final File folder;
    private final HttpServer server;

    public PhotosetServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/services/rest/", this::answer);
        server.createContext("/photos/", this::photo);
        server.start();
    }

    /** The base URL, such as http://127.0.0.1:40123, that stands where https://api.flickr.com was. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        try {
            // Only the method parameter is checked: api_key, photoset_id, extras and format are
            // ignored, and the answer is always bare JSON, where Flickr gives XML by default and
            // wraps JSON in a callback unless nojsoncallback=1 is sent.
            if (query == null || !Arrays.asList(query.split("&")).contains("method=flickr.photosets.getPhotos")) {
                send(exchange, 400, "application/json", new JSONObject().put("stat", "fail")
                        .put("code", 112).put("message", "Method not found").toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "application/json; charset=utf-8", photoset().toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | NoSuchAlgorithmException ex) {
            throw new IOException(ex);
        }
    }

    private JSONObject photoset() throws IOException, JSONException, NoSuchAlgorithmException {
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".png"));
        Arrays.sort(files);
        JSONArray photos = new JSONArray();
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName();
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(files[i].toPath()));
            StringBuilder secret = new StringBuilder();
            for (int j = 0; j < 5; j++) secret.append(String.format("%02x", digest[j]));
            // url_o is always included here, while Flickr adds it only when extras asks for it.
            photos.put(new JSONObject()
                    .put("id", String.valueOf(i + 1))
                    .put("secret", secret.toString())
                    .put("server", String.valueOf(server.getAddress().getPort()))
                    .put("farm", 0)
                    .put("title", name.substring(0, name.length() - ".png".length()))
                    .put("isprimary", i == 0 ? "1" : "0")
                    .put("ispublic", 1)
                    .put("isfriend", 0)
                    .put("isfamily", 0)
                    .put("tags", "")
                    .put("url_o", url() + "/photos/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20")));
        }
        // The photoset object carries only its photos, without the id, owner, page and total
        // fields that Flickr sends.
        return new JSONObject()
                .put("photoset", new JSONObject().put("photo", photos))
                .put("stat", "ok");
    }

    private void photo(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String name = URLDecoder.decode(uri.getRawPath().substring("/photos/".length()), "UTF-8");
        File file = new File(folder, new File(name).getName());
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
