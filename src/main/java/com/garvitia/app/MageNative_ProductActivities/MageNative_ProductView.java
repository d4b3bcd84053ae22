/*
 * Shows one store product and lets the user add a chosen variant to the cart, buy it now or toggle
 * it in the wishlist. onCreate starts a Storefront GraphQL query by handle, by id or both, taken
 * from intent extras, and each response goes to fetchData. fetchData fills the variant maps keyed
 * by variant title, builds the option pickers, and sets the price, description, image pager and QR
 * code. Each option pick goes through checkVariantArray, which joins the chosen values into a
 * title, looks it up in varID, and sets the price and the chooseVariant flag that gates purchase.
 * Add and buy send a checkoutCreate mutation as a quantity check and save the cart only when it
 * returns no errors. While that request runs, both buttons are disabled and cartclick is false;
 * the callbacks that show an error, save the cart or fail restore them, and so does onResume.
 */
package com.garvitia.app.MageNative_ProductActivities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitia.app.MageNative_Activities.MageNative_CircleMageNativePageIndicator1;
import com.garvitia.app.MageNative_Activities.MageNative_Create_Graphclient;
import com.garvitia.app.MageNative_Activities.MageNative_Error_Page;
import com.garvitia.app.MageNative_Activities.MageNative_Home_Page;
import com.garvitia.app.MageNative_Activities.MageNative_MainActivity;
import com.garvitia.app.MageNative_Activities.MageNative_MyApplication;
import com.garvitia.app.MageNative_CartActivities.MageNative_CartListing;
import com.garvitia.app.MageNative_LoaderActivities.MageNative_Loader;
import com.garvitia.app.MageNative_NavigationActivities.MageNative_NavigationActivity;
import com.garvitia.app.MageNative_Network.MageNative_ConnectionDetector;
import com.garvitia.app.MageNative_SessionActivities.MageNative_CartSession;
import com.garvitia.app.MageNative_SessionActivities.MageNative_SessionManagement;
import com.garvitia.app.MageNative_SessionActivities.MageNative_Storetype_Session;
import com.garvitia.app.MageNative_WishListActivities.MageNative_Wishlist_Session;
import com.garvitia.app.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.shopify.buy3.GraphCall;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.GraphError;
import com.shopify.buy3.GraphResponse;
import com.shopify.buy3.QueryGraphCall;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Product detail screen built on the navigation activity, whose inherited menu fields
 * (loginSession, shoppingCart, notifCount, builder) are used in onCreateOptionsMenu. Most state is
 * kept in fields because the GraphQL callbacks, click listeners and picker listeners all read and
 * write the same selection.
 */
public class MageNative_ProductView extends MageNative_NavigationActivity {

    public static final int WIDTH = 500;
    Boolean first_time = true;
    /**
     * Pager adapter rebuilt from list1 each time fetchData finishes, so page indexes match
     * positions in list1.
     */
    MageNative_ProductViewImagSlider productimagesSliderAdapter;
    ViewPager pager;
    MageNative_CircleMageNativePageIndicator1 mIndicator;
    /**
     * Global ID read from the "product_id" extra and used as the node ID in fetchProductwithId.
     */
    String product_id;
    TextView productName, variant_title;
    /**
     * ID of the loaded product, used as the wishlist key; it stays empty until fetchData runs,
     * which is why wish_icon starts disabled.
     */
    String intent_product_id = "";
    ImageView wish_icon;
    MageNative_Wishlist_Session cws;
    Boolean show = false;
    /**
     * Scratch value for the variant loop in fetchData: the current variant's image src, or "" when
     * that variant has no image.
     */
    String img = "";
    /**
     * Title of the selected variant and the key into varID and variantArray; checkVariantArray
     * builds it from the picks, or fetchData sets it directly when there is only one variant.
     */
    String variant = "";
    int height;
    int width;

    /**
     * v1, v2 and v3 hold the picked value for option positions 0, 1 and 2; a pick at any higher
     * position is not stored.
     */
    String v1 = "";
    String v2 = "";
    String v3 = "";
    TextView quant, up_quant, down_quant;
    ArrayList<String> colorArray;
    /**
     * Number of product options, set before the pickers are built; it decides how many of v1..v3
     * checkVariantArray joins.
     */
    int no_of_opt = 0;
    ArrayAdapter<String> adapter;

    TextView offerPrice, compareprice;
    ArrayList<String> option_values;
    RelativeLayout addtobagsection, buysection;
    MageNative_Loader loader;
    WebView MageNative_description;
    RelativeLayout main_product_view;
    String product_url = "", product_handle = "";
    ImageView qr_img, addtocartflip, close;
    TextView MageNative_atc, choose_opt;
    /**
     * Trimmed variant title to its Variants record, filled in fetchData and read by both purchase
     * buttons to get the variant ID.
     */
    HashMap<String, Variants> varID;
    /**
     * Image src to its index in list1, which is also its pager page; if two variants share a src,
     * the later index wins.
     */
    HashMap<String, Integer> var_image;
    /**
     * Variant title, as returned by the query, to that variant's image src; only variants that
     * have an image are added.
     */
    HashMap<String, String> var_image_title_src;
    /**
     * Trimmed variant title to its price string, read by checkVariantArray to show the price of
     * the picked combination.
     */
    HashMap<String, String> variantArray;
    /**
     * Lowercase colour name to a colour resource ID stored as a string, parsed with
     * Integer.valueOf when a colour card is tinted.
     */
    HashMap<String, String> colorbank;

    /**
     * Image srcs shown in the pager; it starts with one empty entry and fetchData clears and
     * refills it.
     */
    ArrayList<String> list1;
    Bitmap bitmap = null;
    ImageView share_product;

    /**
     * When true, both purchase buttons only show a toast; checkVariantArray sets it true when the
     * joined title matches no variant.
     */
    Boolean chooseVariant = false;
    MageNative_CartSession cart;
    TextView item_des;
    /**
     * False while a checkout check request is running, so a tap on the cart badge in the menu is
     * ignored until a callback or onResume sets it back.
     */
    Boolean cartclick = true;

