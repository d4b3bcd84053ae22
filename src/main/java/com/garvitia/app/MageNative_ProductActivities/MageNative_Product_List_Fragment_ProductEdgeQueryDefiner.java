/*
 * Supplies one shared Shopify Storefront product-edge query definition, whose define call passes
 * the query to MageNative_Product_List_Fragment.defineProductEdge to choose the edge fields.
 */
package com.garvitia.app.MageNative_ProductActivities;

import com.shopify.buy3.Storefront;

final class MageNative_Product_List_Fragment_ProductEdgeQueryDefiner implements Storefront.ProductEdgeQueryDefinition {
  /**
   * The class holds no state, so getInstance hands out this single object on every call.
   */
  private static final MageNative_Product_List_Fragment_ProductEdgeQueryDefiner instance = new MageNative_Product_List_Fragment_ProductEdgeQueryDefiner();

  /**
   * Private so no caller can create a second instance.
   */
  private MageNative_Product_List_Fragment_ProductEdgeQueryDefiner() {
  }

  public static Storefront.ProductEdgeQueryDefinition getInstance() {
    return instance;
  }

  /**
   * Edge field selection is whatever defineProductEdge in MageNative_Product_List_Fragment adds.
   */
  public void define(final Storefront.ProductEdgeQuery query) {
    MageNative_Product_List_Fragment.defineProductEdge(query);
  }
}
