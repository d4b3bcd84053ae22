// Stand-in for the shop's Storefront client library, written for this app: it covers only the
// types, fields and calls the app uses (see stubs/server/standin/storefront.graphqls).
package com.shopify.buy3;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.shopify.graphql.support.Arguments;
import com.shopify.graphql.support.ID;
import com.shopify.graphql.support.Query;

import org.joda.time.DateTime;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import static java.util.stream.Collectors.joining;

/** Query builders writing GraphQL text, their definition interfaces, and response classes
 *  reading a gson JsonObject lazily (a getter for a field not selected returns null). */
public final class Storefront {
    private Storefront() { }

    /** Builds the query text {@code {...}}. */
    public static QueryRootQuery query(QueryRootQueryDefinition definition) { return build("{", QueryRootQuery::new, definition::define); }

    /** Builds the mutation text {@code mutation{...}}. */
    public static MutationQuery mutation(MutationQueryDefinition definition) { return build("mutation{", MutationQuery::new, definition::define); }

    private static <Q> Q build(String start, Function<StringBuilder, Q> make, Consumer<Q> define) {
        StringBuilder text = new StringBuilder(start);
        Q query = make.apply(text);
        define.accept(query);
        text.append('}');
        return query;
    }

    /** GraphQL literal for {@code value} as a string, or {@code null}. */
    static String quote(Object value) {
        if (value == null) {
            return "null";
        }
        StringBuilder text = new StringBuilder();
        Query.appendQuotedString(text, value.toString());
        return text.toString();
    }

    /** Base of every query builder: plain fields, and sub-selections with or without arguments. */
    abstract static class Selection<T extends Selection<T>> extends Query<T> {
        Selection(StringBuilder text) { super(text); }

        T field(String name) {
            startField(name);
            return self();
        }

        /** Writes {@code name{...}}; {@code define} fills the braces through a {@code make} builder. */
        <Q> T sub(String name, Function<StringBuilder, Q> make, Consumer<Q> define) {
            startField(name);
            return body(make, define);
        }

        /** Writes {@code name(argument:literal){...}}. */
        <Q> T sub(String name, String argument, String literal, Function<StringBuilder, Q> make, Consumer<Q> define) {
            startField(name);
            _queryBuilder.append('(').append(argument).append(':').append(literal).append(')');
            return body(make, define);
        }

        /** Writes {@code name(first:n){...}}, without parentheses when no argument is set. */
        <Q> T sub(String name, ConnectionArgumentsDefinition arguments, Function<StringBuilder, Q> make, Consumer<Q> define) {
            startField(name);
            ConnectionArguments args = new ConnectionArguments(_queryBuilder);
            arguments.define(args);
            Arguments.end(args);
            return body(make, define);
        }

        private <Q> T body(Function<StringBuilder, Q> make, Consumer<Q> define) {
            _queryBuilder.append('{');
            define.accept(make.apply(_queryBuilder));
            _queryBuilder.append('}');
            return self();
        }

        @SuppressWarnings("unchecked")
        private T self() { return (T) this; }

        /** The whole query text (the builder is shared with every nested selection). */
        @Override
        public String toString() { return _queryBuilder.toString(); }
    }

    /** Arguments of every connection field ({@code images}, {@code variants}, {@code orders}, ...). */
    public interface ConnectionArgumentsDefinition { void define(ConnectionArguments args); }
    public static final class ConnectionArguments extends Arguments {
        private final StringBuilder text;
        ConnectionArguments(StringBuilder text) {
            super(text, true);
            this.text = text;
        }

        public ConnectionArguments first(Integer value) {
            if (value != null) {
                startArgument("first");
                text.append(value);
            }
            return this;
        }
    }

    /** Base of every response class: typed reads of the fields of one JSON object. */
    abstract static class Fields {
        private final JsonObject json;

        /**
         * Only keeps the object; each getter parses its own field when it is called, so a value of
         * the wrong JSON type or a bad number or date throws from that getter, unlike the library,
         * whose response classes read every field in their constructor and throw a
         * SchemaViolationError there for a field they do not know.
         */
        Fields(JsonObject json) { this.json = json; }

