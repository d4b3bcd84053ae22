// Stand-in for the shop's Storefront API (GraphQL) and for the app's backend (REST), for this
// app's tests and start command. It is not the real server: it serves the data in stubs/shop.json
// (placeholder images in stubs/images/) on localhost, against the schema storefront.graphqls beside it.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import graphql.GraphQL;
import graphql.schema.DataFetcher;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in on localhost for a shop's GraphQL Storefront API and for the app's REST backend,
 * serving data read once from stubs/shop.json. The constructor loads that data and builds lookup
 * maps by gid, handle, variant and page path. The graphql-java wiring answers queries from those
 * maps, while the token mutation fills a concurrent token map that the customer query reads. A
 * single handler routes each request to GraphQL, the backend calls, images, HTML pages or a 404.
 * start binds the port at most once per loaded class.
 */
public final class StandInServer {
    static final String TOKEN_HEADER = "X-Shopify-Storefront-Access-Token";
    private static final Path DIR = Path.of("stubs");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static HttpServer server;

    // ---- The data file's shape (stubs/shop.json); graphql-java reads fields by name, methods too ----
    /** Anything that has a gid://shopify/<type>/<id>; the type is the record's name. */
    interface Entity { long id(); }
    record Data(Shop shop, List<Collection> collections, List<Product> products, List<Customer> customers) {}
    record Shop(String id, String accessToken, String name, String moneyFormat,
                Policy privacyPolicy, Policy refundPolicy, Policy termsOfService) {}
    record Policy(String title, String body, String url) {}
    record Collection(long id, String title, List<String> products) implements Entity {}
    record Product(long id, String handle, String title, String descriptionHtml, List<String> tags,
                   List<String> images, List<Option> options, List<ProductVariant> variants) implements Entity {
        public String description() { return descriptionHtml.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim(); }
    }
    record Option(String name, List<String> values) {}
    /** options: one value per product option, in the product's option order. */
    record ProductVariant(long id, List<String> options, String price, String compareAtPrice, String image, int stock)
            implements Entity {
        public String title() { return String.join(" / ", options); }
        public boolean available() { return stock > 0; }
        public boolean availableForSale() { return stock > 0; }
    }
    record Customer(long id, String email, String password, List<Order> orders) implements Entity {}
    record Order(long id, int orderNumber, String currencyCode, String totalPrice, String processedAt,
                 String statusUrl, List<LineItem> lineItems) implements Entity {}
    record LineItem(int quantity, String title) {}
    /** A customer access token, made at run time. */
    record Token(Customer customer, Instant expiresAt) {}

    private final Data data;
    private final String base; // http://localhost:<port>
    private final Map<String, Entity> nodes = new HashMap<>(); // gid -> product, variant, collection
    private final Map<String, Product> productsByHandle = new HashMap<>();
    private final Map<Long, Product> productOfVariant = new HashMap<>();
    private final Map<String, String> pages = new HashMap<>(); // path -> HTML of a policy or order status
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private final GraphQL graphQL;

    private StandInServer(String base) throws IOException {
        this.base = base;
        data = GSON.fromJson(Files.readString(DIR.resolve("shop.json")), Data.class);
        for (Product p : data.products()) {
            nodes.put(gid(p), p);
            productsByHandle.put(p.handle(), p);
            for (ProductVariant v : p.variants()) {
                nodes.put(gid(v), v);
                productOfVariant.put(v.id(), p);
            }
        }
        data.collections().forEach(c -> nodes.put(gid(c), c));
        Shop shop = data.shop();
        for (Policy p : List.of(shop.privacyPolicy(), shop.refundPolicy(), shop.termsOfService()))
            pages.put(p.url(), p.body());
        for (Customer c : data.customers())
            for (Order o : c.orders())
                pages.put(o.statusUrl(), "<h1>Order #" + o.orderNumber() + "</h1><p>Status: confirmed.</p>");
        String schema = Files.readString(DIR.resolve("server/standin/storefront.graphqls"));
        graphQL = GraphQL.newGraphQL(new SchemaGenerator().makeExecutableSchema(new SchemaParser().parse(schema), wiring()))
                .build();
    }

