package com.garvitia.app.MageNative_ProductActivities;

import com.shopify.buy3.Storefront;

final class MageNative_Product_List_Fragment_ProductQueryDefiner implements Storefront.ProductQueryDefinition {
  /**
   * Stateless, so every getInstance call returns this same instance.
   */
  private static final MageNative_Product_List_Fragment_ProductQueryDefiner instance = new MageNative_Product_List_Fragment_ProductQueryDefiner();

  private MageNative_Product_List_Fragment_ProductQueryDefiner() {
  }

  public static Storefront.ProductQueryDefinition getInstance() {
    return instance;
  }

  /**
   * Product field selection is whatever defineProduct in MageNative_Product_List_Fragment adds.
   */
  public void define(final Storefront.ProductQuery query) {
    MageNative_Product_List_Fragment.defineProduct(query);
  }
}
