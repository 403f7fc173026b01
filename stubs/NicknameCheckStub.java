// Stand-in for the nickname check (sensitive word) service, on 127.0.0.1:18082.
// POST /interface/filter {"group_id":..,"method":"textScan","text":..} -> {"code":10000,"data":{"hit":true|false}},
// hit when the text contains (ignoring case) one of the words given as arguments; another method -> code 10001.
// Run: java stubs/NicknameCheckStub.java word1 word2 ...
import com.sun.net.httpserver.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.*;

public class NicknameCheckStub {
    public static void main(String[] args) throws Exception {
        List<String> words = new ArrayList<>();
        for (String w : args) if (!w.isBlank()) words.add(w.trim().toLowerCase(Locale.ROOT));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18082), 0);
        server.createContext("/interface/filter", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String text = unescape(field(body, "text")).toLowerCase(Locale.ROOT);
            boolean hit = words.stream().anyMatch(text::contains);
            String json = "textScan".equals(field(body, "method"))
                    ? "{\"code\":10000,\"data\":{\"hit\":" + hit + "}}"
                    : "{\"code\":10001,\"data\":{\"hit\":false}}";
            byte[] b = json.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        System.out.println("READY nickname check stub http://127.0.0.1:18082 words " + words);
    }

    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    static String unescape(String s) { // undo JSON string escapes (unicode, quote, backslash, n, t, r ...)
        Matcher m = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)").matcher(s);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String e = m.group(1);
            String c = e.length() == 5 ? String.valueOf((char) Integer.parseInt(e.substring(1), 16))
                    : switch (e) { case "n" -> "\n"; case "t" -> "\t"; case "r" -> "\r"; default -> e; };
            m.appendReplacement(out, Matcher.quoteReplacement(c));
        }
        return m.appendTail(out).toString();
    }
}
