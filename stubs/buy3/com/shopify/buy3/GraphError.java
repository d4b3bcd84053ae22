// Stand-in for the shop's Storefront client library, written for this app.
package com.shopify.buy3;

/** The server could not be reached, or its answer was not a GraphQL response. */
public class GraphError extends Exception {
    private static final long serialVersionUID = 1L;

    public GraphError(String message, Throwable cause) {
        super(message, cause);
    }
}
