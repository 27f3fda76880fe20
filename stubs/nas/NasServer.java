// Stand-in for the home NAS devices the app pairs with (../shared/NAS-API.md is the contract):
// UDP discovery answers, each device's HTTP API and its WebDAV storage on disk, JDK only.
//   java stubs/nas/NasServer.java [--root DIR] [--accounts FILE] [--udp PORT] [--host IP]
//        [--device DEVID,DESC,HTTP_PORT ...]   (defaults: target/nas, stubs/nas/accounts.txt, 8999,
//        127.0.0.1, one device AA:BB:CC:00:00:01,Home NAS,8090)
// Accounts are lines "user password token", read on every request. Each device keeps its files
// under DIR/<devid without colons>/: files/, uploads/, contacts/<user>/ and thumbnails/. While a
// file named FULL lies there, the device's disk is full: every WebDAV PUT fails with 507.
package nas;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NasServer {
    private final File root;
    private final File accounts;
    private final String host;
    private final DatagramSocket udp;
    private final List<Device> devices = new ArrayList<>();

    private class Device {
        final String devid;
        final String desc;
        final int port;
        final File dir;
        final HttpServer http;

        Device(String devid, String desc, int port) throws IOException {
            this.devid = devid;
            this.desc = desc;
            this.port = port;
            dir = new File(root, devid.replace(":", ""));
            new File(dir, "files").mkdirs();
            new File(dir, "uploads").mkdirs();
            http = HttpServer.create(new InetSocketAddress(host, port), 0);
            http.setExecutor(Executors.newCachedThreadPool());
            http.createContext("/", exchange -> {
                try {
                    handle(this, exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(exchange, 500, "");
                } finally {
                    exchange.close();
                }
            });
            http.start();
        }

        String udpBean() {
            return "{\"dev_info\":{\"devid\":" + q(devid) + ",\"devtype\":\"NAS-S1\",\"desc\":" + q(desc)
                    + ",\"devcate\":\"NAS\",\"softver\":\"1.0.0\"},\"host_info\":{\"lan_ip\":" + q(host)
                    + ",\"wan_ip\":\"\",\"domain\":\"\"},\"services\":{\"nas\":{\"port\":\"" + port
                    + "\",\"enable\":true,\"multi_account\":\"1\",\"proto\":[\"webdav\"]}}}";
        }
    }

    private NasServer(File root, File accounts, String host, int udpPort) throws IOException {
        this.root = root;
        this.accounts = accounts;
        this.host = host;
        udp = new DatagramSocket(udpPort);
        Thread answer = new Thread(this::answerDiscovery, "nas-udp");
        answer.setDaemon(true);
        answer.start();
    }

    /** Starts the devices the arguments name (see the top of this file); stop() ends them. */
    public static NasServer start(String... args) throws IOException {
        Map<String, String> options = new HashMap<>();
        List<String[]> deviceArgs = new ArrayList<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--device")) {
                deviceArgs.add(args[i + 1].split(",", 3));
            } else {
                options.put(args[i], args[i + 1]);
            }
        }
        if (deviceArgs.isEmpty()) {
            deviceArgs.add(new String[]{"AA:BB:CC:00:00:01", "Home NAS", "8090"});
        }
        File root = new File(options.getOrDefault("--root", "target/nas"));
        File accounts = new File(options.getOrDefault("--accounts", "stubs/nas/accounts.txt"));
        NasServer server = new NasServer(root, accounts, options.getOrDefault("--host", "127.0.0.1"),
                Integer.parseInt(options.getOrDefault("--udp", "8999")));
        for (String[] device : deviceArgs) {
            server.devices.add(server.new Device(device[0], device[1], Integer.parseInt(device[2])));
        }
        return server;
    }

    public void stop() {
        udp.close();
        for (Device device : devices) {
            device.http.stop(0);
        }
    }

    public static void main(String[] args) throws IOException {
        NasServer server = start(args);
        for (Device device : server.devices) {
            System.out.println("NAS " + device.devid + " on http://" + server.host + ":" + device.port + "/, files in " + device.dir);
        }
        System.out.println("discovery on UDP " + server.udp.getLocalPort() + ", accounts in " + server.accounts);
    }

    private void answerDiscovery() {
        byte[] buffer = new byte[2048];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                if (!"ssnp".equals(field(request, "cmd")) || !"nas_detect".equals(field(request, "data"))) {
                    continue;
                }
                for (Device device : devices) {
                    byte[] answer = device.udpBean().getBytes(StandardCharsets.UTF_8);
                    udp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                if (!udp.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** user -> {password, token}, read afresh. */
    private Map<String, String[]> accounts() throws IOException {
        Map<String, String[]> result = new HashMap<>();
        if (accounts.exists()) {
            for (String line : Files.readAllLines(accounts.toPath())) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length == 3) {
                    result.put(parts[0], new String[]{parts[1], parts[2]});
                }
            }
        }
        return result;
    }

    private boolean tokenValid(String user, String token) throws IOException {
        String[] account = accounts().get(user);
        return account != null && account[1].equals(token);
    }

    private void handle(Device device, HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String rawPath = exchange.getRequestURI().getRawPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        System.out.println(device.devid + " " + method + " " + exchange.getRequestURI());
        if (rawPath.startsWith("/v1/admin/api/")) {
            api(device, rawPath.substring("/v1/admin/api/".length()), query, exchange);
        } else if (rawPath.startsWith("/files/") || rawPath.startsWith("/uploads/")) {
            webdav(device, method, URLDecoder.decode(rawPath, "UTF-8"), exchange);
        } else {
            send(exchange, 404, "");
        }
    }

    private void api(Device device, String name, Map<String, String> query, HttpExchange exchange) throws Exception {
        String token = query.getOrDefault("token", "");
        switch (name) {
            case "webdavapp_detect_keep_connect": {
                String user = query.getOrDefault("username", "");
                if (!user.isEmpty() && !accounts().containsKey(user)) {
                    send(exchange, 200, "{\"status\":1,\"err_code\":523,\"info\":\"account deleted\"}");
                } else {
                    send(exchange, 200, "{\"status\":0,\"data\":{\"devid\":" + q(device.devid) + ",\"lan_ip\":" + q(host)
                            + ",\"wan_ip\":\"\",\"domain\":\"\",\"desc\":" + q(device.desc) + "}}");
                }
                return;
            }
            case "webdavapp_get_address_books_info": {
                String user = query.getOrDefault("username", "");
                if (!tokenValid(user, token)) {
                    send(exchange, 200, "{\"status\":1,\"info\":\"bad token\"}");
                    return;
                }
                File[] books = new File(device.dir, "contacts/" + user).listFiles();
                List<File> newestFirst = books == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(books));
                newestFirst.sort(Comparator.comparing((File f) -> Long.parseLong(f.getName().split("-", 2)[0])).reversed());
                StringBuilder data = new StringBuilder();
                for (File book : newestFirst) {
                    data.append(data.length() == 0 ? "" : ",").append("{\"name\":").append(q(book.getName().split("-", 2)[1]))
                            .append(",\"md5sum\":").append(q(md5(book))).append("}");
                }
                send(exchange, 200, "{\"status\":0,\"data\":[" + data + "]}");
                return;
            }
            case "webdavapp_address_upload": {
                Map<String, byte[]> parts = new HashMap<>();
                Map<String, String> fileNames = new HashMap<>();
                multipart(exchange, parts, fileNames);
                String json = new String(parts.getOrDefault("jsonParam", new byte[0]), StandardCharsets.UTF_8);
                String user = String.valueOf(field(json, "username"));
                if (!tokenValid(user, String.valueOf(field(json, "token"))) || !parts.containsKey("file")) {
                    send(exchange, 200, "{\"status\":1,\"info\":\"refused\"}");
                    return;
                }
                File dir = new File(device.dir, "contacts/" + user);
                dir.mkdirs();
                Files.write(new File(dir, field(json, "createTime") + "-" + fileNames.get("file")).toPath(), parts.get("file"));
                send(exchange, 200, "{\"status\":0}");
                return;
            }
            default:
                break;
        }
        Map<String, String> form = form(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String user = form.containsKey("user") ? form.get("user") : form.getOrDefault("username", "");
        if (!tokenValid(user, token)) {
            send(exchange, 200, "{\"status\":1,\"info\":\"bad token\"}");
            return;
        }
        File parts = new File(device.dir, "uploads/" + form.getOrDefault("dirname", ""));
        switch (name) {
            case "webdavapp_get_upload_slice_count": {
                String[] names = parts.list();
                send(exchange, 200, "{\"status\":0,\"data\":{\"count\":" + (names == null ? 0 : names.length) + "}}");
                return;
            }
            case "webdavapp_file_connect": {
                File target = new File(device.dir, field(form.get("path_msg"), "path") + "/" + form.get("filename"));
                target.getParentFile().mkdirs();
                int count = Integer.parseInt(form.get("parts_num"));
                try (OutputStream out = new FileOutputStream(target)) {
                    for (int i = 0; i < count; i++) {
                        Files.copy(new File(parts, form.get("part_prename") + i + form.get("part_suffix_name")).toPath(), out);
                    }
                }
                for (File part : parts.listFiles()) {
                    part.delete();
                }
                parts.delete();
                send(exchange, 200, "{\"status\":0}");
                return;
            }
            case "webdavd_put_finished": {
                File file = new File(device.dir, form.getOrDefault("file", ""));
                if (!file.isFile()) {
                    send(exchange, 200, "{\"status\":1,\"info\":\"no such file\"}");
                    return;
                }
                File thumbnail = new File(device.dir, "thumbnails" + form.get("file"));
                thumbnail.getParentFile().mkdirs();
                Files.copy(file.toPath(), thumbnail.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                send(exchange, 200, "{\"status\":0}");
                return;
            }
            default:
                send(exchange, 404, "{\"status\":1,\"info\":\"unknown call\"}");
        }
    }

    private void webdav(Device device, String method, String path, HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        boolean allowed = false;
        if (authorization != null && authorization.startsWith("Basic ")) {
            String[] userPassword = new String(java.util.Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
            String[] account = accounts().get(userPassword[0]);
            allowed = account != null && userPassword.length == 2 && account[0].equals(userPassword[1]);
        }
        if (!allowed) {
            exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"nas\"");
            send(exchange, 401, "");
            return;
        }
        File file = new File(device.dir, path);
        switch (method) {
            case "PROPFIND": {
                readAll(exchange.getRequestBody());
                if (!file.exists()) {
                    send(exchange, 404, "");
                    return;
                }
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><D:multistatus xmlns:D=\"DAV:\">");
                xml.append(entry(path, file));
                // Only a Depth of 1 lists the children: a missing Depth or infinity returns just
                // the resource itself, where the WebDAV standard treats a missing Depth as
                // infinity and lists the whole tree.
                File[] children = "1".equals(exchange.getRequestHeaders().getFirst("Depth")) ? file.listFiles() : null;
                if (children != null) {
                    Arrays.sort(children);
                    for (File child : children) {
                        xml.append(entry(path.replaceAll("/$", "") + "/" + child.getName(), child));
                    }
                }
                exchange.getResponseHeaders().add("Content-Type", "application/xml; charset=utf-8");
                send(exchange, 207, xml.append("</D:multistatus>").toString());
                return;
            }
            case "MKCOL":
                send(exchange, file.exists() ? 405 : file.getParentFile().isDirectory() && file.mkdir() ? 201 : 409, "");
                return;
            case "PUT":
                if (!file.getParentFile().isDirectory()) {
                    send(exchange, 409, "");
                    return;
                }
                if (new File(device.dir, "FULL").exists()) {
                    send(exchange, 507, "");
                    return;
                }
                Files.copy(exchange.getRequestBody(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                send(exchange, 201, "");
                return;
            case "GET":
            case "HEAD":
                if (!file.isFile()) {
                    send(exchange, 404, "");
                    return;
                }
                exchange.sendResponseHeaders(200, method.equals("HEAD") ? -1 : file.length());
                if (method.equals("GET")) {
                    try (InputStream in = new FileInputStream(file)) {
                        in.transferTo(exchange.getResponseBody());
                    }
                }
                return;
            // Any other method gets 405, so DELETE, COPY, MOVE and PROPPATCH, which WebDAV
            // defines, are refused here.
            default:
                send(exchange, 405, "");
        }
    }

    private static String entry(String path, File file) throws IOException {
        StringBuilder href = new StringBuilder();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                href.append("/").append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
            }
        }
        return "<D:response><D:href>" + href + (file.isDirectory() ? "/" : "") + "</D:href><D:propstat><D:prop><D:resourcetype>"
                + (file.isDirectory() ? "<D:collection/>" : "") + "</D:resourcetype></D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>";
    }

    /** Splits a multipart/form-data body into its parts by name, keeping the file names given. */
    private static void multipart(HttpExchange exchange, Map<String, byte[]> parts, Map<String, String> fileNames) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundaryMatch = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!boundaryMatch.find()) {
            return;
        }
        byte[] body = readAll(exchange.getRequestBody());
        byte[] boundary = ("--" + boundaryMatch.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, boundary, headersStart);
            if (headersEnd < 0 || next < 0) {
                return;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(body, headersEnd + 4, next - 2));
                if (fileName.find()) {
                    fileNames.put(name.group(1), fileName.group(1));
                }
            }
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] keyValue = pair.split("=", 2);
                values.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
        }
        return values;
    }

    /** The text value of "key" in a flat JSON object, or null. */
    private static String field(String json, String key) {
        Matcher matcher = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json == null ? "" : json);
        return matcher.find() ? matcher.group(1).replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\") : null;
    }

    private static String q(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String md5(File file) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
    }
}
