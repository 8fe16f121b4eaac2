/*
 * Stand-in for the app's content server (catalogue, descriptions, pictures, item files, building
 * models, likes and reports). It serves the sample content of stubs/content/catalogue.json over
 * HTTP on a loopback port and records likes and reports in memory.
 *
 *   GET  /catalogue/<category>       JSON array of the category's items ("hot": the hot list)
 *   GET  /item?name=<name>           one item's JSON
 *   GET  /offers                     JSON array of offers
 *   GET  /likes?name=<name>          the like count;  POST: adds a like, answers the new count
 *   POST /report?name=<name>         records the body (the reason) as a report on the item
 *   GET  /<category>/descriptions/<file>, /<category>/pictures/<file>, /<category>/files/<file>
 *
 * A building's file is its model zip: "db/" (an org.iq80.leveldb database, one record per block,
 * key "x,y,z", value the block's name) and "area.txt" ("startX startY startZ endX endY endZ").
 * Run: java ... com.calrovan.stubs.ContentServer [port]   (content from ./stubs/content, or -Dcontent.dir)
 */
package com.calrovan.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.iq80.leveldb.DB;
import org.iq80.leveldb.Options;
import org.iq80.leveldb.impl.Iq80DBFactory;
import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class ContentServer {
    private final HttpServer server;
    private final JSONObject content;
    private final Map<String, Integer> likes = new HashMap<>();
    /** Reports received, each "name: reason". */
    public final List<String> reports = Collections.synchronizedList(new ArrayList<>());

    private ContentServer(int port) throws Exception {
        File dir = new File(System.getProperty("content.dir", "stubs/content"));
        content = new JSONObject(new String(Files.readAllBytes(new File(dir, "catalogue.json").toPath()), StandardCharsets.UTF_8));
        for (String category : categories()) {
            JSONArray list = content.getJSONArray(category);
            for (int i = 0; i < list.length(); i++) {
                likes.put(list.getJSONObject(i).getString("name"), list.getJSONObject(i).optInt("likes"));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on the given loopback port (0: a free one). */
    public static ContentServer start(int port) throws Exception {
        return new ContentServer(port);
    }

    public static void main(String[] args) throws Exception {
        ContentServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Content server at " + server.getUrl());
    }

    public String getUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public synchronized int getLikes(String name) {
        return likes.getOrDefault(name, 0);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String name = query(exchange, "name");
            boolean post = "POST".equals(exchange.getRequestMethod());
            String[] parts = path.split("/");
            if (path.startsWith("/catalogue/")) {
                JSONArray list = new JSONArray();
                for (JSONObject item : category(parts[2])) list.put(item);
                send(exchange, 200, list.toString(), "application/json");
            } else if (path.equals("/item")) {
                JSONObject item = find(name);
                send(exchange, item == null ? 404 : 200, item == null ? "" : item.toString(), "application/json");
            } else if (path.equals("/offers")) {
                send(exchange, 200, content.getJSONArray("offers").toString(), "application/json");
            } else if (path.equals("/likes")) {
                int count;
                synchronized (this) {
                    count = getLikes(name) + (post ? 1 : 0);
                    if (post) likes.put(name, count);
                }
                send(exchange, 200, String.valueOf(count), "text/plain");
            } else if (path.equals("/report") && post) {
                reports.add(name + ": " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                send(exchange, 200, "", "text/plain");
            } else if (parts.length == 4 && parts[2].equals("pictures")) {
                send(exchange, 200, picture(parts[3]), "image/png");
            } else if (parts.length == 4 && (parts[2].equals("descriptions") || parts[2].equals("files"))) {
                JSONObject item = null;
                for (JSONObject it : category(parts[1])) {
                    if (parts[3].equals(it.optString("description")) || path.equals(it.optString("file"))) item = it;
                }
                if (item == null) send(exchange, 404, "", "text/plain");
                else if (parts[2].equals("descriptions")) send(exchange, 200, item.optString("text"), "text/plain");
                else send(exchange, 200, itemFile(item), "application/octet-stream");
            } else {
                send(exchange, 404, "", "text/plain");
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e), "text/plain");
        } finally {
            exchange.close();
        }
    }

    private static String query(HttpExchange exchange, String key) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            if (pair.startsWith(key + "=")) return URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    private static void send(HttpExchange exchange, int code, String body, String type) throws IOException {
        send(exchange, code, body.getBytes(StandardCharsets.UTF_8), type + "; charset=utf-8");
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The category's items as the app reads them: category, date and current likes filled in. */
    private synchronized List<JSONObject> category(String name) throws Exception {
        List<JSONObject> items = new ArrayList<>();
        if (name.equalsIgnoreCase("hot")) {
            JSONArray hot = content.getJSONArray("hot");
            for (int i = 0; i < hot.length(); i++) {
                JSONObject item = find(hot.getString(i));
                String original = item.getString("category");
                String from = "/" + original.toLowerCase() + "/";
                item.put("original_category", original).put("category", "Hot")
                        .put("image", item.getString("image").replace(from, "/hot/"))
                        .put("file", item.getString("file").replace(from, "/hot/"));
                items.add(item);
            }
            return items;
        }
        for (String key : categories()) {
            if (!key.equalsIgnoreCase(name)) continue;
            JSONArray list = content.getJSONArray(key);
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = new JSONObject(list.getJSONObject(i).toString());
                item.put("category", key).put("likes", getLikes(item.getString("name")))
                        .put("date", LocalDate.now().minusDays(item.optInt("days_ago")).toString());
                items.add(item);
            }
        }
        return items;
    }

    /** The names of the item categories (every list but "hot" and "offers"). */
    private List<String> categories() {
        List<String> names = new ArrayList<>();
        for (Iterator<String> keys = content.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("hot") && !key.equals("offers")) names.add(key);
        }
        return names;
    }

    private List<JSONObject> allItems() throws Exception {
        List<JSONObject> items = new ArrayList<>();
        for (String category : categories()) items.addAll(category(category));
        return items;
    }

    private JSONObject find(String name) throws Exception {
        for (JSONObject item : allItems()) {
            if (item.getString("name").equals(name)) return item;
        }
        return null;
    }

    /** A solid picture, its colour taken from the file name. */
    private static byte[] picture(String fileName) throws IOException {
        BufferedImage image = new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB);
        int rgb = fileName.hashCode() & 0xffffff;
        for (int x = 0; x < 64; x++) for (int y = 0; y < 40; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The item's file: a building's model zip, a skin's picture, else a pack with a manifest. */
    private static byte[] itemFile(JSONObject item) throws Exception {
        String file = item.getString("file");
        if (file.endsWith(".png")) return picture(file);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            if (item.has("size_x")) {
                int ex = item.getInt("size_x") - 1, ey = item.getInt("size_y") - 1, ez = item.getInt("size_z") - 1;
                File db = Files.createTempDirectory("model").toFile();
                try (DB model = Iq80DBFactory.factory.open(db, new Options().createIfMissing(true))) {
                    // a hollow box: floor, walls and roof of stone
                    for (int x = 0; x <= ex; x++) for (int y = 0; y <= ey; y++) for (int z = 0; z <= ez; z++) {
                        if (x == 0 || y == 0 || z == 0 || x == ex || y == ey || z == ez) {
                            model.put((x + "," + y + "," + z).getBytes(StandardCharsets.UTF_8), "minecraft:stone".getBytes(StandardCharsets.UTF_8));
                        }
                    }
                }
                for (File f : db.listFiles()) {
                    zip.putNextEntry(new ZipEntry("db/" + f.getName()));
                    zip.write(Files.readAllBytes(f.toPath()));
                    f.delete();
                }
                db.delete();
                zip.putNextEntry(new ZipEntry("area.txt"));
                zip.write(("0 0 0 " + ex + " " + ey + " " + ez + "\n").getBytes(StandardCharsets.UTF_8));
            } else {
                zip.putNextEntry(new ZipEntry("manifest.json"));
                zip.write(new JSONObject().put("name", item.getString("name")).put("version", item.optString("version"))
                        .toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }
}
