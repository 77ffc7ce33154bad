// Stand-in for the app's own backend, which cannot be had: a small HTTP server on 127.0.0.1 that computes
// every answer from its data files (stubs/server/data) and the request, keeping state changes (users,
// tokens, short links, orders, bindings, statistics) in memory for the run.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class StandInServer {
    private static final String TMALL = "天猫";
    private static final String[] GOODS_FIELDS = {"goods_id", "goods_name", "goods_image", "goods_link", "promote_links",
            "coupons_link", "shop_type", "shop_name", "goods_price", "cut_money", "coupons_denomination",
            "coupons_residual", "start_time", "end_time", "goods_insales", "rebate_money", "share_money"};

    private final Path dataDir;
    private final String host;
    private final HttpServer http;
    private final Random random = new Random();
    private final AtomicLong requestIds = new AtomicLong();
    private final AtomicInteger active = new AtomicInteger();
    private volatile long lastAnswered;

    private final List<Map<String, Object>> goods;
    private final Map<String, Object> config;
    private final List<Object> classes;
    private final List<Object> homeClassify;
    private final List<Object> classification;
    private final Map<String, Object> entries;
    private final Map<String, Object> update;
    private final List<Map<String, Object>> messages;
    private final List<Map<String, Object>> taobaoUsers;
    private final List<Map<String, Object>> appUsers;
    private final List<Map<String, Object>> orders;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> shortCodes = new HashMap<>();
    private final Map<String, String> longLinks = new HashMap<>();
    /** Recorded statistics actions and uploaded user actions. */
    final List<Map<String, String>> statistics = new ArrayList<>();
    final List<Object> uploads = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private StandInServer(Path dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        this.host = "http://127.0.0.1:" + port;
        goods = (List<Map<String, Object>>) read("goods.json");
        config = (Map<String, Object>) read("config.json");
        classes = (List<Object>) read("classes.json");
        homeClassify = (List<Object>) read("home_classify.json");
        classification = (List<Object>) read("classification.json");
        entries = (Map<String, Object>) read("entries.json");
        update = (Map<String, Object>) read("update.json");
        messages = (List<Map<String, Object>>) read("messages.json");
        Map<String, Object> users = (Map<String, Object>) read("users.json");
        taobaoUsers = (List<Map<String, Object>>) users.get("taobao");
        appUsers = (List<Map<String, Object>>) users.get("app");
        orders = (List<Map<String, Object>>) read("orders.json");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
    }

    /** Starts the stand-in on 127.0.0.1:port with the data files of dataDir. */
    public static StandInServer start(Path dataDir, int port) throws IOException {
        StandInServer server = new StandInServer(dataDir, port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The port of stubs/server/server.properties (default 8090); the system property server.port wins. */
    public static int configuredPort(Path serverDir) throws IOException {
        Properties props = new Properties();
        Path file = serverDir.resolve("server.properties");
        if (Files.exists(file)) {
            try (InputStream in = new FileInputStream(file.toFile())) {
                props.load(in);
            }
        }
        return Integer.parseInt(System.getProperty("server.port", props.getProperty("port", "8090")).trim());
    }

    public static void main(String[] args) throws IOException {
        Path serverDir = Paths.get(args.length > 0 ? args[0] : "stubs/server");
        int port = configuredPort(serverDir);
        start(serverDir.resolve("data"), port);
        System.out.println("stand-in server on http://127.0.0.1:" + port);
    }

    private Object read(String name) throws IOException {
        String text = new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8);
        return Json.parse(text.replace("{host}", host));
    }

    // ---- HTTP ----

    /** True when no request is being answered and none was answered in the last 200 ms. */
    public boolean isQuiet() {
        return active.get() == 0 && System.currentTimeMillis() - lastAnswered > 200;
    }

    private void handle(HttpExchange exchange) throws IOException {
        active.incrementAndGet();
        try {
            answer(exchange);
        } finally {
            lastAnswered = System.currentTimeMillis();
            active.decrementAndGet();
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> p = params(exchange);
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/s/")) {
                redirect(exchange, path.substring(3));
                return;
            }
            if (path.startsWith("/img/")) {
                byte[] png = placeholder(path);
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, png.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(png);
                }
                return;
            }
            if (path.startsWith("/web/") || path.equals("/share.html")) {
                page(exchange, path, p);
                return;
            }
            Object answer;
            synchronized (this) {
                answer = route(path, p);
            }
            if (answer == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "not found");
            } else {
                send(exchange, 200, "application/json; charset=utf-8", Json.write(answer));
            }
        } catch (RuntimeException e) {
            send(exchange, 200, "application/json; charset=utf-8", Json.write(fail("服务器错误: " + e)));
        }
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        decodeInto(exchange.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        decodeInto(body.toString(StandardCharsets.UTF_8), p);
        return p;
    }

    private static void decodeInto(String form, Map<String, String> p) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void redirect(HttpExchange exchange, String code) throws IOException {
        String target;
        synchronized (this) {
            target = shortCodes.get(code);
        }
        if (target == null) {
            send(exchange, 404, "text/plain; charset=utf-8", "not found");
            return;
        }
        exchange.getResponseHeaders().set("Location", target);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private void page(HttpExchange exchange, String path, Map<String, String> p) throws IOException {
        if (path.equals("/share.html")) {
            Map<String, Object> g;
            synchronized (this) {
                g = findGoods(p.get("goods_id"));
            }
            if (g == null) {
                send(exchange, 404, "text/html; charset=utf-8", "<html><body>没有找到该商品</body></html>");
                return;
            }
            send(exchange, 200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + g.get("goods_name")
                    + "</title></head><body><h1>" + g.get("goods_name") + "</h1><p>券后价 ¥" + couponsMoney(g)
                    + "</p><p>" + g.get("coupons_denomination") + "</p><a href=\"" + g.get("goods_link") + "\">去购买</a></body></html>");
            return;
        }
        Path file = dataDir.resolve(path.substring(1)).normalize();
        if (!file.startsWith(dataDir.resolve("web")) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain; charset=utf-8", "not found");
            return;
        }
        send(exchange, 200, "text/html; charset=utf-8", new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    private static final int[] COLORS = {0xFFFFB74D, 0xFF81C784, 0xFF64B5F6, 0xFFE57373, 0xFFBA68C8, 0xFF4DB6AC};

    /** A plain solid picture for a picture URL of the data: the aspect of its "_WxH" suffix, a colour per URL. */
    private static byte[] placeholder(String path) throws IOException {
        Matcher size = Pattern.compile("_(\\d+)x(\\d+)\\.\\w+$").matcher(path);
        int w = 100;
        int h = 100;
        if (size.find()) {
            w = Integer.parseInt(size.group(1));
            h = Integer.parseInt(size.group(2));
            double scale = 160.0 / Math.max(w, h);
            w = Math.max(1, (int) Math.round(w * scale));
            h = Math.max(1, (int) Math.round(h * scale));
        }
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        int color = COLORS[Math.floorMod(path.hashCode(), COLORS.length)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, color);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "ok");
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> fail(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "fail");
        m.put("message", message);
        return m;
    }

    // ---- endpoints ----

    private Object route(String path, Map<String, String> p) {
        switch (path) {
            case "/AppConfig/config.json":
                return ok(config);
            case "/AppConfig/classes.json":
                return ok(page(classes, p.get("start_page"), p.get("size")));
            case "/AppConfig/homeClassify.json":
                return ok(page(homeClassify, p.get("page_index"), p.get("page_count")));
            case "/AppConfig/classification.json":
                return ok(classification);
            case "/AppConfig/checkUpdate.json":
                return ok(update);
            case "/taobao/searchGoods.json":
                return ok(page(goodsList(search(p), p), p.get("page_index"), p.get("page_count")));
            case "/taobao/clipboardSearch.json":
                return ok(page(goodsList(clipboardSearch(p), p), p.get("page_index"), p.get("page_count")));
            case "/taobao/getGoodsById.json":
                return goodsById(p);
            case "/taobao/getGoodsInfo.json":
                return goodsInfo(p);
            case "/taobao/itemRecommendGet.json":
                return ok(page(recommend(p), p.get("page_index"), p.get("page_count")));
            case "/taobao/createTkl.json":
                return createTkl(p);
            case "/url/shortUrl.json":
                return shortUrl(p);
            case "/user/taobaoLogin.json":
                return taobaoLogin(p);
            case "/user/qqLogin.json":
                return qqLogin(p);
            case "/user/bindInviteCode.json":
                return bindInviteCode(p);
            case "/user/getActivityMsg.json":
                return activityMsg(p);
            case "/rebate/applyRebate.json":
                return applyRebate(p);
            case "/rebate/getRebateRecords.json":
                return ok(page(rebateRecords(p.get("user_id")), p.get("page_index"), p.get("page_count")));
            case "/money/getIncome.json":
                return ok(income(p.get("user_id")));
            case "/order/addTrade.json":
                return addTrade(p);
            case "/statistic/addAction.json":
                statistics.add(p);
                return ok(new LinkedHashMap<>());
            case "/daguan/upload.json":
                return upload(p);
            case "/entry/getEntries.json":
                return entries(p);
            default:
                return null;
        }
    }

    private static List<Object> page(List<?> all, String indexText, String countText) {
        int index = parseInt(indexText, 1);
        int count = parseInt(countText, 20);
        List<Object> out = new ArrayList<>();
        int from = Math.max(0, (index - 1) * count);
        for (int k = from; k < all.size() && k < from + count; k++) {
            out.add(all.get(k));
        }
        return out;
    }

    private static int parseInt(String text, int def) {
        try {
            return text == null || text.isEmpty() ? def : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static double num(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value));
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static double couponsMoney(Map<String, Object> g) {
        return round2(num(g.get("goods_price")) - num(g.get("cut_money")));
    }

    private static String str(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private Map<String, Object> findGoods(String id) {
        for (Map<String, Object> g : goods) {
            if (str(g.get("goods_id")).equals(id)) {
                return g;
            }
        }
        return null;
    }

    /** A GoodsBean of the record, with coupons_money, from_where and rec_requestid as the request asks. */
    private Map<String, Object> goodsBean(Map<String, Object> g, String fromWhere, String requestId) {
        Map<String, Object> bean = new LinkedHashMap<>();
        for (String field : GOODS_FIELDS) {
            bean.put(field, g.get(field));
        }
        bean.put("coupons_money", couponsMoney(g));
        bean.put("from_where", fromWhere == null ? "" : fromWhere);
        bean.put("rec_requestid", requestId);
        return bean;
    }

    private List<Object> goodsList(List<Map<String, Object>> found, Map<String, String> p) {
        String fromWhere = p.get("from_where");
        String requestId = "main".equals(fromWhere) ? "req" + requestIds.incrementAndGet() : "";
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> g : found) {
            out.add(goodsBean(g, fromWhere, requestId));
        }
        return out;
    }

    private static boolean isTrue(String value) {
        return "true".equals(value);
    }

    private static String normal(String text) {
        return text.replace(" ", "").toLowerCase();
    }

    private List<Map<String, Object>> search(Map<String, String> p) {
        List<Map<String, Object>> out = new ArrayList<>();
        String word = p.get("word");
        String classify = p.get("classify_id");
        double low = parseDouble(p.get("start_price"), Double.NEGATIVE_INFINITY);
        double high = parseDouble(p.get("end_price"), Double.POSITIVE_INFINITY);
        String itemloc = p.get("itemloc");
        for (Map<String, Object> g : goods) {
            if (word != null && !word.isEmpty() && !normal(str(g.get("goods_name"))).contains(normal(word))
                    && !str(g.get("goods_id")).equals(word.trim())) {
                continue;
            }
            if (classify != null && !classify.isEmpty() && !((List<?>) g.get("classify_ids")).contains(classify)) {
                continue;
            }
            if (isTrue(p.get("has_coupon")) && num(g.get("cut_money")) <= 0) {
                continue;
            }
            if (isTrue(p.get("need_free_shipment")) && !Boolean.TRUE.equals(g.get("free_shipment"))) {
                continue;
            }
            if (isTrue(p.get("is_tmall")) && !TMALL.equals(g.get("shop_type"))) {
                continue;
            }
            if (isTrue(p.get("need_prepay")) && !Boolean.TRUE.equals(g.get("prepay"))) {
                continue;
            }
            if (isTrue(p.get("is_overseas")) && !Boolean.TRUE.equals(g.get("overseas"))) {
                continue;
            }
            double price = couponsMoney(g);
            if (price < low || price > high) {
                continue;
            }
            if (itemloc != null && !itemloc.isEmpty() && !itemloc.equals(g.get("itemloc"))) {
                continue;
            }
            out.add(g);
        }
        Comparator<Map<String, Object>> order = sortOrder(p.get("sort"));
        out.sort(order);
        return out;
    }

    private static double parseDouble(String text, double def) {
        try {
            return text == null || text.trim().isEmpty() ? def : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Comparator<Map<String, Object>> by(String field) {
        return Comparator.comparingDouble(g -> num(g.get(field)));
    }

    private static Comparator<Map<String, Object>> sortOrder(String sort) {
        Comparator<Map<String, Object>> price = Comparator.comparingDouble(StandInServer::couponsMoney);
        switch (sort == null ? "" : sort) {
            case "total_sales_des":
            case "sale":
                return by("goods_insales").reversed();
            case "tk_total_sales_des":
                return by("tk_total_sales").reversed();
            case "highpricecoupon":
                return by("cut_money").reversed();
            case "price_asc":
            case "lowgoodprice":
                return price;
            case "price_des":
            case "highgoodprice":
                return price.reversed();
            default:
                return by("popular").reversed();
        }
    }

    /** The goods id of an "id=" parameter of a link. */
    private static final Pattern LINK_ID = Pattern.compile("https?://[^\\s?]*\\?(?:[^\\s#]*&)?id=(\\d+)");

    private List<Map<String, Object>> clipboardSearch(Map<String, String> p) {
        String word = p.get("word");
        List<Map<String, Object>> one = new ArrayList<>();
        if ("tkl".equals(p.get("search_tkl")) && word != null) {
            for (Map.Entry<String, String> token : tokens.entrySet()) {
                if (word.contains(token.getValue())) {
                    one.add(findGoods(token.getKey()));
                    return one;
                }
            }
        }
        Matcher link = LINK_ID.matcher(word == null ? "" : word);
        if (link.find() && findGoods(link.group(1)) != null) {
            one.add(findGoods(link.group(1)));
            return one;
        }
        return search(p);
    }

    private Object goodsById(Map<String, String> p) {
        Map<String, Object> g = findGoods(p.get("goods_id"));
        if (g == null) {
            return fail("没有找到该商品");
        }
        String fromWhere = p.get("from_where");
        return ok(goodsBean(g, fromWhere, "main".equals(fromWhere) ? "req" + requestIds.incrementAndGet() : ""));
    }

    private Object goodsInfo(Map<String, String> p) {
        Map<String, Object> g = findGoods(p.get("goods_id"));
        if (g == null) {
            return fail("没有找到该商品");
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("title", g.get("goods_name"));
        item.put("subTitle", str(g.get("sub_title")));
        item.put("pics", g.get("pics"));
        item.put("itemProps", g.get("props"));
        Map<String, Object> seller = new LinkedHashMap<>();
        seller.put("sellerType", g.get("seller_type"));
        seller.put("shopName", g.get("shop_name"));
        Map<String, Object> carriage = new LinkedHashMap<>();
        carriage.put("price", str(g.get("carriage_price")));
        List<Object> carriageList = new ArrayList<>();
        carriageList.add(carriage);
        Map<String, Object> delivery = new LinkedHashMap<>();
        delivery.put("carriageList", carriageList);
        List<Object> descList = new ArrayList<>();
        for (Object url : (List<?>) g.get("desc_images")) {
            Map<String, Object> desc = new LinkedHashMap<>();
            desc.put("label", "img");
            desc.put("content", url);
            descList.add(desc);
        }
        Map<String, Object> mobileDesc = new LinkedHashMap<>();
        mobileDesc.put("descList", descList);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("itemInfo", item);
        data.put("sellerInfo", seller);
        data.put("deliveryInfo", delivery);
        data.put("mobileDescInfo", mobileDesc);
        return ok(data);
    }

    private List<Object> recommend(Map<String, String> p) {
        Map<String, Object> base = findGoods(p.get("goods_id"));
        List<Map<String, Object>> found = new ArrayList<>();
        if (base != null) {
            List<?> classifies = (List<?>) base.get("classify_ids");
            for (Map<String, Object> g : goods) {
                if (g == base) {
                    continue;
                }
                for (Object c : (List<?>) g.get("classify_ids")) {
                    if (classifies.contains(c)) {
                        found.add(g);
                        break;
                    }
                }
            }
        }
        found.sort(by("goods_insales").reversed());
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> g : found) {
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("numIid", Long.parseLong(str(g.get("goods_id"))));
            bean.put("title", g.get("goods_name"));
            bean.put("pictUrl", g.get("goods_image"));
            bean.put("zkFinalPrice", String.format("%.2f", num(g.get("goods_price"))));
            bean.put("smallImages", g.get("small_images"));
            out.add(bean);
        }
        return out;
    }

    private String randomCode(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder out = new StringBuilder();
        for (int k = 0; k < length; k++) {
            out.append(chars.charAt(random.nextInt(chars.length())));
        }
        return out.toString();
    }

    private Object createTkl(Map<String, String> p) {
        String id = p.get("goods_id");
        if (id == null || findGoods(id) == null) {
            return fail("没有找到该商品");
        }
        String token = tokens.computeIfAbsent(id, k -> "￥" + randomCode(8) + "￥");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("tkl", token);
        return ok(data);
    }

    private Object shortUrl(Map<String, String> p) {
        String link = p.get("long_link");
        if (link == null || link.isEmpty()) {
            return fail("链接为空");
        }
        String code = longLinks.get(link);
        if (code == null) {
            do {
                code = randomCode(6);
            } while (shortCodes.containsKey(code));
            longLinks.put(link, code);
            shortCodes.put(code, link);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("short_url", host + "/s/" + code);
        data.put("long_link", link);
        return ok(data);
    }

    private Map<String, Object> taobaoUser(String key, String value) {
        for (Map<String, Object> u : taobaoUsers) {
            if (str(u.get(key)).equals(value)) {
                return u;
            }
        }
        return null;
    }

    private Object taobaoLogin(Map<String, String> p) {
        String taobaoId = p.get("taobao_id");
        if (taobaoId == null || taobaoId.isEmpty()) {
            return fail("缺少淘宝账号");
        }
        Map<String, Object> user = taobaoUser("taobao_id", taobaoId);
        if (user == null) {
            user = new LinkedHashMap<>();
            user.put("user_id", "u" + (taobaoUsers.size() + 1));
            user.put("taobao_id", taobaoId);
            String code;
            do {
                code = randomCode(6).toUpperCase();
            } while (taobaoUser("invitation_code", code) != null);
            user.put("invitation_code", code);
            user.put("friend_code", "");
            taobaoUsers.add(user);
        }
        user.put("nick", str(p.get("nick")));
        user.put("icon_url", str(p.get("icon_url")));
        return ok(user);
    }

    private Object qqLogin(Map<String, String> p) {
        String openId = p.get("open_id");
        if (openId == null || openId.isEmpty()) {
            return fail("缺少QQ账号");
        }
        Map<String, Object> found = null;
        for (Map<String, Object> u : appUsers) {
            if (openId.equals(u.get("open_id"))) {
                found = u;
            }
        }
        boolean isNew = found == null;
        if (isNew) {
            found = new LinkedHashMap<>();
            found.put("id", "a" + (appUsers.size() + 1));
            found.put("open_id", openId);
            found.put("name", str(p.get("nickname")));
            found.put("icon", str(p.get("figureurl")));
            appUsers.add(found);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", found.get("id"));
        data.put("name", found.get("name"));
        data.put("icon", found.get("icon"));
        data.put("is_new", isNew);
        return ok(data);
    }

    private Object bindInviteCode(Map<String, String> p) {
        Map<String, Object> user = taobaoUser("user_id", p.get("user_id"));
        if (user == null) {
            return fail("请先登录");
        }
        String code = str(p.get("code")).trim();
        Map<String, Object> owner = taobaoUser("invitation_code", code);
        if (owner == null || code.isEmpty()) {
            return fail("邀请码不存在");
        }
        if (owner == user) {
            return fail("不能填写自己的邀请码");
        }
        if (!str(user.get("friend_code")).isEmpty()) {
            return fail("您已经绑定过邀请码");
        }
        user.put("friend_code", code);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("money", num(config.get("invite_reward")));
        data.put("friend_code", code);
        return ok(data);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private Object activityMsg(Map<String, String> p) {
        String since = str(p.get("time"));
        List<Object> newer = new ArrayList<>();
        for (Map<String, Object> m : messages) {
            if (str(m.get("time")).compareTo(since) > 0) {
                newer.add(m);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("time", now());
        data.put("msgs", newer);
        return ok(data);
    }

    private Map<String, Object> findOrder(String orderNum) {
        for (Map<String, Object> o : orders) {
            if (str(o.get("order_num")).equals(orderNum)) {
                return o;
            }
        }
        return null;
    }

    private static Map<String, Object> record(Map<String, Object> order, int status, String failure, String msgId, int isTrue) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", status);
        r.put("failure_info", failure);
        r.put("msg_id", msgId);
        r.put("order_status", order == null ? 0 : ((Number) order.get("order_status")).intValue());
        r.put("is_true", isTrue);
        for (String field : new String[]{"order_num", "goods_id", "goods_name", "goods_image", "create_time"}) {
            r.put(field, order == null ? "" : str(order.get(field)));
        }
        r.put("pay_money", order == null ? 0.0 : num(order.get("pay_money")));
        r.put("rebate_money", order == null ? 0.0 : num(order.get("rebate_money")));
        return r;
    }

    private Object applyRebate(Map<String, String> p) {
        String userId = str(p.get("user_id"));
        if (userId.isEmpty()) {
            return fail("请先登录");
        }
        String orderNum = str(p.get("order_num")).trim();
        Map<String, Object> order = findOrder(orderNum);
        if (order == null) {
            Map<String, Object> r = record(null, 2, "没有找到该订单", "", 2);
            r.put("order_num", orderNum);
            return ok(r);
        }
        String owner = str(order.get("user_id"));
        if (!owner.isEmpty() && !owner.equals(userId)) {
            return ok(record(order, 3, "该订单已被其他用户申请", "", 0));
        }
        if (owner.equals(userId)) {
            return ok(record(order, 0, "", "applied", 1));
        }
        order.put("user_id", userId);
        return ok(record(order, 1, "", "", 0));
    }

    private List<Object> rebateRecords(String userId) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> o : orders) {
            if (!str(userId).isEmpty() && str(userId).equals(o.get("user_id"))) {
                mine.add(o);
            }
        }
        mine.sort(Comparator.comparing((Map<String, Object> o) -> str(o.get("create_time"))).reversed());
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> o : mine) {
            out.add(record(o, 0, "", "", 1));
        }
        return out;
    }

    private Map<String, Object> income(String userId) {
        double paid = 0;
        double waiting = 0;
        int count = 0;
        for (Map<String, Object> o : orders) {
            if (str(userId).isEmpty() || !str(userId).equals(o.get("user_id"))) {
                continue;
            }
            int status = ((Number) o.get("order_status")).intValue();
            if (status == 6) {
                paid += num(o.get("rebate_money"));
            } else if (status == 2 || status == 7) {
                waiting += num(o.get("rebate_money"));
            } else {
                continue;
            }
            count++;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("flMoney", round2(paid));
        data.put("waitMoney", round2(waiting));
        data.put("orderCount", count);
        return data;
    }

    private Object addTrade(Map<String, String> p) {
        String userId = str(p.get("user_id"));
        if (userId.isEmpty()) {
            return fail("请先登录");
        }
        String list = str(p.get("order_num")).replace("[", "").replace("]", "");
        int count = 0;
        for (String part : list.split(",")) {
            String orderNum = part.trim();
            if (orderNum.isEmpty()) {
                continue;
            }
            Map<String, Object> order = findOrder(orderNum);
            if (order == null) {
                order = new LinkedHashMap<>();
                order.put("order_num", orderNum);
                order.put("taobao_id", str(p.get("taobao_id")));
                order.put("goods_id", "");
                order.put("goods_name", "");
                order.put("goods_image", "");
                order.put("pay_money", 0.0);
                order.put("rebate_money", 0.0);
                order.put("order_status", 2);
                order.put("create_time", now());
                orders.add(order);
            }
            order.put("user_id", userId);
            count++;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("count", count);
        return ok(data);
    }

    private Object upload(Map<String, String> p) {
        Object actions = Json.parse(p.getOrDefault("actions", "[]"));
        if (!(actions instanceof List)) {
            return fail("actions must be an array");
        }
        uploads.addAll((List<?>) actions);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("count", ((List<?>) actions).size());
        return ok(data);
    }

    private Object entries(Map<String, String> p) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (String id : str(p.get("id")).split(",")) {
            String key = id.trim();
            if (!key.isEmpty()) {
                Object list = entries.get(key);
                data.put(key, list == null ? new ArrayList<>() : list);
            }
        }
        return ok(data);
    }
}
