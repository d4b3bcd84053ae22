// Stand-in for the shop's Storefront client library, written for this app.
package com.shopify.buy3;

/** A call for a mutation; made by {@link GraphClient#mutateGraph}. */
public interface MutationGraphCall extends GraphCall<Storefront.Mutation> {
}
