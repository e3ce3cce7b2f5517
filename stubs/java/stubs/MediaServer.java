package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Stand-in for the media API server and the forecast server, which cannot be had here. It is not
 * part of the app: tests and the start command run it on 127.0.0.1 at a free port and point the
 * app's API setting at it. Every answer is computed from the request and the small catalogue
 * below; the media URLs in the records point back at this server, which serves their bytes.
 */
public final class MediaServer implements AutoCloseable {

    /** Channels of the catalogue: id and name. */
    static final String[][] CHANNELS = {
            {"15498", "小视频"}, {"101", "美女"}, {"102", "搞笑"}, {"103", "时尚潮流"}
    };
    private static final String[] TOPICS = {"小姐姐", "超模", "美女", "时尚潮流", "车模", "写真", "主播", "搞笑", "综艺"};
    /** City codes the forecast answers for: code, city, weather, temperature. */
    static final String[][] CITIES = {
            {"110000", "北京", "晴", "3"}, {"310000", "上海", "多云", "9"}, {"440100", "广州", "小雨", "17"}
    };
    /** Videos in the catalogue; record i belongs to channel i % CHANNELS.length. */
    public static final int SIZE = 600;

    private final HttpServer server;
    public final String url;
    /** The query of the last API request, for a test to read. */
    public volatile Map<String, String> lastQuery;

    public MediaServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            Matcher weather = Pattern.compile("/open/api/weather/amap/([^/]+)/live").matcher(path);
            Matcher media = Pattern.compile("/media/(video|cover|avatar)/(\\d+)\\.(mp4|png)").matcher(path);
            if (!"GET".equals(ex.getRequestMethod()) && !"HEAD".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", new byte[0]);
            } else if (path.equals("/open/api/video/list")) {
                page(ex, q, q.getOrDefault("args.channelId", ""), q.getOrDefault("args.keyword", ""));
            } else if (path.equals("/open/api/beauties")) {
                page(ex, q, "101", "");
            } else if (path.equals("/open/api/channels")) {
                StringBuilder sb = new StringBuilder("[");
                for (String[] c : CHANNELS) {
                    if (sb.length() > 1) sb.append(',');
                    sb.append("{\"id\":\"").append(c[0]).append("\",\"name\":\"").append(c[1]).append("\"}");
                }
                json(ex, 0, sb.append(']').toString());
            } else if (weather.matches()) {
                for (String[] c : CITIES) {
                    if (c[0].equals(weather.group(1))) {
                        json(ex, 0, "{\"city\":\"" + c[1] + "\",\"weather\":\"" + c[2] + "\",\"temperature\":\"" + c[3] + "\"}");
                        return;
                    }
                }
                json(ex, 404, "null");
            } else if (media.matches() && Integer.parseInt(media.group(2)) < SIZE) {
                int id = Integer.parseInt(media.group(2));
                if (media.group(1).equals("video")) {
                    bytes(ex, videoBytes(id));
                } else {
                    bytes(ex, png(media.group(1).equals("cover") ? 96 : 32, id));
                }
            } else {
                send(ex, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One page of the catalogue's records that match the channel and the keyword. */
    private void page(HttpExchange ex, Map<String, String> q, String channel, String keyword) throws IOException {
        lastQuery = q;
        if (!q.containsKey("_sign")) {
            json(ex, 403, "null");
            return;
        }
        int page = Integer.parseInt(q.get("args.page"));
        int rows = Integer.parseInt(q.get("args.rows"));
        if (page < 1 || rows < 1) {
            json(ex, 400, "null");
            return;
        }
        List<Integer> matches = new ArrayList<>();
        for (int i = 0; i < SIZE; i++) {
            if ((channel.isEmpty() || channelOf(i).equals(channel)) && title(i).contains(keyword)) matches.add(i);
        }
        int from = Math.min((page - 1) * rows, matches.size());
        int to = Math.min(from + rows, matches.size());
        StringBuilder sb = new StringBuilder("{\"sustain\":").append(to < matches.size()).append(",\"records\":[");
        for (int k = from; k < to; k++) {
            if (k > from) sb.append(',');
            sb.append(record(matches.get(k)));
        }
        json(ex, 0, sb.append("]}").toString());
    }

    public static String channelOf(int id) {
        return CHANNELS[id % CHANNELS.length][0];
    }

    static String title(int id) {
        return TOPICS[id % TOPICS.length] + " 第" + (id + 1) + "集";
    }

    private String record(int id) {
        return "{\"id\":\"" + id + "\",\"title\":\"" + title(id) + "\",\"author\":\"作者" + (id % 7)
                + "\",\"views\":" + (id * 3217L % 40000) + ",\"praiseNum\":" + (id * 131 % 5000)
                + ",\"duration\":" + (15 + id * 37 % 3800)
                + ",\"videoUri\":\"" + url + "/media/video/" + id + ".mp4\",\"coverUri\":\"" + url + "/media/cover/" + id
                + ".png\",\"authorHeadUri\":\"" + url + "/media/avatar/" + id + ".png\",\"categoryIds\":\"" + channelOf(id)
                + "\",\"isAd\":false}";
    }

    /** Deterministic bytes standing for video id: 32 KiB plus id % 64 KiB. */
    public static byte[] videoBytes(int id) {
        byte[] b = new byte[(32 + id % 64) * 1024];
        for (int i = 0; i < b.length; i++) b[i] = (byte) (i * 31 + id);
        return b;
    }

    private static byte[] png(int size, int id) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(id / (float) SIZE, 0.6f, 0.8f);
        for (int x = 0; x < size; x++) for (int y = 0; y < size; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, int code, String data) throws IOException {
        send(ex, 200, "application/json; charset=utf-8",
                ("{\"code\":" + code + ",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8));
    }

    /** Serves bytes whole, or the part that a "Range: bytes=a-b" header asks for. */
    private static void bytes(HttpExchange ex, byte[] all) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().add("Accept-Ranges", "bytes");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
        if (m == null || !m.matches()) {
            send(ex, 200, "application/octet-stream", all);
            return;
        }
        long from = m.group(1).isEmpty() ? all.length - Long.parseLong(m.group(2)) : Long.parseLong(m.group(1));
        long to = m.group(1).isEmpty() || m.group(2).isEmpty() ? all.length - 1 : Math.min(Long.parseLong(m.group(2)), all.length - 1);
        if (from < 0 || from > to) {
            ex.getResponseHeaders().add("Content-Range", "bytes */" + all.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
        byte[] part = new byte[(int) (to - from + 1)];
        System.arraycopy(all, (int) from, part, 0, part.length);
        send(ex, 206, "application/octet-stream", part);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) ex.getResponseHeaders().add("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** Runs the stand-in until the process ends, printing its address. */
    public static void main(String[] args) throws Exception {
        MediaServer server = new MediaServer();
        System.out.println(server.url);
        Thread.currentThread().join();
    }
}