        String str(String key) { return get(key, JsonElement::getAsString); }
        Integer integer(String key) { return get(key, JsonElement::getAsInt); }
        Boolean bool(String key) { return get(key, JsonElement::getAsBoolean); }
        BigDecimal decimal(String key) { return get(key, e -> new BigDecimal(e.getAsString())); }
        DateTime date(String key) { return get(key, e -> new DateTime(e.getAsString())); }
        ID id(String key) { return get(key, e -> new ID(e.getAsString())); }
        <R> R one(String key, Function<JsonObject, R> make) { return get(key, e -> make.apply(e.getAsJsonObject())); }
        <R> List<R> list(String key, Function<JsonObject, R> make) { return each(key, e -> make.apply(e.getAsJsonObject())); }
        List<String> strings(String key) { return each(key, JsonElement::getAsString); }

        /** Null when the field is missing or JSON null. */
        private <R> R get(String key, Function<JsonElement, R> read) {
            JsonElement value = json.get(key);
            return value == null || value.isJsonNull() ? null : read.apply(value);
        }

        /** Null entries of the JSON array stay null. */
        private <R> List<R> each(String key, Function<JsonElement, R> read) {
            return get(key, array -> {
                List<R> items = new ArrayList<>();
                array.getAsJsonArray().forEach(item -> items.add(item.isJsonNull() ? null : read.apply(item)));
                return items;
            });
        }
    }

    public interface QueryRootQueryDefinition { void define(QueryRootQuery q); }
    public static final class QueryRootQuery extends Selection<QueryRootQuery> {
        QueryRootQuery(StringBuilder text) { super(text); }
        public QueryRootQuery customer(String customerAccessToken, CustomerQueryDefinition d) {
            return sub("customer", "customerAccessToken", quote(customerAccessToken), CustomerQuery::new, d::define);
        }
        public QueryRootQuery shop(ShopQueryDefinition d) { return sub("shop", ShopQuery::new, d::define); }
        public QueryRootQuery node(ID id, NodeQueryDefinition d) { return sub("node", "id", quote(id), NodeQuery::new, d::define); }
        public QueryRootQuery nodes(List<ID> ids, NodeQueryDefinition d) {
            return sub("nodes", "ids", ids.stream().map(Storefront::quote).collect(joining(",", "[", "]")), NodeQuery::new, d::define);
        }
    }
    public static final class QueryRoot extends Fields {
        QueryRoot(JsonObject json) { super(json); }
        public Customer getCustomer() { return one("customer", Customer::new); }
        public Shop getShop() { return one("shop", Shop::new); }
        /** A Product, ProductVariant, Collection, Order or Customer by {@code __typename}; else null. */
        public Node getNode() { return one("node", Storefront::node); }
        public List<Node> getNodes() { return list("nodes", Storefront::node); }
    }
    public interface MutationQueryDefinition { void define(MutationQuery q); }
    public static final class MutationQuery extends Selection<MutationQuery> {
        MutationQuery(StringBuilder text) { super(text); }
        public MutationQuery customerAccessTokenCreate(CustomerAccessTokenCreateInput input, CustomerAccessTokenCreatePayloadQueryDefinition d) {
            return sub("customerAccessTokenCreate", "input", input.literal, CustomerAccessTokenCreatePayloadQuery::new, d::define);
        }
        public MutationQuery checkoutCreate(CheckoutCreateInput input, CheckoutCreatePayloadQueryDefinition d) {
            return sub("checkoutCreate", "input", input.literal, CheckoutCreatePayloadQuery::new, d::define);
        }
    }
    public static final class Mutation extends Fields {
        Mutation(JsonObject json) { super(json); }
        public CustomerAccessTokenCreatePayload getCustomerAccessTokenCreate() {
            return one("customerAccessTokenCreate", CustomerAccessTokenCreatePayload::new);
        }
        public CheckoutCreatePayload getCheckoutCreate() { return one("checkoutCreate", CheckoutCreatePayload::new); }
    }

    /** Objects with a global ID. */
    public interface Node { ID getId(); }
    public interface NodeQueryDefinition { void define(NodeQuery q); }

