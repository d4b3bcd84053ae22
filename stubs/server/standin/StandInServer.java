// Stand-in for the shop's Storefront API (GraphQL) and for the app's backend (REST), for this
// app's tests and start command. It is not the real server: it serves the data in stubs/shop.json
// (placeholder images in stubs/images/) on localhost, against the schema storefront.graphqls beside it.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import graphql.GraphQL;
import graphql.schema.DataFetcher;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StandInServer {
    static final String TOKEN_HEADER = "X-Shopify-Storefront-Access-Token";
    static final List<String> BACKEND_PREFIXES =
            List.of("/index.php/shopifymobile/shopifyapi/", "/shopifymobile/shopifyapi/");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static HttpServer server;

    // ---- The data file's shape (stubs/shop.json) ----
    /** Anything that has a gid://shopify/<type>/<id>. */
    interface Entity { long id(); String type(); }
    record Data(Shop shop, List<Collection> collections, List<Product> products, List<Customer> customers) {}
    record Shop(String id, String accessToken, String name, String moneyFormat,
                Policy privacyPolicy, Policy refundPolicy, Policy termsOfService) {}
    record Policy(String title, String body, String url) {}
    record Collection(long id, String title, List<String> products) implements Entity {
        public String type() { return "Collection"; }
    }
    record Product(long id, String handle, String title, String descriptionHtml, List<String> tags,
                   List<String> images, List<Option> options, List<Variant> variants) implements Entity {
        public String type() { return "Product"; }
    }
    record Option(String name, List<String> values) {}
    /** options: one value per product option, in the product's option order. */
    record Variant(long id, List<String> options, String price, String compareAtPrice, String image, int stock)
            implements Entity {
        public String type() { return "ProductVariant"; }
        String title() { return String.join(" / ", options); }
    }
    record Customer(long id, String email, String password, List<Order> orders) implements Entity {
        public String type() { return "Customer"; }
    }
    record Order(long id, int orderNumber, String currencyCode, String totalPrice, String processedAt,
                 String statusUrl, List<LineItem> lineItems) implements Entity {
        public String type() { return "Order"; }
    }
    record LineItem(int quantity, String title) {}

    // ---- Made at run time ----
    record Token(long customerId, Instant expiresAt) {}
    record Checkout(long id, String token) implements Entity {
        public String type() { return "Checkout"; }
    }

    private final Data data;
    private final String base; // http://localhost:<port>
    private final Path dir;
    private final Map<String, Entity> nodes = new HashMap<>();           // gid -> product, variant, collection
    private final Map<String, Product> productsByHandle = new HashMap<>();
    private final Map<Long, Product> productOfVariant = new HashMap<>();
    private final Map<String, Customer> customersById = new HashMap<>(); // numeric id as text
    private final Map<String, String> pages = new ConcurrentHashMap<>(); // path -> HTML
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private final AtomicLong checkoutIds = new AtomicLong(9000);
    private final GraphQL graphQL;

    private StandInServer(Path dir, String base) throws IOException {
        this.dir = dir;
        this.base = base;
        this.data = GSON.fromJson(Files.readString(dir.resolve("shop.json")), Data.class);
        for (Product p : data.products()) {
            nodes.put(gid(p), p);
            if (productsByHandle.put(p.handle(), p) != null) throw new IllegalStateException("Handle twice: " + p.handle());
            for (Variant v : p.variants()) {
                nodes.put(gid(v), v);
                productOfVariant.put(v.id(), p);
                boolean fits = v.options().size() == p.options().size();
                for (int i = 0; fits && i < v.options().size(); i++)
                    fits = p.options().get(i).values().contains(v.options().get(i));
                if (!fits) throw new IllegalStateException("Variant " + v.id() + " does not fit the options of " + p.handle());
            }
        }
        for (Collection c : data.collections()) {
            nodes.put(gid(c), c);
            for (String h : c.products())
                if (!productsByHandle.containsKey(h)) throw new IllegalStateException("No product " + h + " for " + c.title());
        }
        for (Policy p : List.of(data.shop().privacyPolicy(), data.shop().refundPolicy(), data.shop().termsOfService()))
            pages.put(p.url(), html(p.title(), p.body()));
        for (Customer c : data.customers()) {
            customersById.put(String.valueOf(c.id()), c);
            for (Order o : c.orders())
                pages.put(o.statusUrl(), html("Order #" + o.orderNumber(), "<h1>Order #" + o.orderNumber() + "</h1>"
                        + "<p>Total: " + o.currencyCode() + " " + o.totalPrice() + ". Status: confirmed.</p>"));
        }
        this.graphQL = GraphQL.newGraphQL(new SchemaGenerator().makeExecutableSchema(
                new SchemaParser().parse(schemaText()), wiring())).build();
    }

    /** Starts the server on localhost:port once; returns quietly if the port is already bound. */
    public static synchronized void start(int port) {
        if (server != null) return;
        Path dir = Path.of(System.getProperty("standin.dir", "stubs"));
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            StandInServer s = new StandInServer(dir, "http://localhost:" + http.getAddress().getPort());
            http.createContext("/", s::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-http");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread takes its daemon flag from the thread that starts it.
            Thread starter = new Thread(http::start, "stand-in-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = http;
        } catch (BindException e) {
            // Bound already, e.g. by a copy of this class from another classloader in this JVM.
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = Integer.parseInt(args[0]);
        start(port);
        if (server == null) {
            System.err.println("Port " + port + " is already in use");
            System.exit(1);
        }
        System.out.println("Stand-in server on http://localhost:" + port + " (data: "
                + Path.of(System.getProperty("standin.dir", "stubs")).toAbsolutePath() + ")");
        new CountDownLatch(1).await();
    }

    // ---- GraphQL ----

    private String schemaText() throws IOException {
        Path file = dir.resolve("server/standin/storefront.graphqls");
        if (Files.exists(file)) return Files.readString(file);
        try (InputStream in = StandInServer.class.getResourceAsStream("storefront.graphqls")) {
            if (in == null) throw new FileNotFoundException(file.toString());
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    /** A fetcher that applies f to the parent object. */
    @SuppressWarnings("unchecked")
    private static <T> DataFetcher<Object> on(Function<T, Object> f) {
        return env -> f.apply((T) env.getSource());
    }

    /** A fetcher for a connection: the parent's list, cut to the "first" argument when given. */
    @SuppressWarnings("unchecked")
    private static <T> DataFetcher<Object> edges(Function<T, List<?>> f) {
        return env -> {
            Stream<?> items = f.apply((T) env.getSource()).stream();
            Integer first = env.getArgument("first");
            if (first != null) items = items.limit(Math.max(0, first));
            return Map.of("edges", items.map(n -> Map.of("node", n)).toList());
        };
    }

    private RuntimeWiring wiring() {
        DataFetcher<Object> id = on((Entity e) -> encode(e));
        DataFetcher<Object> available = on((Variant v) -> v.stock() > 0);
        return RuntimeWiring.newRuntimeWiring()
                .type("QueryRoot", t -> t
                        .dataFetcher("shop", env -> data.shop())
                        .dataFetcher("customer", env -> customerFor(env.getArgument("customerAccessToken")))
                        .dataFetcher("node", env -> nodes.get(decode(env.getArgument("id"))))
                        .dataFetcher("nodes", env -> env.<List<String>>getArgument("ids").stream()
                                .map(i -> nodes.get(decode(i))).toList()))
                .type("Node", t -> t.typeResolver(env -> env.getSchema().getObjectType(((Entity) env.getObject()).type())))
                .type("Shop", t -> t.dataFetcher("productByHandle", env -> productsByHandle.get(env.<String>getArgument("handle"))))
                .type("ShopPolicy", t -> t.dataFetcher("url", on((Policy p) -> base + p.url())))
                .type("Collection", t -> t.dataFetcher("id", id)
                        .dataFetcher("products", edges((Collection c) -> c.products().stream().map(productsByHandle::get).toList())))
                .type("Product", t -> t.dataFetcher("id", id)
                        .dataFetcher("description", on((Product p) -> plainText(p.descriptionHtml())))
                        .dataFetcher("images", edges((Product p) -> p.images().stream().map(this::image).toList()))
                        .dataFetcher("variants", edges(Product::variants)))
                .type("ProductVariant", t -> t.dataFetcher("id", id)
                        .dataFetcher("title", on(Variant::title))
                        .dataFetcher("image", on((Variant v) -> image(v.image())))
                        .dataFetcher("available", available)
                        .dataFetcher("availableForSale", available)
                        .dataFetcher("product", on((Variant v) -> productOfVariant.get(v.id()))))
                .type("Customer", t -> t.dataFetcher("id", id).dataFetcher("orders", edges(Customer::orders)))
                .type("Order", t -> t.dataFetcher("id", id).dataFetcher("lineItems", edges(Order::lineItems)))
                .type("Checkout", t -> t.dataFetcher("id", id)
                        .dataFetcher("webUrl", on((Checkout c) -> base + "/checkouts/" + c.token())))
                .type("Mutation", t -> t
                        .dataFetcher("customerAccessTokenCreate", this::createToken)
                        .dataFetcher("checkoutCreate", this::createCheckout))
                .build();
    }

    private Customer customerFor(String token) {
        Token t = token == null ? null : tokens.get(token);
        if (t == null || t.expiresAt().isBefore(Instant.now())) return null;
        return customersById.get(String.valueOf(t.customerId()));
    }

    private Object createToken(DataFetchingEnvironment env) {
        Map<String, Object> in = env.getArgument("input");
        Customer customer = data.customers().stream()
                .filter(c -> c.email().equalsIgnoreCase((String) in.get("email")) && c.password().equals(in.get("password")))
                .findFirst().orElse(null);
        if (customer == null)
            return payload("customerAccessToken", null, List.of(userError("Unidentified customer", "input")));
        String token = randomHex();
        Instant expires = Instant.now().plus(30, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS);
        tokens.put(token, new Token(customer.id(), expires));
        return payload("customerAccessToken", Map.of("accessToken", token, "expiresAt", expires.toString()), List.of());
    }

    @SuppressWarnings("unchecked")
    private Object createCheckout(DataFetchingEnvironment env) {
        Map<String, Object> in = env.getArgument("input");
        List<Map<String, Object>> lines = (List<Map<String, Object>>) in.get("lineItems");
        List<Object> errors = new ArrayList<>();
        for (int i = 0; lines != null && i < lines.size(); i++) {
            int quantity = (Integer) lines.get(i).get("quantity");
            String at = String.valueOf(i);
            if (!(nodes.get(decode((String) lines.get(i).get("variantId"))) instanceof Variant v)) {
                errors.add(userError("Variant does not exist", "input", "lineItems", at, "variantId"));
            } else if (quantity < 1) {
                errors.add(userError("Quantity must be at least 1", "input", "lineItems", at, "quantity"));
            } else if (quantity > v.stock()) {
                Product p = productOfVariant.get(v.id());
                String name = v.title().equals("Default Title") ? p.title() : p.title() + " - " + v.title();
                errors.add(userError("Only " + v.stock() + " items of " + name + " are left in stock.",
                        "input", "lineItems", at, "quantity"));
            }
        }
        if (!errors.isEmpty()) return payload("checkout", null, errors);
        Checkout checkout = new Checkout(checkoutIds.incrementAndGet(), randomHex());
        pages.put("/checkouts/" + checkout.token(), html("Checkout", "<h1>Checkout " + checkout.id() + "</h1>"));
        return payload("checkout", checkout, List.of());
    }

    private static Map<String, Object> payload(String key, Object value, List<?> userErrors) {
        Map<String, Object> m = new HashMap<>();
        m.put(key, value);
        m.put("userErrors", userErrors);
        return m;
    }

    private static Map<String, Object> userError(String message, String... field) {
        return Map.of("field", List.of(field), "message", message);
    }

    private Map<String, String> image(String path) {
        return path == null ? null : Map.of("src", base + path);
    }

    // ---- IDs: base64 of gid://shopify/<Type>/<n> ----

    static String gid(Entity e) {
        return "gid://shopify/" + e.type() + "/" + e.id();
    }

    static String encode(Entity e) {
        return Base64.getEncoder().encodeToString(gid(e).getBytes(UTF_8));
    }

    /** The gid in a base64 id, or null if it is not base64. */
    static String decode(String id) {
        if (id == null) return null;
        try {
            return new String(Base64.getDecoder().decode(id.replaceAll("\\s", "")), UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            try {
                route(ex);
            } catch (RuntimeException e) {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
            }
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String call = BACKEND_PREFIXES.stream().filter(path::startsWith)
                .map(p -> path.substring(p.length())).findFirst().orElse(null);
        String imageName = path.startsWith("/images/") ? path.substring("/images/".length()) : "";
        Path image = dir.resolve("images").resolve(imageName.matches("\\w[\\w.-]*") ? imageName : "-");
        if (path.equals("/api/graphql")) {
            graphql(ex);
        } else if (call != null) {
            backend(ex, call, query(ex.getRequestURI()));
        } else if (!imageName.isEmpty() && Files.isRegularFile(image)) {
            send(ex, 200, "image/png", Files.readAllBytes(image));
        } else if (pages.containsKey(path)) {
            send(ex, 200, "text/html; charset=utf-8", pages.get(path).getBytes(UTF_8));
        } else {
            send(ex, 404, "text/plain; charset=utf-8", ("Not found: " + path).getBytes(UTF_8));
        }
    }

    private void graphql(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) {
            json(ex, 405, errors("Use POST"));
        } else if (!data.shop().accessToken().equals(ex.getRequestHeaders().getFirst(TOKEN_HEADER))) {
            json(ex, 401, errors("Missing or wrong " + TOKEN_HEADER + " header"));
        } else {
            String query;
            try {
                query = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), UTF_8))
                        .getAsJsonObject().get("query").getAsString();
            } catch (RuntimeException e) {
                json(ex, 400, errors("The body must be JSON with a \"query\" string"));
                return;
            }
            json(ex, 200, graphQL.execute(query).toSpecification());
        }
    }

    /** The app's backend. getstatus (the paid app's licence check) always answers "expired". */
    private void backend(HttpExchange ex, String call, Map<String, String> q) throws IOException {
        boolean shopKnown = data.shop().id().equals(q.get("mid"));
        Customer customer = shopKnown ? customersById.get(q.getOrDefault("cid", "")) : null;
        Object answer = switch (call) {
            case "getstatus" -> Map.of("status", "expired");
            case "getcategorymenus" -> !shopKnown ? failure("Unknown shop (mid)")
                    : Map.of("data", data.collections().stream()
                            .map(c -> Map.of("title", c.title(), "id", encode(c))).toList());
            case "getordersbycustomer" -> !shopKnown ? failure("Unknown shop (mid)")
                    : customer == null ? failure("Unknown customer (cid)")
                    : Map.of("data", customer.orders().stream().map(o -> Map.of(
                            "id", String.valueOf(o.id()), "order_status_url", base + o.statusUrl())).toList());
            default -> null;
        };
        if (answer == null) send(ex, 404, "text/plain; charset=utf-8", ("No such call: " + call).getBytes(UTF_8));
        else json(ex, 200, answer);
    }

    private static Map<String, Object> failure(String message) {
        return Map.of("success", false, "message", message);
    }

    private static Map<String, Object> errors(String message) {
        return Map.of("errors", List.of(Map.of("message", message)));
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> q = new HashMap<>();
        if (uri.getRawQuery() == null) return q;
        for (String pair : uri.getRawQuery().split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            q.putIfAbsent(URLDecoder.decode(key, UTF_8), URLDecoder.decode(value, UTF_8));
        }
        return q;
    }

    private static void json(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json", GSON.toJson(body).getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    // ---- Text ----

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
    }

    /** The text of simple HTML: tags dropped, the common entities decoded, spaces collapsed. */
    static String plainText(String html) {
        return html.replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&").replaceAll("\\s+", " ").trim();
    }

    private static String randomHex() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }
}
