// Stand-in for the SMS gateway (the real one can't be reached here), on 127.0.0.1:18081.
// POST /sms/send {"mobile":..,"text"?,"templateId"?,"params"?} keeps the body (plus "time" in ms) in memory;
// GET /sms/messages[?mobile=X] lists the kept bodies, oldest first. Run: java stubs/SmsGatewayStub.java
import com.sun.net.httpserver.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.*;

public class SmsGatewayStub {
    static final Pattern MOBILE = Pattern.compile("\"mobile\"\\s*:\\s*\"([^\"]+)\"");
    static final List<String[]> SENT = new ArrayList<>(); // {mobile, body with time}

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18081), 0);
        server.createContext("/sms/send", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            Matcher m = MOBILE.matcher(body);
            if (!"POST".equals(ex.getRequestMethod()) || !m.find()) {
                reply(ex, "{\"code\":\"0001\",\"description\":\"mobile is empty\"}");
                return;
            }
            int end = body.lastIndexOf('}');
            String sep = body.substring(0, end).trim().endsWith("{") ? "" : ",";
            String kept = body.substring(0, end) + sep + "\"time\":" + System.currentTimeMillis() + "}";
            synchronized (SENT) { SENT.add(new String[] {m.group(1), kept}); }
            reply(ex, "{\"code\":\"0000\",\"description\":\"\u53d1\u9001\u6210\u529f\"}");
        });
        server.createContext("/sms/messages", ex -> {
            String mobile = null;
            String q = ex.getRequestURI().getRawQuery();
            for (String kv : q == null ? new String[0] : q.split("&"))
                if (kv.startsWith("mobile=")) mobile = URLDecoder.decode(kv.substring(7), StandardCharsets.UTF_8);
            StringJoiner out = new StringJoiner(",", "[", "]");
            synchronized (SENT) {
                for (String[] s : SENT) if (mobile == null || mobile.isEmpty() || mobile.equals(s[0])) out.add(s[1]);
            }
            reply(ex, out.toString());
        });
        server.start();
        System.out.println("READY sms gateway stub http://127.0.0.1:18081");
    }

    static void reply(HttpExchange ex, String json) throws java.io.IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }
}
