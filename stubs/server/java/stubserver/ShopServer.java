// Stand-in for the shop's REST server, which can't be had here. It answers the calls the app makes
// (retrofit/RetrofitService) over HTTPS on 127.0.0.1, with its own certificate (localhost.p12), and
// computes every answer from the data files in data/ and what it holds in memory.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShopServer {

    public static final String DEFAULT_KEYSTORE = "stubs/server/localhost.p12";
    public static final String DEFAULT_DATA = "stubs/server/data";
    private static final char[] STORE_PASSWORD = "changeit".toCharArray();
    private static final String API = "/api/v2/";
    private static final String CARD = "paymentByCard";
    private static final String PAYPAL = "paymentByPayPal";
    /** BaseActivity.TPV_CANCEL: the code the card page ends with, as no card is charged here. */
    private static final String TPV_UNPAID = "9915";
    /** BaseActivity.TPV_OK: the code of a paid card page, only when a test sets it paid. */
    private static final String TPV_PAID = "10";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final HttpsServer server;
    private final ExecutorService executor;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject shop;
    private final Map<String, Catalogue> catalogues = new LinkedHashMap<>();
    private final Map<String, byte[]> images;
    private final Map<String, byte[]> zips = new HashMap<>();
    private final Map<String, byte[]> pdfs = new HashMap<>();

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    /** warehouse|product|outlet -> units; products not yet in it take their stock from shop.json. */
    private final Map<String, Integer> stock = new HashMap<>();
    private final Map<String, String> orders = new HashMap<>();
    private int lineSeq = 0, cartSeq = 0, favSeq = 0, orderSeq = 0;

    private boolean maintenance = false;
    /** No card or PayPal payment can be made here: only tests set these (setPaid). */
    private boolean cardPaid = false, payPalPaid = false;
    private boolean access = true;
    private String message = "";
    private long updateCatalog;
    private boolean catalogueFails = false;

    static class Line {
        String line, store, item, model, color, size;
        boolean outlet;
        int quantity;
        double price;

        Line copy(String newLine) {
            Line l = new Line();
            l.line = newLine;
            l.store = store;
            l.item = item;
            l.model = model;
            l.color = color;
            l.size = size;
            l.outlet = outlet;
            l.quantity = quantity;
            l.price = price;
            return l;
        }
    }

    static class Cart {
        String code, created, deliveryLinenum, invoiceLinenum, paymentCode, comments, reference, agencyName;
        int storePickUp;
        List<Line> lines = new ArrayList<>();
    }

    static class Favourite {
        int id;
        String code, created, name;
        List<Line> lines = new ArrayList<>();
    }

    static class User {
        JsonObject data;
        Cart cart;
        List<Favourite> favourites = new ArrayList<>();
    }

    interface Endpoint {
        Object call(Map<String, String> form, User user, String body) throws Exception;
    }

    private static class Route {
        final String method;
        final boolean auth;
        final Endpoint endpoint;

        Route(String method, boolean auth, Endpoint endpoint) {
            this.method = method;
            this.auth = auth;
            this.endpoint = endpoint;
        }
    }

    private final Map<String, Route> routes = new HashMap<>();

    public ShopServer(int port) throws Exception {
        this(port, Paths.get(DEFAULT_KEYSTORE), Paths.get(DEFAULT_DATA));
    }

    public ShopServer(int port, Path keystore, Path dataDir) throws Exception {
        shop = JsonParser.parseString(Files.readString(dataDir.resolve("shop.json"), StandardCharsets.UTF_8))
                .getAsJsonObject();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dataDir, "catalogue_*.txt")) {
            for (Path f : files) {
                String name = f.getFileName().toString();
                String lang = name.substring("catalogue_".length(), name.length() - ".txt".length());
                Catalogue c = new Catalogue(lang, f);
                catalogues.put(lang, c);
                updateCatalog = Math.max(updateCatalog, c.lastModified);
            }
        }
        List<String> names = new ArrayList<>();
        for (Catalogue c : catalogues.values()) {
            names.addAll(c.imageNames());
        }
        // Genero.recuperarImagenGenero: <cdn>Banners/gender_<man|woman|unisex|child>.jpg
        for (String g : new String[]{"man", "woman", "unisex", "child"}) {
            names.add("Banners/gender_" + g + ".jpg");
        }
        // The catalogue's videos are all the one small clip in data/video.mp4.
        List<String> videos = new ArrayList<>();
        names.removeIf(n -> n.endsWith(".mp4") && videos.add(n));
        images = Media.images(names);
        for (String v : videos) {
            images.put(v, Files.readAllBytes(dataDir.resolve("video.mp4")));
        }
        for (JsonElement u : shop.getAsJsonArray("users")) {
            User user = new User();
            user.data = u.getAsJsonObject();
            users.put(user.data.get("login").getAsString().toLowerCase(Locale.ROOT), user);
        }

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        routes();
        server.start();
        for (Catalogue c : catalogues.values()) {
            zips.put("catalogue_" + c.lang + ".zip", c.zip(cdn()));
            pdfs.put("conditionssale_" + c.lang + ".pdf", c.lang.equals("es")
                    ? Media.pdf("Condiciones de venta", "Servidor de pruebas: sin valor contractual.")
                    : Media.pdf("Conditions of sale", "Test server: not a contract."));
        }
    }

    public static ShopServer start(int port) throws Exception {
        return new ShopServer(port);
    }

    public static ShopServer start(int port, Path keystore, Path dataDir) throws Exception {
        return new ShopServer(port, keystore, dataDir);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "https://localhost:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** What startmessage answers from now on. */
    public synchronized void setMaintenance(boolean maintenance, boolean access, String message) {
        this.maintenance = maintenance;
        this.access = access;
        this.message = message;
    }

    /** For tests: while on, the catalogue zips answer 404, as a download that fails. */
    public synchronized void setCatalogueFails(boolean fails) {
        this.catalogueFails = fails;
    }

    /** Tests alone: whether the card page and PayPal take the payment from now on (not by default). */
    public synchronized void setPaid(boolean card, boolean payPal) {
        this.cardPaid = card;
        this.payPalPaid = payPal;
    }

    /** The updatecatalog time (epoch ms) startmessage answers; by default the newest catalogue file's. */
    public synchronized void setUpdateCatalog(long epochMillis) {
        this.updateCatalog = epochMillis;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        ShopServer s = args.length > 2 ? start(port, Paths.get(args[1]), Paths.get(args[2])) : start(port);
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    private String cdn() {
        return baseUrl() + "cdn/";
    }

    // ------------------------------------------------------------------ routes

    private void routes() {
        route("GET", "splashscreen/base/startmessage", false, (f, u, b) -> list(map(
                "maintenance", maintenance, "mensaje", message, "access", access, "updatecatalog", updateCatalog)));
        route("GET", "base/cdn", false, (f, u, b) -> list(map("cdn", cdn())));
        route("POST", "base/login", false, (f, u, b) -> login(f));
        route("POST", "base/getbasicparam", true, (f, u, b) -> list(map(
                "currency", param("currency"), "shippingcost_0", param("shippingcost_0"))));
        route("POST", "base/catalog", false, (f, u, b) -> list(map(
                "url", baseUrl() + "files/catalogue_" + catalogue(f.get("lang")).lang + ".zip")));
        route("POST", "base/catalogtest", false, (f, u, b) -> list(map(
                "url", baseUrl() + "files/catalogue_" + catalogue(f.get("lang")).lang + ".zip")));
        route("POST", "detallemodelo/getpricesgrouped", true, (f, u, b) -> pricesGrouped(f));
        route("POST", "addcarrito/getproductstock", true, (f, u, b) -> productStock(f));
        route("POST", "addcarrito/addshoppingcart", true, (f, u, b) -> addShoppingCart(u, b));
        route("POST", "carrito/pago2/getshoppingcart", true, (f, u, b) -> list(cartJson(u, catalogue(f.get("lang")))));
        route("POST", "carrito/getcontactinfo", true, (f, u, b) -> list(u.data.get("contact")));
        route("POST", "addcarrito/carrito/delshoppingcartproduct", true,
                (f, u, b) -> response(cart(u).lines.removeIf(l -> l.line.equals(f.get("line")))));
        route("POST", "carrito/clearshoppingcart", true, (f, u, b) -> {
            cart(u).lines.clear();
            return response(true);
        });
        route("POST", "carrito/addfavcart", true, (f, u, b) -> addFavCart(u, f.get("name")));
        route("POST", "pago1/getaddresses", true, (f, u, b) -> list(map(
                "delivery", u.data.get("delivery"), "invoice", u.data.get("invoice"))));
        route("GET", "pago1/paymenttypes", true, (f, u, b) -> list(map("paymentType", shop.get("paymentTypes"))));
        route("POST", "pago1/updateshoppingcart", true, (f, u, b) -> updateShoppingCart(u, f));
        route("POST", "pago2/conditionssale_pdf", false, (f, u, b) -> list(map(
                "ruta", baseUrl() + "files/conditionssale_" + catalogue(f.get("lang")).lang + ".pdf")));
        route("POST", "pago2/paymentTPV", true, (f, u, b) -> paymentTPV(u));
        route("POST", "pago2/confirmshoppingcart", true, (f, u, b) -> confirmShoppingCart(u));
        route("POST", "pago2/FinishPayWithPaypal", true, (f, u, b) -> {
            // No PayPal payment can be captured here, so the order stays unpaid, unless a test set it paid.
            String order = f.get("OrderId");
            if (payPalPaid && "CREATED".equals(orders.get(order)) && f.get("PayerId") != null && !f.get("PayerId").isEmpty()) {
                complete(u, order);
                return list(map("error", false));
            }
            if (order != null && orders.containsKey(order)) {
                orders.put(order, "UNPAID");
            }
            return list(map("error", true));
        });
        route("POST", "pedidofavorito/getfavcart", true, (f, u, b) -> favourites(u, catalogue(f.get("lang"))));
        route("POST", "pedidofavorito/loadfavcart", true, (f, u, b) -> loadFavCart(u, f));
        route("POST", "pedidofavorito/delfavcart", true,
                (f, u, b) -> response(u.favourites.removeIf(x -> String.valueOf(x.id).equals(f.get("idfavcart")))));
        route("POST", "pedidofavorito/changenamefavorder", true, (f, u, b) -> {
            Favourite fav = favourite(u, f.get("id"));
            if (fav != null) {
                fav.name = f.get("newname");
            }
            return response(fav != null);
        });
    }

    private void route(String method, String path, boolean auth, Endpoint endpoint) {
        routes.put(API + path, new Route(method, auth, endpoint));
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] in = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                Route r = routes.get(path);
                if (r != null) {
                    if (!r.method.equals(ex.getRequestMethod())) {
                        send(ex, 405, "text/plain", "Method Not Allowed".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    User user = null;
                    if (r.auth) {
                        String h = ex.getRequestHeaders().getFirst("Authorization");
                        user = h != null && h.startsWith("Bearer ") ? tokens.get(h.substring(7).trim()) : null;
                        if (user == null) {
                            send(ex, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
                            return;
                        }
                    }
                    String body = new String(in, StandardCharsets.UTF_8);
                    Map<String, String> form = parse(ex.getRequestURI().getRawQuery());
                    String type = ex.getRequestHeaders().getFirst("Content-Type");
                    if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                        form.putAll(parse(body));
                    }
                    Object res = r.endpoint.call(form, user, body);
                    if (res instanceof Integer) {
                        send(ex, (Integer) res, "text/plain", "Invalid user or password".getBytes(StandardCharsets.UTF_8));
                    } else {
                        send(ex, 200, "application/json; charset=utf-8", gson.toJson(res).getBytes(StandardCharsets.UTF_8));
                    }
                    return;
                }
                files(ex, path, in);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Catalogue zips, the PDF, the CDN images and the card payment pages. */
    private void files(HttpExchange ex, String path, byte[] in) throws IOException {
        byte[] data = null;
        String type = "application/octet-stream";
        if (path.startsWith("/files/")) {
            String name = path.substring("/files/".length());
            if (zips.containsKey(name) && !catalogueFails) {
                data = zips.get(name);
                type = "application/zip";
            } else if (pdfs.containsKey(name)) {
                data = pdfs.get(name);
                type = "application/pdf";
            }
        } else if (path.startsWith("/cdn/")) {
            String name = path.substring("/cdn/".length());
            data = images.get(name);
            type = Media.contentType(name);
        } else if (path.equals("/tpv/pay")) {
            String code = TPV_UNPAID;
            String order = parse(new String(in, StandardCharsets.UTF_8)).get("order");
            for (User u : users.values()) {
                if (cardPaid && u.cart != null && u.cart.code.equals(order) && !u.cart.lines.isEmpty()) {
                    complete(u, String.format("P%06d", ++orderSeq));
                    code = TPV_PAID;
                }
            }
            ex.getResponseHeaders().add("Location", baseUrl() + "tpv/result?Ds_Response=" + code);
            send(ex, 303, "text/plain", new byte[0]);
            return;
        } else if (path.equals("/tpv/result")) {
            String code = parse(ex.getRequestURI().getRawQuery()).getOrDefault("Ds_Response", TPV_UNPAID);
            data = Media.tpvResult(code).getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        }
        if (data == null) {
            send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, type, data);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> res = new HashMap<>();
        if (s == null || s.isEmpty()) return res;
        for (String kv : s.split("&")) {
            int p = kv.indexOf('=');
            String k = URLDecoder.decode(p < 0 ? kv : kv.substring(0, p), StandardCharsets.UTF_8);
            String v = p < 0 ? "" : URLDecoder.decode(kv.substring(p + 1), StandardCharsets.UTF_8);
            res.put(k, v);
        }
        return res;
    }

    private static List<Object> list(Object... items) {
        List<Object> l = new ArrayList<>();
        for (Object o : items) l.add(o);
        return l;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static List<Object> response(boolean ok) {
        return list(map("response", ok));
    }

    // ------------------------------------------------------------------ data

    private String param(String name) {
        return shop.getAsJsonObject("params").get(name).getAsString();
    }

    /** The catalogue of an app language code such as "en-GB" or "es-ES"; English when there is none. */
    private Catalogue catalogue(String lang) {
        String l = lang == null ? "" : lang.split("[-_]")[0].toLowerCase(Locale.ROOT);
        return catalogues.containsKey(l) ? catalogues.get(l) : catalogues.get("en");
    }

    private JsonObject warehouse(String code) {
        for (JsonElement w : shop.getAsJsonArray("warehouses")) {
            if (w.getAsJsonObject().get("code").getAsString().equals(code)) return w.getAsJsonObject();
        }
        return null;
    }

    private int stock(String store, String product, String model, boolean outlet) {
        String key = store + "|" + product + "|" + outlet;
        Integer s = stock.get(key);
        if (s == null) {
            JsonObject w = warehouse(store);
            JsonObject by = w.getAsJsonObject(outlet ? "outletStock" : "stock");
            JsonObject overrides = w.getAsJsonObject("productStock");
            if (!outlet && overrides.has(product)) {
                s = overrides.get(product).getAsInt();
            } else {
                s = by.has(model) ? by.get(model).getAsInt() : 0;
            }
            stock.put(key, s);
        }
        return s;
    }

    /** Unit price when buying by the box: by size (big, children's) and outlet discount. */
    private double basePrice(Catalogue cat, String model, String size, boolean outlet) {
        JsonObject m = shop.getAsJsonObject("models").getAsJsonObject(model);
        double p = m.get("price").getAsDouble();
        if (cat.sizeForChildren(size)) {
            p = m.get("priceChild").getAsDouble();
        } else if (shop.getAsJsonObject("params").getAsJsonArray("bigSizes").contains(gson.toJsonTree(size))) {
            p = m.get("priceBig").getAsDouble();
        }
        if (outlet) {
            p = p * (100 - shop.getAsJsonObject("params").get("outletDiscount").getAsDouble()) / 100;
        }
        return round(p);
    }

    private double increment(String model, String name, double base) {
        return round(base * (1 + shop.getAsJsonObject("models").getAsJsonObject(model).get(name).getAsDouble() / 100));
    }

    private static double round(double d) {
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private Cart cart(User u) {
        if (u.cart == null) {
            u.cart = new Cart();
            u.cart.code = String.format("C%06d", ++cartSeq);
            u.cart.created = LocalDateTime.now().format(DATE);
        }
        return u.cart;
    }

    private Favourite favourite(User u, String id) {
        for (Favourite f : u.favourites) {
            if (String.valueOf(f.id).equals(id)) return f;
        }
        return null;
    }

    private JsonObject address(User u, String list, String linenum) {
        for (JsonElement a : u.data.getAsJsonArray(list)) {
            if (a.getAsJsonObject().get("linenum").getAsString().equals(linenum)) return a.getAsJsonObject();
        }
        return null;
    }

    /** Adds quantity (a difference, may be negative) to the cart's line for that product and store. */
    private void addToCart(Cart c, Line add) {
        for (Line l : c.lines) {
            if (l.item.equals(add.item) && l.store.equals(add.store) && l.outlet == add.outlet) {
                l.quantity += add.quantity;
                l.price = add.price;
                if (l.quantity <= 0) c.lines.remove(l);
                return;
            }
        }
        if (add.quantity > 0) {
            c.lines.add(add.copy(String.valueOf(++lineSeq)));
        }
    }

    // ------------------------------------------------------------------ endpoints

    private Object login(Map<String, String> f) {
        String login = f.get("userlogin");
        User u = login == null ? null : users.get(login.trim().toLowerCase(Locale.ROOT));
        if (u == null || !u.data.get("password").getAsString().equals(f.get("password"))) {
            return 400;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return list(map("bearer", token, "itemsCart", String.valueOf(cart(u).lines.size()),
                "pedidosFavoritos", String.valueOf(u.favourites.size())));
    }

    private Object pricesGrouped(Map<String, String> f) {
        Catalogue cat = catalogue("en");
        String model = f.get("modelcode");
        boolean outlet = isTrue(f.get("isoutlet"));
        List<Object> groups = new ArrayList<>();
        for (boolean child : new boolean[]{false, true}) {
            // Sizes in order, one price each; neighbouring sizes with one price share a row.
            List<String> sizes = new ArrayList<>();
            for (Map<String, String> p : cat.products(model, null, outlet)) {
                if (cat.sizeForChildren(p.get("SIZE")) == child && !sizes.contains(p.get("SIZE"))) sizes.add(p.get("SIZE"));
            }
            List<Object> rows = new ArrayList<>();
            int i = 0;
            while (i < sizes.size()) {
                double price = basePrice(cat, model, sizes.get(i), outlet);
                int j = i;
                while (j + 1 < sizes.size() && basePrice(cat, model, sizes.get(j + 1), outlet) == price) j++;
                String name = cat.sizeDescription(sizes.get(i)) + (j > i ? "-" + cat.sizeDescription(sizes.get(j)) : "");
                rows.add(map("_size", name, "_color", "", "box", price,
                        "pack", increment(model, "packIncr", price), "unit", increment(model, "unitsIncr", price)));
                i = j + 1;
            }
            if (!rows.isEmpty()) {
                groups.add(map("_type", child ? "child" : "adult", "details", rows));
            }
        }
        return list(map("pricesGrouped", groups));
    }

    private Object productStock(Map<String, String> f) {
        Catalogue cat = catalogue(f.get("lang"));
        String model = f.get("modelcode");
        boolean outlet = isTrue(f.get("isoutlet"));
        List<Map<String, String>> products = cat.products(model, f.get("color"), outlet);
        List<Object> res = new ArrayList<>();
        if (products.isEmpty()) return res;
        JsonObject m = shop.getAsJsonObject("models").getAsJsonObject(model);
        JsonObject box = m.getAsJsonObject("box");
        for (JsonElement we : shop.getAsJsonArray("warehouses")) {
            JsonObject w = we.getAsJsonObject();
            List<Object> details = new ArrayList<>();
            for (Map<String, String> p : products) {
                int units = stock(w.get("code").getAsString(), p.get("CODE"), model, outlet);
                String size = cat.sizeDescription(p.get("SIZE")) + ("1".equals(p.get("UNCATALOG")) ? "*" : "");
                details.add(map("code", p.get("CODE"), "size", size, "name", p.get("NAME"),
                        "state", units > 0 ? "" : "PRODUCTIONS",
                        "disponibility", units > 0 ? "In stock" : "In production",
                        "measures", p.get("MEASURES"),
                        "height", box.get("height").getAsDouble(), "length", box.get("length").getAsDouble(),
                        "width", box.get("width").getAsDouble(), "weight", box.get("weight").getAsDouble(),
                        "box", Integer.parseInt(p.get("BOX")), "pack", Integer.parseInt(p.get("PACK")),
                        "moq", m.get("moq").getAsInt(), "isforchildren", cat.sizeForChildren(p.get("SIZE")),
                        "packincr", m.get("packIncr").getAsInt(), "unitsincr", m.get("unitsIncr").getAsInt(),
                        "price", basePrice(cat, model, p.get("SIZE"), outlet), "stock", units));
            }
            res.add(map("code", w.get("code").getAsString(), "description", w.get("description").getAsString(),
                    "onlystock", w.get("onlystock").getAsInt(), "productDetails", details));
        }
        return res;
    }

    private Object addShoppingCart(User u, String body) {
        Catalogue cat = catalogue("en");
        List<Object> errors = new ArrayList<>();
        List<Line> lines = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(body).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            Line l = new Line();
            l.store = o.has("storecode") ? o.get("storecode").getAsString() : null;
            l.item = o.has("itemcode") ? o.get("itemcode").getAsString() : null;
            l.outlet = o.has("isOutlet") && o.get("isOutlet").getAsInt() == 1;
            l.quantity = o.has("quantity") ? o.get("quantity").getAsInt() : 0;
            Map<String, String> p = l.item == null ? null : cat.product(l.item, l.outlet);
            if (l.store == null || warehouse(l.store) == null) {
                errors.add(map("itemcode", l.item, "message", "Unknown warehouse " + l.store));
            } else if (p == null) {
                errors.add(map("itemcode", l.item, "message", "Unknown product " + l.item));
            } else {
                l.model = p.get("MODEL");
                l.color = p.get("COLOR");
                l.size = p.get("SIZE");
                Double sent = o.has("price") ? price(o.get("price").getAsString()) : null;
                l.price = sent != null ? sent : basePrice(cat, l.model, l.size, l.outlet);
                lines.add(l);
            }
        }
        if (errors.isEmpty()) {
            for (Line l : lines) addToCart(cart(u), l);
        }
        return list(map("haserror", !errors.isEmpty(), "error", errors));
    }

    /** The price text the app sends, rounded to two decimals in the device's locale ("1.234,50"). */
    private static Double price(String s) {
        String t = s.replace(" ", "").replace("\u00a0", "");
        int comma = t.lastIndexOf(','), dot = t.lastIndexOf('.');
        if (comma > dot) {
            t = t.replace(".", "").replace(',', '.');
        } else {
            t = t.replace(",", "");
        }
        try {
            double d = Double.parseDouble(t);
            return d > 0 ? d : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean isTrue(String s) {
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    private List<Object> details(List<Line> lines, Catalogue cat) {
        Map<String, List<Line>> byGroup = new LinkedHashMap<>();
        for (Line l : lines) {
            String key = l.model + "|" + l.color + "|" + l.store + "|" + l.outlet;
            byGroup.computeIfAbsent(key, k -> new ArrayList<>()).add(l);
        }
        List<Object> res = new ArrayList<>();
        for (List<Line> g : byGroup.values()) {
            Line first = g.get(0);
            g.sort((a, b) -> Integer.compare(cat.sizeOrder(a.size), cat.sizeOrder(b.size)));
            List<Object> products = new ArrayList<>();
            for (Line l : g) {
                Map<String, String> p = cat.product(l.item, l.outlet);
                products.add(map("productcode", l.item, "productname", p == null ? l.item : p.get("NAME"),
                        "size", cat.sizeDescription(l.size), "quantity", l.quantity, "price", l.price,
                        "line", l.line, "total", round(l.price * l.quantity),
                        "stock", stock(l.store, l.item, l.model, l.outlet)));
            }
            Map<String, String> p = cat.product(first.item, first.outlet);
            res.add(map("box", p == null ? 0 : Integer.parseInt(p.get("BOX")), "modelCode", first.model,
                    "modelName", cat.modelName(first.model), "image", cat.image(first.model, first.color, cdn()),
                    "storeCode", first.store, "store", warehouse(first.store).get("description").getAsString(),
                    "colorCode", first.color, "colorName", cat.colorName(first.color), "isOutlet", first.outlet ? 1 : 0,
                    "products", products));
        }
        return res;
    }

    private Map<String, Object> cartJson(User u, Catalogue cat) {
        Cart c = cart(u);
        JsonObject d = u.data;
        JsonObject delivery = address(u, "delivery", c.deliveryLinenum);
        if (delivery == null) delivery = d.getAsJsonArray("delivery").get(0).getAsJsonObject();
        JsonObject invoice = address(u, "invoice", c.invoiceLinenum);
        if (invoice == null) invoice = d.getAsJsonArray("invoice").get(0).getAsJsonObject();
        // Shipping per warehouse, free from shippingcost_0 on and with store pickup.
        Map<String, Double> byStore = new LinkedHashMap<>();
        double gross = 0;
        for (Line l : c.lines) {
            double t = round(l.price * l.quantity);
            gross += t;
            byStore.merge(l.store, t, Double::sum);
        }
        double free = Double.parseDouble(param("shippingcost_0"));
        double shipping = 0;
        List<Object> desglose = new ArrayList<>();
        for (Map.Entry<String, Double> e : byStore.entrySet()) {
            JsonObject w = warehouse(e.getKey());
            double cost = c.storePickUp == 1 || e.getValue() >= free ? 0 : w.get("shippingCost").getAsDouble();
            shipping += cost;
            desglose.add(map("store", w.get("description").getAsString(),
                    "shipingCost", String.format(Locale.ROOT, "%.2f", cost)));
        }
        gross = round(gross);
        double vat = shop.getAsJsonObject("params").get("vatPer").getAsDouble();
        double net = round(gross + shipping);
        double taxes = round(net * vat / 100);
        String paymentDescription = null;
        for (JsonElement t : shop.getAsJsonArray("paymentTypes")) {
            if (t.getAsJsonObject().get("code").getAsString().equals(c.paymentCode)) {
                paymentDescription = t.getAsJsonObject().get("description").getAsString();
            }
        }
        Map<String, Object> m = map("CODE", c.code, "FAVOURITE", false, "FOLLOWUP_MAIL", false,
                "CURRENCY", param("currency"), "CREATE_DATE", c.created,
                "DELIVERYADDRESS", delivery.get("address").getAsString(),
                "DELIVERYLINENUM", delivery.get("linenum").getAsString(),
                "INVOICEADDRESS", invoice.get("address").getAsString(),
                "INVOICELINENUM", invoice.get("linenum").getAsString(),
                "PAYMENTCODE", c.paymentCode, "PAYMENTDESCRIPTION", paymentDescription,
                "VATTYPENAME", param("vatTypeName"), "VATTYPEPER", vat,
                "GROSSAMOUNT", gross, "NETAMOUNT", net, "TOTALTAXESAMOUNT", taxes,
                "NETWITHTAXESAMOUNT", round(net + taxes), "HANDLINGCOST", round(shipping),
                "SHIPPINGCOST", round(shipping), "REFERENCE", c.reference, "COMMENTS", c.comments,
                "CLIENTID", d.get("clientId").getAsString(), "DATE", c.created, "ISSAMPLE", 0, "ISDEFINITIVE", 0,
                "USERLOGIN", d.get("login").getAsString(), "STOREPICKUP", c.storePickUp,
                "storePickUpName", d.get("storePickUpName").getAsString(),
                "PICKUPSTORE", d.get("storePickUpName").getAsString(),
                "ISAGENCY_CLIENT", d.get("isAgencyClient").getAsInt(), "AGENCY_NAME", c.agencyName,
                "Details", details(c.lines, cat), "DesglossedShippingCost", desglose,
                "STPU_AVAILABILITY", d.get("stpuAvailability").getAsInt(), "PRICELIST", d.get("priceList").getAsInt(),
                "SHIPPINGCOST_0", free);
        return m;
    }

    private Object addFavCart(User u, String name) {
        Cart c = cart(u);
        if (c.lines.isEmpty()) return response(false);
        Favourite f = new Favourite();
        f.id = ++favSeq;
        f.code = c.code;
        f.created = LocalDateTime.now().format(DATE);
        f.name = name;
        for (Line l : c.lines) f.lines.add(l.copy(l.line));
        u.favourites.add(f);
        return response(true);
    }

    private Object favourites(User u, Catalogue cat) {
        List<Object> res = new ArrayList<>();
        for (Favourite f : u.favourites) {
            res.add(map("id", f.id, "code", f.code, "create_date", f.created, "name", f.name,
                    "details", details(f.lines, cat)));
        }
        return res;
    }

    private Object loadFavCart(User u, Map<String, String> form) {
        Favourite f = favourite(u, form.get("idfavorder"));
        if (f == null) return response(false);
        if (isTrue(form.get("isnewcart"))) {
            u.cart = null;
        }
        for (Line l : f.lines) addToCart(cart(u), l);
        return response(true);
    }

    private Object updateShoppingCart(User u, Map<String, String> f) {
        Cart c = cart(u);
        boolean knownPayment = false;
        for (JsonElement t : shop.getAsJsonArray("paymentTypes")) {
            knownPayment |= t.getAsJsonObject().get("code").getAsString().equals(f.get("paymentCode"));
        }
        if (c.lines.isEmpty() || !knownPayment || address(u, "delivery", f.get("deliveryAddress")) == null
                || address(u, "invoice", f.get("invoiceAddress")) == null) {
            return response(false);
        }
        c.storePickUp = isTrue(f.get("storePickUp")) ? 1 : 0;
        c.deliveryLinenum = f.get("deliveryAddress");
        c.invoiceLinenum = f.get("invoiceAddress");
        c.paymentCode = f.get("paymentCode");
        c.comments = f.get("comments");
        c.reference = f.get("reference");
        c.agencyName = f.get("agencyName");
        return response(true);
    }

    private Object paymentTPV(User u) {
        Cart c = cart(u);
        String script;
        if (c.lines.isEmpty()) {
            script = "ERROR: the cart is empty";
        } else if (!CARD.equals(c.paymentCode)) {
            script = "ERROR: the payment method is not " + CARD;
        } else {
            Map<String, Object> json = cartJson(u, catalogue("en"));
            script = Media.tpvScript(baseUrl(), c.code, String.valueOf(json.get("NETWITHTAXESAMOUNT")));
        }
        return list(map("script", script));
    }

    private Object confirmShoppingCart(User u) {
        Cart c = cart(u);
        if (c.lines.isEmpty()) return list(map("result", "ERROR: the cart is empty"));
        if (c.paymentCode == null) return list(map("result", "ERROR: no payment method"));
        String id = String.format("P%06d", ++orderSeq);
        if (CARD.equals(c.paymentCode) || PAYPAL.equals(c.paymentCode)) {
            // Paid on the card page or at PayPal, which never happens here: the order waits.
            orders.put(id, "CREATED");
            return list(map("result", "PENDING", "order", map("id", id, "status", "CREATED")));
        }
        complete(u, id);
        return list(map("result", "OK " + id, "order", map("id", id, "status", "COMPLETED")));
    }

    /** The cart becomes the completed order: its stock is taken and the cart emptied. */
    private void complete(User u, String id) {
        for (Line l : cart(u).lines) {
            stock.put(l.store + "|" + l.item + "|" + l.outlet,
                    Math.max(0, stock(l.store, l.item, l.model, l.outlet) - l.quantity));
        }
        orders.put(id, "COMPLETED");
        u.cart = null;
    }
}
