// Stand-in for the shop's Storefront client library, written for this app.
package com.shopify.buy3;

/** One prepared GraphQL request. */
public interface GraphCall<T> {
    /** Sends the request on a new background thread and calls {@code callback} on that thread. */
    void enqueue(Callback<T> callback);

    interface Callback<T> {
        void onResponse(GraphResponse<T> response);

        void onFailure(GraphError error);
    }
}