    /** Selection on the Node interface; always asks for {@code __typename}. */
    public static final class NodeQuery extends Selection<NodeQuery> {
        NodeQuery(StringBuilder text) { super(text); startField("__typename"); }
        public NodeQuery onProduct(ProductQueryDefinition d) { return on("Product", ProductQuery::new, d::define); }
        public NodeQuery onProductVariant(ProductVariantQueryDefinition d) { return on("ProductVariant", ProductVariantQuery::new, d::define); }
        public NodeQuery onCollection(CollectionQueryDefinition d) { return on("Collection", CollectionQuery::new, d::define); }
        /** startInlineFragment itself writes the opening brace after the type name. */
        private <Q> NodeQuery on(String type, Function<StringBuilder, Q> make, Consumer<Q> define) {
            startInlineFragment(type);
            define.accept(make.apply(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    /** The response class named by {@code __typename}, or null for other types. */
    static Node node(JsonObject json) {
        // A __typename that is missing, JSON null or not one of these five gives null here, unlike
        // the library, which wraps any other type in an UnknownNode; so getNode and getNodes can
        // yield null for an object the server did send, and a caller must check for null before
        // calling getId.
        JsonElement type = json.get("__typename");
        switch (type == null || type.isJsonNull() ? "" : type.getAsString()) {
            case "Product": return new Product(json);
            case "ProductVariant": return new ProductVariant(json);
            case "Collection": return new Collection(json);
            case "Order": return new Order(json);
            case "Customer": return new Customer(json);
            default: return null;
        }
    }

    public interface CustomerQueryDefinition { void define(CustomerQuery q); }
    public static final class CustomerQuery extends Selection<CustomerQuery> {
        CustomerQuery(StringBuilder text) { super(text); startField("id"); }
        /** The id is always selected; kept for callers that ask for it. */
        public CustomerQuery id() { return this; }
        public CustomerQuery orders(ConnectionArgumentsDefinition args, OrderConnectionQueryDefinition d) {
            return sub("orders", args, OrderConnectionQuery::new, d::define);
        }
    }
    public static final class Customer extends Fields implements Node {
        Customer(JsonObject json) { super(json); }
        public ID getId() { return id("id"); }
        public OrderConnection getOrders() { return one("orders", OrderConnection::new); }
    }
    public interface OrderConnectionQueryDefinition { void define(OrderConnectionQuery q); }
    public static final class OrderConnectionQuery extends Selection<OrderConnectionQuery> {
        OrderConnectionQuery(StringBuilder text) { super(text); }
        public OrderConnectionQuery edges(OrderEdgeQueryDefinition d) { return sub("edges", OrderEdgeQuery::new, d::define); }
    }
    public static final class OrderConnection extends Fields {
        OrderConnection(JsonObject json) { super(json); }
        public List<OrderEdge> getEdges() { return list("edges", OrderEdge::new); }
    }
    public interface OrderEdgeQueryDefinition { void define(OrderEdgeQuery q); }
    public static final class OrderEdgeQuery extends Selection<OrderEdgeQuery> {
        OrderEdgeQuery(StringBuilder text) { super(text); }
        public OrderEdgeQuery node(OrderQueryDefinition d) { return sub("node", OrderQuery::new, d::define); }
    }
    public static final class OrderEdge extends Fields {
        OrderEdge(JsonObject json) { super(json); }
        public Order getNode() { return one("node", Order::new); }
    }
    public interface OrderQueryDefinition { void define(OrderQuery q); }
    public static final class OrderQuery extends Selection<OrderQuery> {
        OrderQuery(StringBuilder text) { super(text); startField("id"); }
        public OrderQuery orderNumber() { return field("orderNumber"); }
        public OrderQuery currencyCode() { return field("currencyCode"); }
        public OrderQuery totalPrice() { return field("totalPrice"); }
        public OrderQuery processedAt() { return field("processedAt"); }
        public OrderQuery lineItems(ConnectionArgumentsDefinition args, OrderLineItemConnectionQueryDefinition d) {
            return sub("lineItems", args, OrderLineItemConnectionQuery::new, d::define);
        }
    }
    public static final class Order extends Fields implements Node {
        Order(JsonObject json) { super(json); }
        public ID getId() { return id("id"); }
        public Integer getOrderNumber() { return integer("orderNumber"); }
        public String getCurrencyCode() { return str("currencyCode"); }
        public BigDecimal getTotalPrice() { return decimal("totalPrice"); }
        public DateTime getProcessedAt() { return date("processedAt"); }
        public OrderLineItemConnection getLineItems() { return one("lineItems", OrderLineItemConnection::new); }
    }
    public interface OrderLineItemConnectionQueryDefinition { void define(OrderLineItemConnectionQuery q); }
    public static final class OrderLineItemConnectionQuery extends Selection<OrderLineItemConnectionQuery> {
        OrderLineItemConnectionQuery(StringBuilder text) { super(text); }
        public OrderLineItemConnectionQuery edges(OrderLineItemEdgeQueryDefinition d) { return sub("edges", OrderLineItemEdgeQuery::new, d::define); }
    }
    public static final class OrderLineItemConnection extends Fields {
        OrderLineItemConnection(JsonObject json) { super(json); }
        public List<OrderLineItemEdge> getEdges() { return list("edges", OrderLineItemEdge::new); }
    }
    public interface OrderLineItemEdgeQueryDefinition { void define(OrderLineItemEdgeQuery q); }
    public static final class OrderLineItemEdgeQuery extends Selection<OrderLineItemEdgeQuery> {
        OrderLineItemEdgeQuery(StringBuilder text) { super(text); }
        public OrderLineItemEdgeQuery node(OrderLineItemQueryDefinition d) { return sub("node", OrderLineItemQuery::new, d::define); }
    }
    public static final class OrderLineItemEdge extends Fields {
        OrderLineItemEdge(JsonObject json) { super(json); }
        public OrderLineItem getNode() { return one("node", OrderLineItem::new); }
    }
    public interface OrderLineItemQueryDefinition { void define(OrderLineItemQuery q); }
    public static final class OrderLineItemQuery extends Selection<OrderLineItemQuery> {
        OrderLineItemQuery(StringBuilder text) { super(text); }
        public OrderLineItemQuery quantity() { return field("quantity"); }
        public OrderLineItemQuery title() { return field("title"); }
    }
    public static final class OrderLineItem extends Fields {
        OrderLineItem(JsonObject json) { super(json); }
        public Integer getQuantity() { return integer("quantity"); }
        public String getTitle() { return str("title"); }
    }

    public interface ShopQueryDefinition { void define(ShopQuery q); }
    public static final class ShopQuery extends Selection<ShopQuery> {
        ShopQuery(StringBuilder text) { super(text); }
        public ShopQuery name() { return field("name"); }
        public ShopQuery moneyFormat() { return field("moneyFormat"); }
        public ShopQuery privacyPolicy(ShopPolicyQueryDefinition d) { return sub("privacyPolicy", ShopPolicyQuery::new, d::define); }
        public ShopQuery refundPolicy(ShopPolicyQueryDefinition d) { return sub("refundPolicy", ShopPolicyQuery::new, d::define); }
        public ShopQuery termsOfService(ShopPolicyQueryDefinition d) { return sub("termsOfService", ShopPolicyQuery::new, d::define); }
        public ShopQuery productByHandle(String handle, ProductQueryDefinition d) {
            return sub("productByHandle", "handle", quote(handle), ProductQuery::new, d::define);
        }
    }
    public static final class Shop extends Fields {
        Shop(JsonObject json) { super(json); }
        public String getName() { return str("name"); }
        public String getMoneyFormat() { return str("moneyFormat"); }
        public ShopPolicy getPrivacyPolicy() { return one("privacyPolicy", ShopPolicy::new); }
        public ShopPolicy getRefundPolicy() { return one("refundPolicy", ShopPolicy::new); }
        public ShopPolicy getTermsOfService() { return one("termsOfService", ShopPolicy::new); }
        public Product getProductByHandle() { return one("productByHandle", Product::new); }
    }
    public interface ShopPolicyQueryDefinition { void define(ShopPolicyQuery q); }
    public static final class ShopPolicyQuery extends Selection<ShopPolicyQuery> {
        ShopPolicyQuery(StringBuilder text) { super(text); }
        public ShopPolicyQuery title() { return field("title"); }
        public ShopPolicyQuery body() { return field("body"); }
        public ShopPolicyQuery url() { return field("url"); }
    }
    public static final class ShopPolicy extends Fields {
        ShopPolicy(JsonObject json) { super(json); }
        public String getTitle() { return str("title"); }
        public String getBody() { return str("body"); }
        public String getUrl() { return str("url"); }
    }

    public interface CollectionQueryDefinition { void define(CollectionQuery q); }
    public static final class CollectionQuery extends Selection<CollectionQuery> {
        CollectionQuery(StringBuilder text) { super(text); startField("id"); }
        public CollectionQuery products(ConnectionArgumentsDefinition args, ProductConnectionQueryDefinition d) {
            return sub("products", args, ProductConnectionQuery::new, d::define);
        }
    }
    public static final class Collection extends Fields implements Node {
        Collection(JsonObject json) { super(json); }
        public ID getId() { return id("id"); }
        public ProductConnection getProducts() { return one("products", ProductConnection::new); }
    }
    public interface ProductConnectionQueryDefinition { void define(ProductConnectionQuery q); }
    public static final class ProductConnectionQuery extends Selection<ProductConnectionQuery> {
        ProductConnectionQuery(StringBuilder text) { super(text); }
        public ProductConnectionQuery edges(ProductEdgeQueryDefinition d) { return sub("edges", ProductEdgeQuery::new, d::define); }
    }
    public static final class ProductConnection extends Fields {
        ProductConnection(JsonObject json) { super(json); }
        public List<ProductEdge> getEdges() { return list("edges", ProductEdge::new); }
    }
    public interface ProductEdgeQueryDefinition { void define(ProductEdgeQuery q); }
    public static final class ProductEdgeQuery extends Selection<ProductEdgeQuery> {
        ProductEdgeQuery(StringBuilder text) { super(text); }
        public ProductEdgeQuery node(ProductQueryDefinition d) { return sub("node", ProductQuery::new, d::define); }
    }
    public static final class ProductEdge extends Fields {
        ProductEdge(JsonObject json) { super(json); }
        public Product getNode() { return one("node", Product::new); }
    }
    public interface ProductQueryDefinition { void define(ProductQuery q); }
    public static final class ProductQuery extends Selection<ProductQuery> {
        ProductQuery(StringBuilder text) { super(text); startField("id"); }
        public ProductQuery title() { return field("title"); }
        public ProductQuery handle() { return field("handle"); }
        public ProductQuery description() { return field("description"); }
        public ProductQuery descriptionHtml() { return field("descriptionHtml"); }
        public ProductQuery tags() { return field("tags"); }
        public ProductQuery images(ConnectionArgumentsDefinition args, ImageConnectionQueryDefinition d) {
            return sub("images", args, ImageConnectionQuery::new, d::define);
        }
        public ProductQuery variants(ConnectionArgumentsDefinition args, ProductVariantConnectionQueryDefinition d) {
            return sub("variants", args, ProductVariantConnectionQuery::new, d::define);
        }
        public ProductQuery options(ProductOptionQueryDefinition d) { return sub("options", ProductOptionQuery::new, d::define); }
    }
    public static final class Product extends Fields implements Node {
        Product(JsonObject json) { super(json); }
        public ID getId() { return id("id"); }
        public String getTitle() { return str("title"); }
        public String getHandle() { return str("handle"); }
        public String getDescription() { return str("description"); }
        public String getDescriptionHtml() { return str("descriptionHtml"); }
        public List<String> getTags() { return strings("tags"); }
        public ImageConnection getImages() { return one("images", ImageConnection::new); }
        public ProductVariantConnection getVariants() { return one("variants", ProductVariantConnection::new); }
        public List<ProductOption> getOptions() { return list("options", ProductOption::new); }
    }
    public interface ProductOptionQueryDefinition { void define(ProductOptionQuery q); }
    public static final class ProductOptionQuery extends Selection<ProductOptionQuery> {
        ProductOptionQuery(StringBuilder text) { super(text); }
        public ProductOptionQuery name() { return field("name"); }
        public ProductOptionQuery values() { return field("values"); }
    }
    public static final class ProductOption extends Fields {
        ProductOption(JsonObject json) { super(json); }
        public String getName() { return str("name"); }
        public List<String> getValues() { return strings("values"); }
    }

    public interface ImageConnectionQueryDefinition { void define(ImageConnectionQuery q); }
    public static final class ImageConnectionQuery extends Selection<ImageConnectionQuery> {
        ImageConnectionQuery(StringBuilder text) { super(text); }
        public ImageConnectionQuery edges(ImageEdgeQueryDefinition d) { return sub("edges", ImageEdgeQuery::new, d::define); }
    }
    public static final class ImageConnection extends Fields {
        ImageConnection(JsonObject json) { super(json); }
        public List<ImageEdge> getEdges() { return list("edges", ImageEdge::new); }
    }
    public interface ImageEdgeQueryDefinition { void define(ImageEdgeQuery q); }
    public static final class ImageEdgeQuery extends Selection<ImageEdgeQuery> {
        ImageEdgeQuery(StringBuilder text) { super(text); }
        public ImageEdgeQuery node(ImageQueryDefinition d) { return sub("node", ImageQuery::new, d::define); }
    }
    public static final class ImageEdge extends Fields {
        ImageEdge(JsonObject json) { super(json); }
        public Image getNode() { return one("node", Image::new); }
    }
    public interface ImageQueryDefinition { void define(ImageQuery q); }
    public static final class ImageQuery extends Selection<ImageQuery> {
        ImageQuery(StringBuilder text) { super(text); }
        public ImageQuery src() { return field("src"); }
    }
    public static final class Image extends Fields {
        Image(JsonObject json) { super(json); }
        public String getSrc() { return str("src"); }
    }

    public interface ProductVariantConnectionQueryDefinition { void define(ProductVariantConnectionQuery q); }
    public static final class ProductVariantConnectionQuery extends Selection<ProductVariantConnectionQuery> {
        ProductVariantConnectionQuery(StringBuilder text) { super(text); }
        public ProductVariantConnectionQuery edges(ProductVariantEdgeQueryDefinition d) { return sub("edges", ProductVariantEdgeQuery::new, d::define); }
    }
    public static final class ProductVariantConnection extends Fields {
        ProductVariantConnection(JsonObject json) { super(json); }
        public List<ProductVariantEdge> getEdges() { return list("edges", ProductVariantEdge::new); }
    }
    public interface ProductVariantEdgeQueryDefinition { void define(ProductVariantEdgeQuery q); }
    public static final class ProductVariantEdgeQuery extends Selection<ProductVariantEdgeQuery> {
        ProductVariantEdgeQuery(StringBuilder text) { super(text); }
        public ProductVariantEdgeQuery node(ProductVariantQueryDefinition d) { return sub("node", ProductVariantQuery::new, d::define); }
    }
    public static final class ProductVariantEdge extends Fields {
        ProductVariantEdge(JsonObject json) { super(json); }
        public ProductVariant getNode() { return one("node", ProductVariant::new); }
    }
    public interface ProductVariantQueryDefinition { void define(ProductVariantQuery q); }
    public static final class ProductVariantQuery extends Selection<ProductVariantQuery> {
        ProductVariantQuery(StringBuilder text) { super(text); startField("id"); }
        public ProductVariantQuery price() { return field("price"); }
        public ProductVariantQuery title() { return field("title"); }
        public ProductVariantQuery compareAtPrice() { return field("compareAtPrice"); }
        /** May be asked for twice in one selection; GraphQL merges the identical fields. */
        public ProductVariantQuery image(ImageQueryDefinition d) { return sub("image", ImageQuery::new, d::define); }
        public ProductVariantQuery available() { return field("available"); }
        public ProductVariantQuery availableForSale() { return field("availableForSale"); }
        public ProductVariantQuery product(ProductQueryDefinition d) { return sub("product", ProductQuery::new, d::define); }
    }
    public static final class ProductVariant extends Fields implements Node {
        ProductVariant(JsonObject json) { super(json); }
        public ID getId() { return id("id"); }
        public BigDecimal getPrice() { return decimal("price"); }
        public String getTitle() { return str("title"); }
        public BigDecimal getCompareAtPrice() { return decimal("compareAtPrice"); }
        public Image getImage() { return one("image", Image::new); }
        public Boolean getAvailable() { return bool("available"); }
        public Boolean getAvailableForSale() { return bool("availableForSale"); }
        public Product getProduct() { return one("product", Product::new); }
    }

    public interface UserErrorQueryDefinition { void define(UserErrorQuery q); }
    public static final class UserErrorQuery extends Selection<UserErrorQuery> {
        UserErrorQuery(StringBuilder text) { super(text); }
        public UserErrorQuery field() { return field("field"); }
        public UserErrorQuery message() { return field("message"); }
    }
    public static final class UserError extends Fields {
        UserError(JsonObject json) { super(json); }
        public String getMessage() { return str("message"); }
    }
    public interface CustomerAccessTokenCreatePayloadQueryDefinition { void define(CustomerAccessTokenCreatePayloadQuery q); }
    public static final class CustomerAccessTokenCreatePayloadQuery extends Selection<CustomerAccessTokenCreatePayloadQuery> {
        CustomerAccessTokenCreatePayloadQuery(StringBuilder text) { super(text); }
        public CustomerAccessTokenCreatePayloadQuery userErrors(UserErrorQueryDefinition d) { return sub("userErrors", UserErrorQuery::new, d::define); }
        public CustomerAccessTokenCreatePayloadQuery customerAccessToken(CustomerAccessTokenQueryDefinition d) {
            return sub("customerAccessToken", CustomerAccessTokenQuery::new, d::define);
        }
    }
    public static final class CustomerAccessTokenCreatePayload extends Fields {
        CustomerAccessTokenCreatePayload(JsonObject json) { super(json); }
        public List<UserError> getUserErrors() { return list("userErrors", UserError::new); }
        public CustomerAccessToken getCustomerAccessToken() { return one("customerAccessToken", CustomerAccessToken::new); }
    }
    public interface CustomerAccessTokenQueryDefinition { void define(CustomerAccessTokenQuery q); }
    public static final class CustomerAccessTokenQuery extends Selection<CustomerAccessTokenQuery> {
        CustomerAccessTokenQuery(StringBuilder text) { super(text); }
        public CustomerAccessTokenQuery accessToken() { return field("accessToken"); }
        public CustomerAccessTokenQuery expiresAt() { return field("expiresAt"); }
    }
    public static final class CustomerAccessToken extends Fields {
        CustomerAccessToken(JsonObject json) { super(json); }
        public String getAccessToken() { return str("accessToken"); }
        public DateTime getExpiresAt() { return date("expiresAt"); }
    }
    public interface CheckoutCreatePayloadQueryDefinition { void define(CheckoutCreatePayloadQuery q); }
    public static final class CheckoutCreatePayloadQuery extends Selection<CheckoutCreatePayloadQuery> {
        CheckoutCreatePayloadQuery(StringBuilder text) { super(text); }
        public CheckoutCreatePayloadQuery checkout(CheckoutQueryDefinition d) { return sub("checkout", CheckoutQuery::new, d::define); }
        public CheckoutCreatePayloadQuery userErrors(UserErrorQueryDefinition d) { return sub("userErrors", UserErrorQuery::new, d::define); }
    }
    public static final class CheckoutCreatePayload extends Fields {
        CheckoutCreatePayload(JsonObject json) { super(json); }
        public List<UserError> getUserErrors() { return list("userErrors", UserError::new); }
        public Checkout getCheckout() { return one("checkout", Checkout::new); }
    }
    public interface CheckoutQueryDefinition { void define(CheckoutQuery q); }
    public static final class CheckoutQuery extends Selection<CheckoutQuery> {
        CheckoutQuery(StringBuilder text) { super(text); }
        public CheckoutQuery webUrl() { return field("webUrl"); }
    }
    public static final class Checkout extends Fields {
        Checkout(JsonObject json) { super(json); }
        public String getWebUrl() { return str("webUrl"); }
    }

    /** Input objects keep their GraphQL literal, which the mutation writes as its input argument. */
    public static final class CustomerAccessTokenCreateInput {
        private final String literal;

        public CustomerAccessTokenCreateInput(String email, String password) {
            literal = "{email:" + quote(email) + ",password:" + quote(password) + "}";
        }
    }

    public static final class CheckoutCreateInput {
        private String literal = "{}";

        /** The items are written out here, so later changes to the list are not seen. */
        public CheckoutCreateInput setLineItems(List<CheckoutLineItemInput> lineItems) {
            literal = lineItems == null ? "{}" : lineItems.stream().map(item -> item.literal).collect(joining(",", "{lineItems:[", "]}"));
            return this;
        }
    }

    public static final class CheckoutLineItemInput {
        private final String literal;

        public CheckoutLineItemInput(int quantity, ID variantId) {
            literal = "{quantity:" + quantity + ",variantId:" + quote(variantId) + "}";
        }
    }
}