    /** Starts the server on localhost:port once; returns quietly if the port is already bound. */
    public static synchronized void start(int port) {
        if (server != null) return;
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            http.createContext("/", new StandInServer("http://localhost:" + port)::handle);
            // The dispatcher thread, which also runs the handler, takes its daemon flag from its starter.
            Thread starter = new Thread(http::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = http;
        } catch (BindException e) {
            // Bound already, e.g. by a copy of this class from another classloader in this JVM.
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start(Integer.parseInt(args[0]));
        if (server == null) {
            System.err.println("Port " + args[0] + " is already in use");
            System.exit(1);
        }
        System.out.println("Stand-in server on http://localhost:" + args[0]);
        Thread.currentThread().join(); // serves until killed
    }

    // ---- GraphQL ----

    /** A fetcher for a connection: the parent's list, cut to the "first" argument when given. */
    private static <T> DataFetcher<Object> edges(Function<T, List<?>> f) {
        return env -> {
            List<?> items = f.apply(env.getSource());
            // A connection queried without "first" returns every item here, and a negative "first"
            // yields no edges. Shopify's Storefront API instead rejects a connection queried
            // without "first" or "last".
            int first = env.getArgumentOrDefault("first", items.size());
            return Map.of("edges", items.stream().limit(Math.max(0, first)).map(n -> Map.of("node", n)).toList());
        };
    }

    private RuntimeWiring wiring() {
        DataFetcher<Object> id = env -> encode(gid(env.getSource()));
        return RuntimeWiring.newRuntimeWiring()
                .type("QueryRoot", t -> t
                        .dataFetcher("shop", env -> data.shop())
                        .dataFetcher("customer", env -> customerFor(env.getArgument("customerAccessToken")))
                        .dataFetcher("node", env -> nodes.get(decode(env.getArgument("id"))))
                        .dataFetcher("nodes", env -> env.<List<String>>getArgument("ids").stream()
                                .map(i -> nodes.get(decode(i))).toList()))
                .type("Node", t -> t.typeResolver(env ->
                        env.getSchema().getObjectType(env.getObject().getClass().getSimpleName())))
                .type("Shop", t -> t.dataFetcher("productByHandle", env -> productsByHandle.get(env.getArgument("handle"))))
                .type("ShopPolicy", t -> t.dataFetcher("url", env -> base + env.<Policy>getSource().url()))
                .type("Collection", t -> t.dataFetcher("id", id)
                        .dataFetcher("products", edges((Collection c) -> c.products().stream().map(productsByHandle::get).toList())))
                .type("Product", t -> t.dataFetcher("id", id)
                        .dataFetcher("images", edges((Product p) -> p.images().stream().map(this::image).toList()))
                        .dataFetcher("variants", edges(Product::variants)))
                .type("ProductVariant", t -> t.dataFetcher("id", id)
                        .dataFetcher("image", env -> image(env.<ProductVariant>getSource().image()))
                        .dataFetcher("product", env -> productOfVariant.get(env.<ProductVariant>getSource().id())))
                .type("Customer", t -> t.dataFetcher("id", id).dataFetcher("orders", edges(Customer::orders)))
                .type("Order", t -> t.dataFetcher("id", id).dataFetcher("lineItems", edges(Order::lineItems)))
                .type("Mutation", t -> t
                        .dataFetcher("customerAccessTokenCreate", this::createToken)
                        .dataFetcher("checkoutCreate", this::createCheckout))
                .build();
    }

    private Customer customerFor(String token) {
        Token t = tokens.get(token);
        return t == null || t.expiresAt().isBefore(Instant.now()) ? null : t.customer();
    }

    private Object createToken(DataFetchingEnvironment env) {
        Map<String, Object> in = env.getArgument("input");
        for (Customer c : data.customers())
            if (c.email().equalsIgnoreCase((String) in.get("email")) && c.password().equals(in.get("password"))) {
                String token = UUID.randomUUID().toString();
                Instant expires = Instant.now().plus(30, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS);
                tokens.put(token, new Token(c, expires));
                return Map.of("customerAccessToken", Map.of("accessToken", token, "expiresAt", expires.toString()),
                        "userErrors", List.of());
            }
        return Map.of("userErrors", List.of(userError("Unidentified customer", "input")));
    }

    @SuppressWarnings("unchecked")
    private Object createCheckout(DataFetchingEnvironment env) {
        Map<String, Object> in = env.getArgument("input");
        List<Map<String, Object>> lines = (List<Map<String, Object>>) in.get("lineItems");
        List<Object> errors = new ArrayList<>();
        for (int i = 0; lines != null && i < lines.size(); i++) {
            int quantity = (Integer) lines.get(i).get("quantity");
            Entity node = nodes.get(decode((String) lines.get(i).get("variantId")));
            String error = !(node instanceof ProductVariant v) ? "Variant does not exist"
                    : quantity < 1 ? "Quantity must be at least 1"
                    : quantity <= v.stock() ? null
                    : "Only " + v.stock() + " items of " + productOfVariant.get(v.id()).title()
                            + (v.title().equals("Default Title") ? "" : " - " + v.title()) + " are left in stock.";
            if (error != null)
                errors.add(userError(error, "input", "lineItems", String.valueOf(i),
                        node instanceof ProductVariant ? "quantity" : "variantId"));
        }
        if (!errors.isEmpty()) return Map.of("userErrors", errors);
        String token = UUID.randomUUID().toString();
        return Map.of("checkout", Map.of("id", encode("gid://shopify/Checkout/" + token), "webUrl", base + "/checkouts/" + token),
                "userErrors", List.of());
    }

    private static Map<String, Object> userError(String message, String... field) {
        return Map.of("field", List.of(field), "message", message);
    }

    private Map<String, String> image(String path) {
        return path == null ? null : Map.of("src", base + path);
    }

    // ---- IDs: base64 of gid://shopify/<Type>/<n> ----

    static String gid(Entity e) {
        return "gid://shopify/" + e.getClass().getSimpleName() + "/" + e.id();
    }

    static String encode(String gid) {
        return Base64.getEncoder().encodeToString(gid.getBytes(UTF_8));
    }

    /** The gid in a base64 id (whitespace ignored), or null if it is not base64. */
    static String decode(String id) {
        try {
            return new String(Base64.getDecoder().decode(id.replaceAll("\\s", "")), UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1);
            Path image = DIR.resolve("images").resolve(name);
            Object answer = path.matches("(/index\\.php)?/shopifymobile/shopifyapi/\\w+")
                    ? backend(name, "&" + ex.getRequestURI().getQuery() + "&") : null;
            if (path.equals("/api/graphql") && ex.getRequestMethod().equals("POST")) {
                if (data.shop().accessToken().equals(ex.getRequestHeaders().getFirst(TOKEN_HEADER))) {
                    // Only the "query" member of the request body is read, so any "variables" or
                    // "operationName" sent with it are ignored. A standard GraphQL HTTP endpoint
                    // applies both.
                    String query = GSON.fromJson(new String(ex.getRequestBody().readAllBytes(), UTF_8), JsonObject.class)
                            .get("query").getAsString();
                    json(ex, 200, graphQL.execute(query).toSpecification());
                } else {
                    json(ex, 401, Map.of("errors", List.of(Map.of("message", "Missing or wrong " + TOKEN_HEADER + " header"))));
                }
            } else if (answer != null) {
                json(ex, 200, answer);
            } else if (path.startsWith("/images/") && Files.isRegularFile(image)) {
                send(ex, 200, "image/png", Files.readAllBytes(image));
            } else if (pages.containsKey(path)) {
                send(ex, 200, "text/html; charset=utf-8", pages.get(path).getBytes(UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", ("Not found: " + path).getBytes(UTF_8));
            }
        }
    }

    /** The answer to a call to the app's backend, or null for an unknown call. query: "&mid=1&cid=2&". */
    private Object backend(String call, String query) {
        boolean shopKnown = query.contains("&mid=" + data.shop().id() + "&");
        Customer customer = data.customers().stream()
                .filter(c -> shopKnown && query.contains("&cid=" + c.id() + "&")).findFirst().orElse(null);
        return switch (call) {
            case "getstatus" -> Map.of("status", "expired"); // the paid app's licence check: always refused
            case "getcategorymenus" -> !shopKnown ? failure("Unknown shop (mid)")
                    : Map.of("data", data.collections().stream()
                            .map(c -> Map.of("title", c.title(), "id", encode(gid(c)))).toList());
            case "getordersbycustomer" -> customer == null ? failure("Unknown shop (mid) or customer (cid)")
                    : Map.of("data", customer.orders().stream().map(o -> Map.of(
                            "id", String.valueOf(o.id()), "order_status_url", base + o.statusUrl())).toList());
            default -> null;
        };
    }

    private static Map<String, Object> failure(String message) {
        return Map.of("success", false, "message", message);
    }

    private static void json(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json", GSON.toJson(body).getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
