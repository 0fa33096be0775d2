// Stand-in for the app vendor's server, which can't be reached here: the upload server (UploadTask, the
// vendor destination and the custom destination of upload_server_url), the account server behind ServerSync
// (credit syncs) and PurchaseTools (purchase notices, the paid check), and the public-IP question of
// UploadHelper.fetchPublicIp, and the SOS alerts of the Countdown screen. A small HTTP server on this machine (127.0.0.1 only) doing the real work with
// what it holds: the accounts it is given, the uploaded parts (stored under its folder and joined into the
// whole file once all have come), the credits and the purchases noticed.
//
// Start:  java -cp <build>/classes com.taldevio.stub.VendorServer [--port N] [--dir DIR] [--user NAME:PASSWORD[:CREDITS]]...
//         (defaults: port 8321, dir ./vendor-server; --port 0 takes a free port; prints its address)
// The app finds it through the settings taldevio_server_url (this server's address, e.g. http://127.0.0.1:8321)
// and, for the custom destination, upload_server_url (any upload path here, e.g. http://127.0.0.1:8321/upload).
//
// Protocol: p is the MD5 hex of the account's password; anything after its 32 characters is ignored.
// Each answer is one text line.
//   GET  /ip                                        the caller's address
//   GET  /app/sync.php?u=&p=[&item=&cur=]           credits: a date yyyy-MM-dd while a month pass runs, else a
//                                                   number; -1 bad login
//   GET  /app/purchase.php?u=&p=&data=&sku=&cur=    0 taken (the same purchase data counts once: ovrl_50 +50,
//                                                   ovrl_100 +100 credits, ovrl_month a month more); -1 bad login
//   GET  /app/paid.php?u=&p=                        1 the account has bought something, 0 not; -1 bad login
//   POST /sos/getcode.php?sh=&ea=&es=&em=&un=&la=&lo= an SOS alert for the e-mail contacts ea: with no mail here,
//                                                   kept as DIR/sos/SH.txt; answers SH, the code of its map page
//   any other path (an upload path):
//     GET  ?check=true&u=&p=&partFile=NAME_N         0 the part (or whole file NAME) is stored, 1 not; -3 bad login
//     POST multipart/form-data, fields u, p, to (number of parts), others kept as sent, the part as
//          "uploadedfile" with filename NAME_N       0 stored, 1 cut short (send again), -3 bad login
//     Parts go to DIR/USER/parts/NAME_N; when parts 1..to are all there, DIR/USER/files/NAME holds the file.
//     A filename whose end after its last '_' is no part number (a photo sent whole) goes to DIR/USER/files/ at once.
package com.taldevio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class VendorServer {

    private static class Account {
        final String password;
        int credits;
        LocalDate passUntil;
        boolean paid;

        Account(String password, int credits) {
            this.password = password;
            this.credits = credits;
        }
    }

    private final HttpServer server;
    private final File dir;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Set<String> purchasesSeen = new HashSet<>();

    private VendorServer(int port, File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1 (port 0: a free one) keeping its files under dir. */
    public static VendorServer start(int port, File dir) throws IOException {
        return new VendorServer(port, dir);
    }

    public synchronized void addUser(String name, String password, int credits) {
        accounts.put(name, new Account(password, credits));
    }

    /** The address the app's settings take, e.g. http://127.0.0.1:8321 */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = 8321;
        File dir = new File("vendor-server");
        Map<String, String[]> users = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--dir")) {
                dir = new File(args[i + 1]);
            } else if (args[i].equals("--user")) {
                String[] user = args[i + 1].split(":", 3);
                users.put(user[0], user);
            } else {
                throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        VendorServer vendor = start(port, dir);
        for (String[] user : users.values()) {
            vendor.addUser(user[0], user.length > 1 ? user[1] : "", user.length > 2 ? Integer.parseInt(user[2]) : 0);
        }
        System.out.println("VendorServer listening on " + vendor.getUrl() + ", files in " + dir.getAbsolutePath());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        int status = 200;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            synchronized (this) {
                if (path.equals("/ip")) {
                    answer = exchange.getRemoteAddress().getAddress().getHostAddress();
                } else if (path.equals("/app/sync.php")) {
                    answer = sync(query);
                } else if (path.equals("/app/purchase.php")) {
                    answer = purchase(query);
                } else if (path.equals("/app/paid.php")) {
                    Account account = login(query);
                    answer = account == null ? "-1" : account.paid ? "1" : "0";
                } else if (path.equals("/sos/getcode.php")) {
                    answer = sosAlert(query);
                } else if (exchange.getRequestMethod().equals("POST")) {
                    answer = storePart(exchange);
                } else if ("true".equals(query.get("check"))) {
                    Account account = login(query);
                    String part = query.getOrDefault("partFile", "");
                    answer = account == null ? "-3"
                            : safeName(part) && new File(userDir(query.get("u")), (isPart(part) ? "parts/" : "files/") + part).isFile() ? "0" : "1";
                } else {
                    status = 404;
                    answer = "not found";
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            answer = "error " + e;
        }
        byte[] body = (answer + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String sosAlert(Map<String, String> query) throws IOException {
        String code = query.getOrDefault("sh", "");
        if (!safeName(code)) {
            return "-1";
        }
        File alert = new File(dir, "sos/" + code + ".txt");
        alert.getParentFile().mkdirs();
        Files.write(alert.toPath(), ("to: " + query.get("ea") + "\nsubject: " + query.get("es") + "\n" + query.get("em")
                + "\nfrom: " + query.get("un") + " at " + query.get("la") + ";" + query.get("lo") + "\n").getBytes(StandardCharsets.UTF_8));
        return code;
    }

    private String sync(Map<String, String> query) {
        Account account = login(query);
        if (account == null) {
            return "-1";
        }
        if (account.passUntil != null && !account.passUntil.isBefore(LocalDate.now())) {
            return account.passUntil.toString();
        }
        return String.valueOf(account.credits);
    }

    private String purchase(Map<String, String> query) {
        Account account = login(query);
        if (account == null) {
            return "-1";
        }
        String data = query.getOrDefault("data", "");
        if (purchasesSeen.add(data)) {
            String sku = query.getOrDefault("sku", "");
            account.paid = true;
            if (sku.equals("ovrl_50")) {
                account.credits += 50;
            } else if (sku.equals("ovrl_100")) {
                account.credits += 100;
            } else if (sku.equals("ovrl_month")) {
                LocalDate from = account.passUntil == null || account.passUntil.isBefore(LocalDate.now())
                        ? LocalDate.now() : account.passUntil;
                account.passUntil = from.plusMonths(1);
            }
        }
        return "0";
    }

    private String storePart(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return "1";
        }
        byte[] body = readAll(exchange.getRequestBody());
        byte[] delimiter = ("--" + contentType.substring(at + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] end = ("\r\n--" + contentType.substring(at + 9).trim() + "--").getBytes(StandardCharsets.ISO_8859_1);
        int close = lastIndexOf(body, end);
        if (close < 0) {
            return "1";
        }
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        byte[] content = null;
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0 && pos < close) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            if (headersEnd < 0) {
                return "1";
            }
            String headers = new String(body, pos, headersEnd - pos, StandardCharsets.ISO_8859_1);
            int start = headersEnd + 4;
            int fileAt = headers.indexOf("filename=\"");
            if (fileAt >= 0) {
                // The file is the last part: its bytes run up to the closing delimiter.
                fileName = headers.substring(fileAt + 10, headers.indexOf('"', fileAt + 10));
                content = java.util.Arrays.copyOfRange(body, start, close);
                break;
            }
            int next = indexOf(body, ("\r\n" + new String(delimiter, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0) {
                return "1";
            }
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                fields.put(headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6)),
                        new String(body, start, next - start, StandardCharsets.ISO_8859_1));
            }
            pos = next + 2;
        }
        if (login(fields) == null) {
            return "-3";
        }
        if (fileName == null || !safeName(fileName)) {
            return "1";
        }
        File user = userDir(fields.get("u"));
        if (!isPart(fileName)) {
            new File(user, "files").mkdirs();
            Files.write(new File(user, "files/" + fileName).toPath(), content);
            return "0";
        }
        File parts = new File(user, "parts");
        parts.mkdirs();
        Files.write(new File(parts, fileName).toPath(), content);

        // Once parts 1..to are all stored, the whole file is put together from them.
        String name = fileName.substring(0, fileName.lastIndexOf('_'));
        int total;
        try {
            total = Integer.parseInt(fields.getOrDefault("to", "1").trim());
        } catch (NumberFormatException e) {
            total = 1;
        }
        for (int i = 1; i <= total; i++) {
            if (!new File(parts, name + "_" + i).isFile()) {
                return "0";
            }
        }
        File files = new File(user, "files");
        files.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(files, name))) {
            for (int i = 1; i <= total; i++) {
                out.write(Files.readAllBytes(new File(parts, name + "_" + i).toPath()));
            }
        }
        return "0";
    }

    /** The account whose name is u and whose password's MD5 hex starts p, or null. */
    private Account login(Map<String, String> params) {
        Account account = accounts.get(params.getOrDefault("u", ""));
        String p = params.getOrDefault("p", "");
        if (account == null || p.length() < 32 || !p.substring(0, 32).equals(md5(account.password))) {
            return null;
        }
        return account;
    }

    private File userDir(String user) {
        return new File(dir, user);
    }

    /** A part's name: NAME_N, N its number. */
    private static boolean isPart(String name) {
        return name.lastIndexOf('_') > 0 && name.substring(name.lastIndexOf('_') + 1).matches("[0-9]+");
    }

    /** A plain file name: no folder, no way out of the server's folder. */
    private static boolean safeName(String name) {
        return name.length() > 0 && !name.contains("/") && !name.contains("\\") && !name.startsWith(".");
    }

    private static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return String.format("%032x", new BigInteger(1, md.digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static int lastIndexOf(byte[] data, byte[] pattern) {
        outer:
        for (int i = data.length - pattern.length; i >= 0; i--) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
