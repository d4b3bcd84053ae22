// Stand-in for the shop's Storefront client library, written for this app: plain HTTP POSTs of
// the query text to the shop's GraphQL endpoint.
package com.shopify.buy3;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.shopify.graphql.support.TopLevelResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

/** Sends queries and mutations to {@code http://<shopDomain>/api/graphql}. */
public final class GraphClient {
    private final String endpoint;
    private final String accessToken;

    /** @param shopDomain host and optional port, e.g. {@code localhost:8765} */
    public GraphClient(String shopDomain, String accessToken) {
        this.endpoint = "http://" + shopDomain + "/api/graphql";
        this.accessToken = accessToken;
    }

    public QueryGraphCall queryGraph(Storefront.QueryRootQuery query) {
        String text = query.toString();
        return callback -> enqueue(text, Storefront.QueryRoot::new, callback);
    }

    public MutationGraphCall mutateGraph(Storefront.MutationQuery query) {
        String text = query.toString();
        return callback -> enqueue(text, Storefront.Mutation::new, callback);
    }

    /** Runs the request on a new thread and calls back on that same thread. */
    private <T> void enqueue(String text, Function<JsonObject, T> parse, GraphCall.Callback<T> callback) {
        new Thread(() -> {
            GraphResponse<T> response;
            try {
                response = execute(text, parse);
            } catch (GraphError error) {
                callback.onFailure(error);
                return;
            }
            callback.onResponse(response);
        }, "graph-call").start();
    }

    private <T> GraphResponse<T> execute(String text, Function<JsonObject, T> parse) throws GraphError {
        JsonObject request = new JsonObject();
        request.addProperty("query", text);
        int status;
        String body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("X-Shopify-Storefront-Access-Token", accessToken);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            status = connection.getResponseCode();
            // The body is read whatever the status: GraphQL errors may come with 4xx/5xx.
            try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new GraphError("Could not reach " + endpoint + ": " + e, e);
        }
        try {
            TopLevelResponse answer = new TopLevelResponse(new Gson().fromJson(body, JsonObject.class));
            JsonObject data = answer.getData();
            return new GraphResponse<>(data == null ? null : parse.apply(data), answer.getErrors());
        } catch (Exception e) { // not JSON, empty, or without data/errors
            throw new GraphError("Not a GraphQL answer (HTTP " + status + "): " + e, e);
        }
    }
}
