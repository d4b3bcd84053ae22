// Stand-in for the shop's Storefront client library, written for this app.
package com.shopify.buy3;

/** A call for a query; made by {@link GraphClient#queryGraph}. */
public interface QueryGraphCall extends GraphCall<Storefront.QueryRoot> {
}