    /**
     * Scales X from 1 to 0 around the centre, the first half of a horizontal flip; its end
     * listener in initView swaps the pager and addtocartflip.
     */
    ScaleAnimation sato0 = new ScaleAnimation(1, 0, 1, 1,
            Animation.RELATIVE_TO_PARENT, .5f, Animation.RELATIVE_TO_PARENT, .5f);
    /**
     * Scales X from 0 to 1 around the centre, the second half of the flip; it has no listener, so
     * the flip does not loop.
     */
    ScaleAnimation sato1 = new ScaleAnimation(0, 1, 1, 1,
            Animation.RELATIVE_TO_PARENT, .5f, Animation.RELATIVE_TO_PARENT, .5f);
    /**
     * Store type prefs; in "instantdemo" mode the shop address for product_url comes from the
     * saved "edt_shop_url" value.
     */
    MageNative_Storetype_Session storetype;
    LinearLayout showDetails;

//------------------------------On Create---------------------------------------------//
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The product layout is inflated into the frame container found after the base class has
        // set up its content, and attached at once because attachToRoot is true.
        super.onCreate(savedInstanceState);
        ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.magenative_product_view, contentFrameLayout, true);
        showDetails = findViewById(R.id.show_details);
	close = findViewById(R.id.MageNative_close);
        qr_img = findViewById(R.id.qr_image);
        share_product = findViewById(R.id.share_product);
        MageNative_MyApplication application = (MageNative_MyApplication) getApplication();
        // Sends one screen-view hit to the app's default analytics tracker each time the activity
        // is created.
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Product View Page");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        item_des = findViewById(R.id.item_des);

        list1 = new ArrayList<String>();
        // Seeds the image list with one empty entry so it is not empty before any product has
        // loaded.
        list1.add("");
        loader = new MageNative_Loader(MageNative_ProductView.this);
        // The loader stays up until fetchData dismisses it, either after posting the UI or in its
        // catch block.
        loader.show();

        cart = new MageNative_CartSession(this);
        pager = findViewById(R.id.MageNative_productimages);
        mIndicator = findViewById(R.id.img_indicator);
        productName = findViewById(R.id.MageNative_productname);
        MageNative_atc = findViewById(R.id.MageNative_atc);
        MageNative_description = findViewById(R.id.MageNative_description);
        // JavaScript is enabled so script in the product's description HTML can run in the
        // WebView.
        MageNative_description.getSettings().setJavaScriptEnabled(true);
        MageNative_description.setWebChromeClient(new WebChromeClient());
        DisplayMetrics metrics = new DisplayMetrics();
        // Screen size in pixels is stored in height and width.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
        width = metrics.widthPixels;
        variant_title = findViewById(R.id.variant);
        up_quant = findViewById(R.id.up_quant);
        quant = findViewById(R.id.quant);
        compareprice = findViewById(R.id.compareprice);
        down_quant = findViewById(R.id.down_quant);
        offerPrice = findViewById(R.id.offer_price);
        choose_opt = findViewById(R.id.choose_opt);
        choose_opt.setVisibility(View.GONE);
        addtobagsection = findViewById(R.id.MageNative_addtobagsection);
        buysection = findViewById(R.id.MageNative_buysection);
        main_product_view = findViewById(R.id.main_product_view);
        // The product body stays hidden until fetchData posts the loaded data, so empty views are
        // never shown.
        main_product_view.setVisibility(View.GONE);

        option_values = new ArrayList<String>();
        colorArray = new ArrayList<String>();

        varID = new HashMap<String, Variants>();
        var_image = new HashMap<String, Integer>();
        var_image_title_src = new HashMap<String, String>();
        variantArray = new HashMap<String, String>();

        wish_icon = findViewById(R.id.wish_icon);
        // The wish icon stays disabled until fetchData knows the product ID that the wishlist is
        // keyed by.
        wish_icon.setEnabled(false);
        cws = new MageNative_Wishlist_Session(MageNative_ProductView.this);
        final MageNative_SessionManagement cedSessionManagement_login = new MageNative_SessionManagement(MageNative_ProductView.this);
        colorbank = MageNative_MyApplication.colorbank;
        storetype = new MageNative_Storetype_Session(MageNative_ProductView.this);

        // Must run before the add-to-bag listener is used: it finds addtocartflip and attaches the
        // sato0 listener that performs the flip.
        initView();
        share_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.change_button_bg));
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                StringBuilder shareString = new StringBuilder();
                // Builds the share text from localized words, the product name, product_url and
                // the app name with spaces turned into underscores; for an app name "My Shop" the
                // text ends with "My_Shop".
                shareString.append(" " + getResources().getString(R.string.hey) + " " + productName.getText().toString() + "  " + getResources().getString(R.string.on) + " " + getResources().getString(R.string.app_name) + "\n " + product_url + " " + getResources().getString(R.string.app_name).replace(" ", "_").trim());
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getResources().getString(R.string.app_name));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareString.toString());
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.shareproduct)));
                overridePendingTransition(R.anim.magenative_slide_in_right, R.anim.magenative_slide_out_left);
            }
        });

        //Quantity Changer
        up_quant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.change_button_bg));
                // No upper bound: "3" becomes "4", and the server check on add decides whether
                // that amount is accepted.
                quant.setText("" + (Integer.valueOf(quant.getText().toString()) + 1));
            }
        });
        down_quant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.change_button_bg));
                // Keeps the quantity at least 1: "2" becomes "1", and "1" stays "1".
                if (Integer.valueOf(quant.getText().toString()) > 1) {
                    quant.setText("" + (Integer.valueOf(quant.getText().toString()) - 1));
                } else {
                    quant.setText("1");
                }
            }
        });

        addtobagsection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no valid variant picked, nothing is sent.
                if (chooseVariant) {
                    Toast.makeText(MageNative_ProductView.this, getResources().getString(R.string.variantunavail), Toast.LENGTH_SHORT).show();
                } else {
                    // Disabling both buttons and clearing cartclick blocks a second request until
                    // a callback of checkqtyavailable turns them back on.
                    cartclick=false;
                    addtobagsection.setEnabled(false);
                    buysection.setEnabled(false);
                    // Shrinks whichever of the pager and the flip image is visible; when sato0
                    // ends, initView's listener swaps the two and grows the other.
                    if(pager.getVisibility()==View.VISIBLE)
                    {
                        pager.startAnimation(sato0);
                    }
                    else
                    {
                        addtocartflip.startAnimation(sato0);
                    }
                    v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.change_button_bg));
                    int qty = Integer.valueOf(quant.getText().toString());
                    // The record for the selected title; chooseVariant is false here, which
                    // checkVariantArray or fetchData sets only when varID holds that title.
                    Variants vnt = varID.get(variant);
                    Log.i(variant, vnt.vid + "\n" + vnt.title + "\n" + vnt.price);
                    MageNative_atc.setText(getResources().getString(R.string.adding));
                    // The cart prefs store the amount already in the cart under the variant ID, so
                    // the total is checked and later saved: 2 in the cart plus 3 chosen checks and
                    // saves 5.
                    if (cart.pref.contains(vnt.vid)) {
                        checkqtyavailable(Integer.valueOf(cart.pref.getString(vnt.vid, "0").trim()) + qty, vnt.vid);
                    } else {
                        checkqtyavailable(qty, vnt.vid);
                    }
                }
            }
        });
        // Same checks as add to bag, but shows the loader instead of the flip animation and goes
        // to the cart listing on success.
        buysection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chooseVariant) {
                    Toast.makeText(MageNative_ProductView.this, getResources().getString(R.string.chooseoption), Toast.LENGTH_SHORT).show();
                } else {
                    cartclick=false;
                    addtobagsection.setEnabled(false);
                    buysection.setEnabled(false);
                    v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.change_button_bg));
                    int qty = Integer.valueOf(quant.getText().toString());
                    Variants vnt = varID.get(variant);
                    Log.i(variant, vnt.vid + "\n" + vnt.title + "\n" + vnt.price);
                    loader.show();
                    if (cart.pref.contains(vnt.vid)) {

                        // As with add to bag, the saved amount plus the chosen quantity is
                        // checked, so the cart is never asked to hold less than it already has.
                        checkqtyavailableBuyNow(Integer.valueOf(cart.pref.getString(vnt.vid, "0").trim()) + qty, vnt.vid);
                    } else {
                        checkqtyavailableBuyNow(qty, vnt.vid);
                    }
                }
            }
        });
        wish_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a logged-in user can toggle the wishlist; the icon swaps between
                // R.drawable.wish and R.drawable.wishred to match the new state.
                if (cedSessionManagement_login.islogin()) {
                    if (cws.isProductAlreadyPresent(intent_product_id)) {
                        cws.removeproduct(intent_product_id);
                        wish_icon.setImageResource(R.drawable.wish);
                        Toast.makeText(MageNative_ProductView.this, productName.getText().toString().toUpperCase() + " " + getResources().getString(R.string.removedwishlist), Toast.LENGTH_SHORT).show();
                    } else {
                        cws.addProduct(intent_product_id);
                        wish_icon.setImageResource(R.drawable.wishred);
                        Toast.makeText(MageNative_ProductView.this, productName.getText().toString().toUpperCase() + " " + getResources().getString(R.string.addedtowish), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MageNative_ProductView.this, getResources().getString(R.string.pleaselogin), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Both extras may be present, in which case two queries run and each response passes
        // through fetchData.
        if (getIntent().getStringExtra("product_handle") != null) {
            product_handle = getIntent().getStringExtra("product_handle");
            fetchProductWithHandle(product_handle);
        }
        if (getIntent().getStringExtra("product_id") != null) {
            product_id = getIntent().getStringExtra("product_id");
            fetchProductwithId();
        }


    }

    /**
     * Checks a quantity by asking the server to create a checkout with one line of qty units of
     * the variant ID, requesting only the checkout URL and user errors. Only a response with no
     * GraphQL errors and no user errors saves the amount to the cart; every UI change is posted
     * with runOnUiThread from the callback.
     */
    private void checkqtyavailable(final int qty, final String product_vid) {
        final List<Storefront.CheckoutLineItemInput> checkoutLineItemInputs = new ArrayList<Storefront.CheckoutLineItemInput>();
        GraphClient graphClient = new MageNative_Create_Graphclient(MageNative_ProductView.this).getGraphClient();
        Storefront.CheckoutCreateInput input = new Storefront.CheckoutCreateInput();

        Storefront.CheckoutLineItemInput itemInput = new Storefront.CheckoutLineItemInput(qty, new ID(product_vid));
        checkoutLineItemInputs.add(itemInput);
        input.setLineItems(checkoutLineItemInputs);
        Storefront.MutationQuery mutationQuery = Storefront.mutation(mutquery -> mutquery
                .checkoutCreate(input, checkoutquery -> checkoutquery.checkout(chek -> chek.webUrl())
                        .userErrors(userErrorQuery -> userErrorQuery.message().field())));

        com.shopify.buy3.MutationGraphCall call = graphClient.mutateGraph(mutationQuery);

        call.enqueue(new com.shopify.buy3.GraphCall.Callback<Storefront.Mutation>() {
            @Override
            public void onResponse(@NonNull final GraphResponse<Storefront.Mutation> response) {
                loader.dismiss();
                // GraphQL-level errors are joined with no separator; the toast and the button
                // reset happen only when the joined text is not blank after trimming.
                if (response.hasErrors()) {
                    List<com.shopify.graphql.support.Error> errors = response.errors();
                    String hasErr = "";
                    for (com.shopify.graphql.support.Error error : errors) {
                        hasErr = hasErr + error.message();
                        Log.e("ERROR", "hasErrors" + error.message());
                    }
                    final String finalhasErr = hasErr.trim();
                    if (finalhasErr.length() != 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MageNative_ProductView.this, finalhasErr, Toast.LENGTH_SHORT).show();
                                invalidateOptionsMenu();
                                MageNative_atc.setText(getResources().getString(R.string.addtocart));
                                addtobagsection.setEnabled(true);
                                buysection.setEnabled(true);
                                cartclick=true;
                            }
                        });
                    }
                } else {
                    // User errors come back inside the mutation payload; any non-blank message is
                    // shown and the purchase is not saved.
                    List<Storefront.UserError> errors = response.data().getCheckoutCreate().getUserErrors();
                    if (errors.size() > 0) {
                        String err = "";
                        for (Storefront.UserError error : errors) {
                            Log.e("USERerrors", "" + error.getMessage());
                            err = err + error.getMessage();
                        }
                        final String finalErr = err.trim();
                        if (finalErr.length() != 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MageNative_ProductView.this, finalErr, Toast.LENGTH_SHORT).show();
                                    invalidateOptionsMenu();
                                    MageNative_atc.setText(getResources().getString(R.string.addtocart));
                                    addtobagsection.setEnabled(true);
                                    buysection.setEnabled(true);
                                    cartclick=true;
                                }
                            });
                        }
                    } else {
                        Log.i("available", "" + product_vid);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // qty is the total computed by the caller, existing cart amount
                                // plus the new choice, so saveCart receives the full amount for
                                // this variant ID.
                                cart.saveCart(product_vid, qty);
                                MageNative_atc.setText(getResources().getString(R.string.addtocart));
                                addtobagsection.setEnabled(true);
                                buysection.setEnabled(true);
                                cartclick=true;
                                invalidateOptionsMenu();

                            }
                        });

                    }
                }

            }

            // The buttons are re-enabled first; then, if the device still reports a connection,
            // only the menu is refreshed, otherwise the error page opens with CLEAR_TASK and
            // NEW_TASK, which clears the back stack.
            @Override
            public void onFailure(@NonNull GraphError error) {
                loader.dismiss();
                Log.e("ERROR", "Network Failure", error);
                runOnUiThread(() -> {
                    addtobagsection.setEnabled(true);
                    buysection.setEnabled(true);
                    cartclick=true;
                });
                MageNative_ConnectionDetector cedConnectionDetector = new MageNative_ConnectionDetector(getApplicationContext());
                if (cedConnectionDetector.isConnectingToInternet()) {
                    invalidateOptionsMenu();
                }
                else
                {
                    Intent intent = new Intent(getApplicationContext(), MageNative_Error_Page.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in_right, R.anim.magenative_slide_out_left);
                }
            }
        });
    }
    /**
     * Runs the same checkout-create check as checkqtyavailable. On success it also saves the
     * amount, then opens the cart listing with SINGLE_TOP; its error paths do not reset the
     * add-to-cart label or refresh the menu.
     */
    private void checkqtyavailableBuyNow(final int qty, final String product_vid) {
        final List<Storefront.CheckoutLineItemInput> checkoutLineItemInputs = new ArrayList<Storefront.CheckoutLineItemInput>();
        GraphClient graphClient = new MageNative_Create_Graphclient(MageNative_ProductView.this).getGraphClient();
        Storefront.CheckoutCreateInput input = new Storefront.CheckoutCreateInput();

        Storefront.CheckoutLineItemInput itemInput = new Storefront.CheckoutLineItemInput(qty, new ID(product_vid));
        checkoutLineItemInputs.add(itemInput);
        input.setLineItems(checkoutLineItemInputs);
        Storefront.MutationQuery mutationQuery = Storefront.mutation(mutquery -> mutquery
                .checkoutCreate(input, checkoutquery -> checkoutquery.checkout(chek -> chek.webUrl())
                        .userErrors(userErrorQuery -> userErrorQuery.message().field())));

        com.shopify.buy3.MutationGraphCall call = graphClient.mutateGraph(mutationQuery);

        call.enqueue(new com.shopify.buy3.GraphCall.Callback<Storefront.Mutation>() {
            @Override
            public void onResponse(@NonNull final GraphResponse<Storefront.Mutation> response) {
                loader.dismiss();
                if (response.hasErrors()) {
                    List<com.shopify.graphql.support.Error> errors = response.errors();
                    String hasErr = "";
                    for (com.shopify.graphql.support.Error error : errors) {
                        hasErr = hasErr + error.message();
                        Log.e("ERROR", "hasErrors" + error.message());
                    }
                    final String finalhasErr = hasErr.trim();
                    if (finalhasErr.length() != 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MageNative_ProductView.this, finalhasErr, Toast.LENGTH_SHORT).show();
                                addtobagsection.setEnabled(true);
                                buysection.setEnabled(true);
                                cartclick=true;
                            }
                        });
                    }
                } else {
                    List<Storefront.UserError> errors = response.data().getCheckoutCreate().getUserErrors();
                    if (errors.size() > 0) {
                        String err = "";
                        for (Storefront.UserError error : errors) {
                            Log.e("USERerrors", "" + error.getMessage());
                            err = err + error.getMessage();
                        }
                        final String finalErr = err.trim();
                        if (finalErr.length() != 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MageNative_ProductView.this, finalErr, Toast.LENGTH_SHORT).show();
                                    addtobagsection.setEnabled(true);
                                    buysection.setEnabled(true);
                                    cartclick=true;
                                }
                            });
                        }
                    } else {
                        Log.i("available", "" + product_vid);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cart.saveCart(product_vid, qty);
                                addtobagsection.setEnabled(true);
                                buysection.setEnabled(true);
                                cartclick=true;
                                invalidateOptionsMenu();
                                // SINGLE_TOP reuses the cart listing if it is already at the top
                                // of the stack instead of stacking a second copy.
                                Intent intent = new Intent(getApplicationContext(), MageNative_CartListing.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                overridePendingTransition(R.anim.magenative_slide_in_right, R.anim.magenative_slide_out_left);
                            }
                        });

                    }
                }

            }

            @Override
            public void onFailure(@NonNull GraphError error) {
                loader.dismiss();
                Log.e("ERROR", "Network Failure", error);
                runOnUiThread(() -> {
                    addtobagsection.setEnabled(true);
                    buysection.setEnabled(true);
                    cartclick=true;
                });
                MageNative_ConnectionDetector cedConnectionDetector = new MageNative_ConnectionDetector(getApplicationContext());
                if (cedConnectionDetector.isConnectingToInternet()) {
                    invalidateOptionsMenu();
                }
                else
                {
                    Intent intent = new Intent(getApplicationContext(), MageNative_Error_Page.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
    }

    //-----------------------Fetch Product ID---------------------------------------------//
    private void fetchProductwithId() {
        // Looks the product up as a generic node by its ID, asking for title, handle,
        // descriptions, tags, up to 120 images and up to 120 variants with price, compare price,
        // image and availability, plus each option's name and values.
        GraphClient graphClient = new MageNative_Create_Graphclient(MageNative_ProductView.this).getGraphClient();

        Storefront.QueryRootQuery query = Storefront.query(rootQuery -> rootQuery
                .node(new ID(product_id), nodeQuery -> nodeQuery
                .onProduct(productQuery -> productQuery.title()
                .handle().
                        description().
                        descriptionHtml().
                        tags().
                        images(args -> args.first(120), imageConnectionQuery -> imageConnectionQuery.edges(imageEdgeQuery -> imageEdgeQuery.node(imageQuery -> imageQuery.src()))).
                                variants(args -> args.first(120), variantConnectionQuery -> variantConnectionQuery.edges(variantEdgeQuery -> variantEdgeQuery.node(productVariantQuery -> productVariantQuery.price().title().compareAtPrice().
                                        image(imageQuery -> imageQuery.src()).available().
                                                availableForSale()))).
                                        options(optquery -> optquery.name().values()))));


        QueryGraphCall call = graphClient.queryGraph(query);

        call.enqueue(new GraphCall.Callback<Storefront.QueryRoot>() {
            @Override
            public void onResponse(@NonNull GraphResponse<Storefront.QueryRoot> response) {

                // The node is cast to Product; if no node came back, the null reaches fetchData,
                // whose catch shows the "product not found" toast.
                Storefront.Product product = (Storefront.Product) response.data().getNode();
                fetchData(product);
            }

            @Override
            public void onFailure(@NonNull GraphError error) {

                Log.e("ERROR", "Failed to execute query", error);
                // Fetch failure: the loader is not dismissed here; a live connection only
                // refreshes the menu, while no connection replaces the task with the error page.
                MageNative_ConnectionDetector cedConnectionDetector = new MageNative_ConnectionDetector(getApplicationContext());
                if (cedConnectionDetector.isConnectingToInternet()) {
                    invalidateOptionsMenu();
                }
                else
                {
                    Intent intent = new Intent(getApplicationContext(), MageNative_Error_Page.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in_right, R.anim.magenative_slide_out_left);
                }
            }
        });
    }

//-----------------------Fetch With product Handle---------------------------------------------//

    void fetchProductWithHandle(final String handle_id) {
        // Looks the product up through the shop's productByHandle, with the same image, variant
        // and option limits as the ID query; a handle with no product yields null, which fetchData
        // reports as not found.
        Log.i("handle", "" + handle_id);
        GraphClient graphClient = new MageNative_Create_Graphclient(MageNative_ProductView.this).getGraphClient();

        Storefront.QueryRootQuery query = Storefront.query(rootQuery -> rootQuery
                .shop(shopQuery -> shopQuery.productByHandle(handle_id, productQuery ->
                        productQuery.
                                title().
                                handle().
                                description().
                                descriptionHtml().
                                images(imgs -> imgs.first(120), imgEdgeQuery -> imgEdgeQuery.edges(imgQuery -> imgQuery.node(imgNodeQuery -> imgNodeQuery.src()))).
                                variants(variantconnectionquery -> variantconnectionquery.first(120),
                                        varientEdgequery -> varientEdgequery.edges(
                                                varientnodequery -> varientnodequery.node(
                                                        nodeQuery -> nodeQuery.
                                                                price().title().
                                                                image(iQuery -> iQuery.src())
                                                                .compareAtPrice().
                                                                image(i -> i.src()).
                                                                available()))).
                                options(optquery -> optquery.name().values()))));

        QueryGraphCall call = graphClient.queryGraph(query);

        call.enqueue(new GraphCall.Callback<Storefront.QueryRoot>() {
            @Override
            public void onResponse(@NonNull GraphResponse<Storefront.QueryRoot> response) {
                Storefront.Shop shop = response.data().getShop();

                // Passes the product, or null for an unknown handle, to the same fetchData used by
                // the ID lookup.
                fetchData(shop.getProductByHandle());
            }

            @Override
            public void onFailure(@NonNull GraphError error) {
                Log.e("ERROR", "Network Failure", error);
                MageNative_ConnectionDetector cedConnectionDetector = new MageNative_ConnectionDetector(getApplicationContext());
                if (cedConnectionDetector.isConnectingToInternet()) {
                    invalidateOptionsMenu();
                }
                else
                {
                    Intent intent = new Intent(getApplicationContext(), MageNative_Error_Page.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in_right, R.anim.magenative_slide_out_left);
                }
            }
        });
    }
//--------------------------------Fetch Data----------------------------------------------//

    private void fetchData(Storefront.Product product) {
        try {
            // Removes the placeholder entry so image indexes start at 0 and match count_i below.
            list1.clear();
            Storefront.ProductVariantConnection connection = product.getVariants();

            List<Storefront.ProductVariantEdge> variantEdge = connection.getEdges();
            Log.i("variants_count", "" + variantEdge.size() + " handle " + product.getHandle());
            Log.i("product_id", "" + product.getId() + "\n" + product_id);
            intent_product_id = product.getId().toString();
            // Wish icon state is set on the UI thread from the wishlist session, and the icon is
            // enabled only now that intent_product_id is known.
            runOnUiThread(() -> {
                if (cws.isProductAlreadyPresent(intent_product_id)) {
                    wish_icon.setImageResource(R.drawable.wishred);
                    wish_icon.setEnabled(true);
                } else {
                    wish_icon.setImageResource(R.drawable.wish);
                    wish_icon.setEnabled(true);
                }
            });

            Log.i("REpo", "tags" + product.getTags());

            // More than one variant gets option pickers; a single variant is selected directly in
            // the else branch.
            if (variantEdge.size() > 1) {
                final List<Storefront.ProductOption> productOptions = product.getOptions();
                int count_i = 0;
                for (Storefront.ProductVariantEdge edge : variantEdge) {

                    // Each variant image is appended to list1 at index count_i and recorded both
                    // ways: variants A(img a), B(no image), C(img c) give list1 [a, c], var_image
                    // {a:0, c:1}.
                    if (edge.getNode().getImage() != null) {

                        img = edge.getNode().getImage().getSrc();
                        var_image_title_src.put(edge.getNode().getTitle(), img);
                        var_image.put(img, count_i);
                        list1.add(img);
                        count_i++;
                    } else {
                        img = "";
                    }

                    // Keys are trimmed titles, matching the " / "-joined string that
                    // checkVariantArray builds from the picked values.
                    varID.put(edge.getNode().getTitle().trim(), new Variants(edge.getNode().getId().toString(), edge.getNode().getTitle().trim(), edge.getNode().getPrice().toString(), img));
                    variantArray.put(edge.getNode().getTitle().trim(), edge.getNode().getPrice().toString());
                    Log.i("Variant", edge.getNode().getTitle().trim() + "\n" + img);
                    Log.i("available", edge.getNode().getAvailableForSale() + "\n" + edge.getNode().getPrice());
                }

                // Product images are used only when no variant had an image; duplicate srcs are
                // skipped.
                if (product.getImages().getEdges().size() != 0 && list1.size() <= 0) {

                    for (int imageIndex = 0; imageIndex < product.getImages().getEdges().size(); imageIndex++) {

                        if (!list1.contains(product.getImages().getEdges().get(imageIndex).getNode().getSrc())) {
                            list1.add(product.getImages().getEdges().get(imageIndex).getNode().getSrc());
                        }
                    }
                }
                loader.dismiss();
                runOnUiThread(new Runnable() {
                    public void run() {
                        main_product_view.setVisibility(View.VISIBLE);
                        int count = 0;
                        final LinearLayout opt_list = findViewById(R.id.options_list);
                        View variant_options;
                        // Set before any picker calls checkVariantArray, so the join length is
                        // right from the first preselection.
                        no_of_opt = productOptions.size();
                        for (int i = 0; i < productOptions.size(); i++) {
                            Log.i("REpo", "Variants" + productOptions.get(i).getName());
                            count = i;
                            // An option whose name matches the localized "size" string gets a row
                            // of tappable cards; any other option gets a spinner.
                            if (productOptions.get(i).getName().equalsIgnoreCase(getResources().getString(R.string.size))) {
                                variant_options = View.inflate(getApplicationContext(), R.layout.magenative_create_pallete, null);
                                TextView opt = variant_options.findViewById(R.id.opt_text);
                                opt.setText(productOptions.get(i).getName());

                                final LinearLayout pallet = variant_options.findViewById(R.id.pallet);
                                opt_list.addView(variant_options);
                                for (int j = 0; j < productOptions.get(i).getValues().size(); j++) {
                                    final String vname = productOptions.get(i).getValues().get(j);
                                    Boolean color = false;
                                    View option_view;
                                    if (productOptions.get(i).getName().equalsIgnoreCase("color")) {
                                        color = true;
                                        option_view = View.inflate(getApplicationContext(), R.layout.variant_layout_second, null);
                                    } else {
                                        option_view = View.inflate(getApplicationContext(), R.layout.variant_layout_first, null);

                                    }
                                    final TextView txt = option_view.findViewById(R.id.txt1);
                                    if (!productOptions.get(i).getName().equalsIgnoreCase("color"))
                                        txt.setText(productOptions.get(i).getValues().get(j));
                                    final CardView cardView = option_view.findViewById(R.id.card);
                                    if (productOptions.get(i).getName().equalsIgnoreCase("color")) {
                                        // Colour cards take their tint from colorbank by lowercase
                                        // value, or the app theme colour when the name is not in
                                        // the bank.
                                        if (colorbank.containsKey(productOptions.get(i).getValues().get(j).toLowerCase())) {
                                            int color_id = Integer.valueOf(colorbank.get(productOptions.get(i).getValues().get(j).toLowerCase()));
                                            cardView.setCardBackgroundColor(getResources().getColor(color_id));
                                        } else {
                                            cardView.setCardBackgroundColor(getResources().getColor(R.color.AppTheme));
                                        }
                                    }

                                    pallet.addView(option_view);
                                    // The option's position, passed to checkVariantArray to decide
                                    // whether the pick goes to v1, v2 or v3.
                                    final int finalCount = count;
                                    final Boolean finalColor = color;

                                    txt.setOnClickListener(new View.OnClickListener() {
                                        @Override

                                        public void onClick(View v) {
                                            v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.change_button_bg));
                                            checkVariantArray(vname, finalCount);

                                            Toast.makeText(MageNative_ProductView.this, vname, Toast.LENGTH_SHORT).show();
                                            Log.i("option count", "" + pallet.getChildCount());
                                            // Colour cards show a marker in child 1 of the card:
                                            // the marker is hidden on every card in this palette,
                                            // then shown on the tapped one.
                                            if (finalColor) {
                                                for (int itemPos = 0; itemPos < pallet.getChildCount(); itemPos++) {

                                                    View view2 = pallet.getChildAt(itemPos);

                                                    if (view2 instanceof CardView) {
                                                        ((CardView) view2).getChildAt(1).setVisibility(View.GONE);

                                                    }
                                                }
                                                CardView r = (CardView) txt.getParent();
                                                View view = r.getChildAt(1);
                                                view.setVisibility(View.VISIBLE);
                                            } else {
                                                // Text cards are reset to a white card with black
                                                // text, then the tapped card is highlighted; this
                                                // relies on child 0 of each card being the TextView.
                                                for (int itemPos = 0; itemPos < pallet.getChildCount(); itemPos++) {
                                                    View view = pallet.getChildAt(itemPos);
                                                    if (view instanceof CardView) {
                                                        ((CardView) view).setCardBackgroundColor(getResources().getColor(R.color.white));
                                                        View view2 = ((CardView) view).getChildAt(0);
                                                        ((TextView) view2).setTextColor(getResources().getColor(R.color.black));

                                                    }
                                                }
                                                CardView r = (CardView) txt.getParent();
                                                r.setCardBackgroundColor(getResources().getColor(R.color.status_bar_color));
                                                txt.setTextColor(getResources().getColor(R.color.white));

                                            }
                                        }
                                    });
                                    // The first value of each card option is preselected and
                                    // highlighted, so a card option always has a value once its
                                    // row is built.
                                    if (j == 0) {
                                        checkVariantArray(vname, finalCount);
                                        cardView.setCardBackgroundColor(getResources().getColor(R.color.status_bar_color));
                                        txt.setTextColor(getResources().getColor(R.color.white));
                                        chooseVariant = false;
                                    }
                                }
                            } else {
                                variant_options = View.inflate(getApplicationContext(), R.layout.magenative_create_spinner_pallete, null);
                                TextView opt = variant_options.findViewById(R.id.opt_text);
                                opt.setText(productOptions.get(i).getName());
                                final Spinner pallet = variant_options.findViewById(R.id.pallet);
                                opt_list.addView(variant_options);
                                ArrayList<String> optvalues = new ArrayList<>();
                                for (int j = 0; j < productOptions.get(i).getValues().size(); j++) {
                                    optvalues.add(productOptions.get(i).getValues().get(j));
                                }
                                ArrayAdapter<String> optAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.magenative_textview, optvalues);
                                pallet.setAdapter(optAdapter);
                                final int finalCount1 = count;
                                // A spinner reports its selection through this listener, including
                                // the first item it shows, so every spinner option feeds a value
                                // into checkVariantArray.
                                pallet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        String vname = pallet.getSelectedItem().toString();
                                        checkVariantArray(vname, finalCount1);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                            }
                    }
                    variant_title.setText(product.getTitle().trim());
                    String shop_addr;
                    if (storetype.pref.getString("storetype", "").equals("instantdemo")) {
                        shop_addr = storetype.pref.getString("edt_shop_url", "");
                    } else {
                        shop_addr = getResources().getString(R.string.shopify_url);
                    }
                    product_url = "https://" + shop_addr + "/" + "products" + "/" + product.getHandle();
                    // Must come after product_url is set, because the QR code encodes that URL.
                    qrgenerate();
                    // Set after the pickers are built, so purchase stays blocked until a
                    // checkVariantArray call finds the combined title: the preselected cards may
                    // already make one. A Spinner reports its initial selection after layout,
                    // which runs that check for spinner options.
                    chooseVariant = !varID.containsKey(variant);
                    // The first variant's price is shown until a pick changes it; Html.fromHtml
                    // lets currencycode contain HTML entities.
                    offerPrice.setText(Html.fromHtml(MageNative_MainActivity.currencycode + product.getVariants().getEdges().get(0).getNode().getPrice()));
                    Log.i("Response.price", MageNative_MainActivity.currencycode + product.getVariants().getEdges().get(0).getNode().getPrice());
                    productName.setText(product.getTitle().trim());
                    if (!product.getDescriptionHtml().isEmpty()) {
                        item_des.setVisibility(View.VISIBLE);
                        // Wraps the description in CSS that stretches images and tables to the
                        // WebView's width; a blank description hides the heading instead.
                        MageNative_description.loadDataWithBaseURL(null, "<style>img{width:100%;margin-top:10px;} table{width:100%;margin-top:10px;}</style>" + product.getDescriptionHtml(), "text/html", "utf-8", null);
                    } else {
                        item_des.setVisibility(View.GONE);
                    }
                    // The pager is rebuilt after list1 is complete, so the page indexes in
                    // var_image line up with the pages.
                    productimagesSliderAdapter = new MageNative_ProductViewImagSlider(getSupportFragmentManager(), getApplicationContext(), list1);
                    pager.setAdapter(productimagesSliderAdapter);
                    mIndicator.setViewPager(pager);
                }
        });
        } else {

            // list1 was just cleared, so this adds every product image, or one empty entry when
            // there are none, which makes list1.get(0) below safe.
            if (product.getImages().getEdges().size() != 0 && list1.size() <= 0) {

                for (int imageIndex = 0; imageIndex < product.getImages().getEdges().size(); imageIndex++) {

                    list1.add(product.getImages().getEdges().get(imageIndex).getNode().getSrc());
                }
            } else {
                list1.add("");
            }

            Storefront.ProductVariantEdge pedge = variantEdge.get(0);

            // The only variant is stored with the first image as its image, and its title becomes
            // the selection, so purchase needs no option pick.
            varID.put(pedge.getNode().getTitle(), new Variants(pedge.getNode().getId().toString(), pedge.getNode().
                    getTitle(), pedge.getNode().getPrice().toString()
                    , list1.get(0)));
            variantArray.put(pedge.getNode().getTitle().trim(), pedge.getNode().getPrice().toString());
            loader.dismiss();
            runOnUiThread(new Runnable() {
                public void run() {
                    main_product_view.setVisibility(View.VISIBLE);
                    variant = pedge.getNode().getTitle();
                    String shop_addr;
                    if (storetype.pref.getString("storetype", "").equals("instantdemo")) {
                        shop_addr = storetype.pref.getString("edt_shop_url", "");
                    } else {
                        shop_addr = getResources().getString(R.string.shopify_url);
                    }
                    product_url = "https://" + shop_addr + "/" + "products" + "/" + product.getHandle();

                    qrgenerate();
                    productName.setText(product.getTitle().trim());
                    offerPrice.setText(Html.fromHtml(MageNative_MainActivity.currencycode + pedge.getNode().
                            getPrice().toString()));

                    if (!product.getDescriptionHtml().isEmpty()) {
                        Log.i("Des", "" + product.getDescriptionHtml());
                        item_des.setVisibility(View.VISIBLE);
                        MageNative_description.loadDataWithBaseURL(null, "<style>img{width:100%;margin-top:10px;} table{width:100%;margin-top:10px;}</style>" + product.getDescriptionHtml(), "text/html", "utf-8", null);
                    } else {
                        item_des.setVisibility(View.GONE);
                    }
                    // With one variant there is nothing to choose, so purchase is allowed at once.
                    chooseVariant = false;
                    productimagesSliderAdapter = new MageNative_ProductViewImagSlider(getSupportFragmentManager(), getApplicationContext(), list1);
                    pager.setAdapter(productimagesSliderAdapter);
                    mIndicator.setViewPager(pager);
                }
            });
        }
        } catch (Exception e) {
            // Any failure while reading the product, including a null product from either lookup,
            // ends here: the loader is closed and a toast reports the product as not found.
            e.printStackTrace();
            loader.dismiss();
            runOnUiThread(() -> Toast.makeText(MageNative_ProductView.this, getResources().getString(R.string.productnotfound), Toast.LENGTH_SHORT).show());
        }
    }


    /*Qr Code Imaage Generate*/

    public void qrgenerate() {

        // Encodes product_url into a 512 by 512 QR matrix and paints it pixel by pixel, dark
        // modules in the status bar colour and light ones white, in an RGB_565 bitmap.
        QRCodeWriter qrWriter = new QRCodeWriter();
        try {
            BitMatrix bitMatrix = qrWriter.encode(product_url, BarcodeFormat.QR_CODE, 512, 512);
            int wid = bitMatrix.getWidth();
            int hei = bitMatrix.getHeight();
            Bitmap bmp = Bitmap.createBitmap(wid, hei, Bitmap.Config.RGB_565);
            for (int x = 0; x < wid; x++) {
                for (int y = 0; y < hei; y++) {
                    // Runs once per pixel, 262,144 setPixel calls for 512 by 512.
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? getResources().getColor(R.color.status_bar_color) : Color.WHITE);
                }
            }

            qr_img.setImageBitmap(bmp);

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }


    /**
     * Records a picked value at option position i, rebuilds the selected title, and updates the
     * pager, price and chooseVariant from it. It is called on every card tap, every spinner
     * selection and each card preselection.
     */
    private void checkVariantArray(String opt, int i) {
        Log.i("Response.url", "" + var_image_title_src.get(opt));
        Log.i("option", "opt : " + opt + " i : " + i);
        if (i == 0) {
            v1 = opt;
        } else if (i == 1) {
            v2 = opt;
        } else if (i == 2) {
            v3 = opt;
        }

        Log.i("option", "no_of_opt : " + no_of_opt);
        // Joins the picked values the way variant titles are formed: two options with v1 "M" and
        // v2 "Red" give "M / Red". For any other option count, variant keeps its previous value.
        if (no_of_opt == 1) {
            variant = v1;
        } else if (no_of_opt == 2) {
            variant = v1 + " / " + v2;
        } else if (no_of_opt == 3) {
            variant = v1 + " / " + v2 + " / " + v3;
        }

        // A matching variant moves the pager to its image through title, src and index, shows its
        // price and allows purchase.
        if (varID.containsKey(variant)) {
            Log.i("option", "variant-available : " + variant);
            if (var_image_title_src.containsKey(variant)) {
                Log.i("option", "var_image_title_src : " + var_image_title_src.get(variant));

                Log.i("option", "var_image :" + var_image);
                if (var_image.containsKey(var_image_title_src.get(variant))) {
                    pager.setCurrentItem(var_image.get(var_image_title_src.get(variant)));
                    pager.requestFocus();
                    Log.i("option", "var_image_position :" + String.valueOf(var_image.get(var_image_title_src.get(variant))));
                }
            }
            offerPrice.setText(Html.fromHtml(MageNative_MainActivity.currencycode + variantArray.get(variant)));
            chooseVariant = false;
        } else {
            Log.i("option", "variant-not-avail : " + variant);
            if (var_image_title_src.containsKey(variant)) {
                Log.i("Response.url", "" + var_image_title_src.get(variant));
                if (var_image.containsKey(var_image_title_src.get(variant))) {
                    pager.setCurrentItem(var_image.get(var_image_title_src.get(variant)));
                    pager.requestFocus();
                    Log.i("Response.var", "" + var_image_title_src.get(variant));
                }
            }
            offerPrice.setText(Html.fromHtml(MageNative_MainActivity.currencycode + "N/A"));
            chooseVariant = true;


        }
    }


    /**
     * Shows the pager and hides the flip image; INVISIBLE keeps the hidden view's layout space, so
     * the two can swap without a layout jump.
     */
    private void showImageA() {
        pager.setVisibility(View.VISIBLE);
        addtocartflip.setVisibility(View.INVISIBLE);
    }

    private void showImageB() {
        pager.setVisibility(View.INVISIBLE);
        addtocartflip.setVisibility(View.VISIBLE);
    }

    /**
     * Prepares the add-to-cart flip: both scale halves last 80 ms, and sato0's end listener
     * decides which view appears next.
     */
    private void initView() {
        pager = findViewById(R.id.MageNative_productimages);
        addtocartflip = findViewById(R.id.addtocartflip);
        showImageA();
        sato0.setDuration(80);
        sato1.setDuration(80);

        sato0.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // When the pager has just shrunk, the flip image is shown and grown, and 1500 ms
                // later the pager is shown again and grown; when the flip image has shrunk, the
                // pager comes back at once.
                if(pager.getVisibility()==View.VISIBLE)
                {
                    // Clears the finished animation from the pager before it is hidden, so the
                    // ended shrink is not left attached to the view.
                    pager.setAnimation(null);
                    showImageB();
                    // The Handler is made on the thread running the animation callback and posts
                    // the return to the pager image on it after the delay.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showImageA();
                            pager.startAnimation(sato1);
                        }
                    }, 1500);

                    addtocartflip.startAnimation(sato1);
                }
                else
                {
                    addtocartflip.setAnimation(null);
                    showImageA();
                    pager.startAnimation(sato1);
                }
            }
        });
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

    }

    @Override
    public void onBackPressed() {
        invalidateOptionsMenu();
        // Opened from a notification, back goes to the home page and closes this screen instead of
        // returning to whatever launched it.
        if(getIntent().getStringExtra("fromnotification")!=null)
        {
            Log.i("fromnotification","fromnotification");
            Intent intent=new Intent(this,MageNative_Home_Page.class);
            startActivity(intent);
            overridePendingTransition(R.anim.magenative_slide_in_right, R.anim.magenative_slide_out_left);
            finish();
        }
        else {

            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back, for example from the cart after buy now, re-enables the purchase buttons
        // and cart badge and refreshes the cart count in the menu.
        invalidateOptionsMenu();
        addtobagsection.setEnabled(true);
        buysection.setEnabled(true);
        cartclick=true;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both branches inflate the same menu and put the count layout on the cart item, so the
        // badge exists whether or not the user is logged in.
        if (loginSession.islogin()) {
            getMenuInflater().inflate(R.menu.magenative_menu_main, menu);
            final MenuItem item = menu.findItem(R.id.MageNative_action_cart);
            MenuItemCompat.setActionView(item, R.layout.magenative_feed_update_count);
            notifCount = MenuItemCompat.getActionView(item);
        } else {
            getMenuInflater().inflate(R.menu.magenative_menu_main, menu);
            final MenuItem item = menu.findItem(R.id.MageNative_action_cart);
            MenuItemCompat.setActionView(item, R.layout.magenative_feed_update_count);
            notifCount = MenuItemCompat.getActionView(item);
        }
        // The badge shows "0" until the shopping cart session is set, then the stored "cartcount"
        // value.
        if (!shoppingCart.isCartSet()) {
            TextView cc = notifCount.findViewById(R.id.MageNative_hotlist_hot);
            cc.setText("0");
        } else {
            TextView cc = notifCount.findViewById(R.id.MageNative_hotlist_hot);
            cc.setText(shoppingCart.getpref().get("cartcount").toString());
        }
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the cart only when no checkout check is running, so the cart is never
                // shown while an amount is still being saved.
                if(cartclick)
                {
                Intent intent = new Intent(getApplicationContext(), MageNative_CartListing.class);

                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in_right, R.anim.magenative_slide_out_left);
            }}
        });
        // Leading spaces leave room for the icon: the ImageSpan over index 0 to 1 replaces the
        // first space with the bell drawable.
        builder = new SpannableStringBuilder("     Notification");
        builder.setSpan(new ImageSpan(this, R.drawable.ic_notificationbell1), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Adds a menu item with ID 3 and titles it with the spanned text, so the bell icon sits
        // before the word "Notification".
        menu.add(0, 3, 0, "notification").setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        menu.findItem(3).setTitle(builder);

        return true;
    }



    /**
     * Plain record for one variant: its ID as a string, title, price string, and image src, which
     * is "" when the variant has none or the first list1 entry for a single-variant product.
     */
    public static class Variants {
        public String vid;
        public String title;
        public String price;
        public String vimage;

        public Variants(String vid, String title, String price, String vimage) {
            this.vid = vid;
            this.title = title;
            this.price = price;
            this.vimage = vimage;
        }
    }
}
