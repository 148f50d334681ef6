// Stand-in for the game's servers (server list, billing order and notify) on 127.0.0.1. Started by the
// tests and the start, it points http.proxyPort at itself so that the fixed hosts in the code reach it.
package gameserver;

import com.qiyun.lib.GameListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class GameServer {
    public static final String APP = "com.tencent.tmgp.avg";
    public static final String GAME_PAGE = "http://cdn.studio.example/avg_game/index.html";
    static final Map<String, String> PRICES = new HashMap<String, String>();
    static final Map<String, Boolean> PAID = new HashMap<String, Boolean>();
    static int lastOrder = 1000;

    static {
        PRICES.put("gem6", "6");
        PRICES.put("gem30", "30");
    }

    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String body = answer(ex.getRequestURI().getPath(),
                        form(new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A")));
                byte[] bytes = body.getBytes("UTF-8");
                ex.sendResponseHeaders(body.isEmpty() ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    static Map<String, String> form(Scanner body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : (body.hasNext() ? body.next() : "").split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return form;
    }

    static synchronized String answer(String path, Map<String, String> form) {
        boolean tokenOk = GameListener.Md5(APP).equals(form.get("token"));
        if (path.equals("/avg_server/avg_ysdk_server.json")) {
            return "{\"url\":\"" + GAME_PAGE + "\"}";
        } else if (path.equals("/order/app/order")) {
            String price = PRICES.get(form.get("goodId"));
            if (!tokenOk || price == null) return "{\"result\":false}";
            String order = "AVG" + ++lastOrder;
            PAID.put(order, false);
            return "{\"result\":true,\"price\":\"" + price + "\",\"orderNo\":\"" + order + "\"}";
        } else if (path.equals("/notify/app/notify")) {
            String order = form.get("order");
            boolean ok = tokenOk && Boolean.FALSE.equals(PAID.get(order))
                    && (order + "@" + APP).equals(form.get("orderInfo"));
            if (ok) PAID.put(order, true);
            return ok ? "success" : "fail";
        }
        return "";
    }
}
