package com.garvitia.app.MageNative_ProductActivities;

import com.shopify.buy3.Storefront;

final class MageNative_Product_List_Fragment_ProductQueryDefiner implements Storefront.ProductQueryDefinition {
  /**
   * Stateless, so every lambdaFactory$ call returns this same instance.
   */
  private static final MageNative_Product_List_Fragment_ProductQueryDefiner instance = new MageNative_Product_List_Fragment_ProductQueryDefiner();

  private MageNative_Product_List_Fragment_ProductQueryDefiner() {
  }

  public static Storefront.ProductQueryDefinition lambdaFactory$() {
    return instance;
  }

  /**
   * Product field selection is whatever _lambda$null$26 in MageNative_Product_List_Fragment adds.
   */
  public void define(final Storefront.ProductQuery query) {
    MageNative_Product_List_Fragment._lambda$null$26(query);
  }
}
