/*
 * Shows the cart as a list built from the cart preferences: every key in shoppingCart.pref is
 * taken as a variant ID and its value as the quantity. onCreate sets up an adapter over the empty
 * lines list, then either shows the empty-cart view or calls fetchLines. fetchLines shows the
 * loader and sends one nodes query. The callbacks finish asynchronously, so they build their rows
 * locally and hand them to the UI thread, which swaps them into lines and refreshes the adapter.
 * Every outcome dismisses the loader.
 */
package com.garvitia.app.MageNative_CartActivities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitia.app.MageNative_Activities.MageNative_Create_Graphclient;
import com.garvitia.app.MageNative_Activities.MageNative_Error_Page;
import com.garvitia.app.MageNative_Activities.MageNative_MainActivity;
import com.garvitia.app.MageNative_Activities.MageNative_MyApplication;
import com.garvitia.app.MageNative_LoaderActivities.MageNative_Loader;
import com.garvitia.app.MageNative_NavigationActivities.MageNative_NavigationActivity;
import com.garvitia.app.MageNative_Network.MageNative_ConnectionDetector;
import com.garvitia.app.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.shopify.buy3.GraphCall;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.GraphError;
import com.shopify.buy3.GraphResponse;
import com.shopify.buy3.QueryGraphCall;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the cart's lines (product and variant title, price, quantity), read with one Storefront
 * query for all the variant IDs kept in MageNative_CartSession.
 */
public class MageNative_CartListing extends MageNative_NavigationActivity {
    RecyclerView cart_list;
    TextView empty_cart;
    MageNative_Loader loader;
    /** Each line as {product title, variant title, price, quantity}. */
    final ArrayList<String[]> lines = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.magenative_cart_listing, contentFrameLayout, true);
        MageNative_MyApplication application = (MageNative_MyApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Cart Listing Page");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        loader = new MageNative_Loader(this);
        empty_cart = findViewById(R.id.empty_cart);
        cart_list = findViewById(R.id.cart_list);
        cart_list.setLayoutManager(new LinearLayoutManager(this));
        cart_list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.magenative_cart_item, parent, false);
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                String[] line = lines.get(position);
                ((TextView) holder.itemView.findViewById(R.id.cart_product_title)).setText(line[0]);
                ((TextView) holder.itemView.findViewById(R.id.cart_variant_title)).setText(line[1]);
                ((TextView) holder.itemView.findViewById(R.id.cart_price)).setText(Html.fromHtml(MageNative_MainActivity.currencycode + line[2]));
                ((TextView) holder.itemView.findViewById(R.id.cart_quantity)).setText(getResources().getString(R.string.cartquantity, line[3]));
            }

            @Override
            public int getItemCount() {
                return lines.size();
            }
        });

        // Keys sorted so the lines keep one order between visits.
        List<String> vids = new ArrayList<>(shoppingCart.pref.getAll().keySet());
        // Keys sort as strings, so "v2" and "v10" come out as "v10", "v2", because '1' sorts
        // before '2'. This same sorted list is later indexed to match each answer to its quantity.
        Collections.sort(vids);
        // With no keys, no query is sent and the list stays empty.
        if (vids.isEmpty()) {
            empty_cart.setVisibility(View.VISIBLE);
        } else {
            fetchLines(vids);
        }
    }

    /**
     * The i-th node in the answer is paired with vids.get(i) for its quantity, so this must be the
     * same list the IDs were built from.
     */
    private void fetchLines(final List<String> vids) {
        loader.show();
        List<ID> ids = new ArrayList<>();
        for (String vid : vids) {
            ids.add(new ID(vid));
        }
        GraphClient graphClient = new MageNative_Create_Graphclient(MageNative_CartListing.this).getGraphClient();
        // Each node asks only for the variant's title and price and its product's title, which
        // fill the first three columns of a line.
        Storefront.QueryRootQuery query = Storefront.query(root -> root
                .nodes(ids, nodeQuery -> nodeQuery
                        .onProductVariant(variantQuery -> variantQuery.title().price()
                                .product(productQuery -> productQuery.title()))));
        QueryGraphCall call = graphClient.queryGraph(query);
        // enqueue returns at once, and the callbacks touch views only through runOnUiThread.
        call.enqueue(new GraphCall.Callback<Storefront.QueryRoot>() {
            @Override
            public void onResponse(@NonNull GraphResponse<Storefront.QueryRoot> response) {
                if (response.hasErrors()) {
                    // Error messages are joined with no separator and then trimmed; if nothing is
                    // left, the loader closes without a toast. The cart lines are left unchanged.
                    String hasErr = "";
                    for (com.shopify.graphql.support.Error error : response.errors()) {
                        hasErr = hasErr + error.message();
                        Log.e("ERROR", "hasErrors" + error.message());
                    }
                    final String finalhasErr = hasErr.trim();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loader.dismiss();
                            if (finalhasErr.length() != 0) {
                                Toast.makeText(MageNative_CartListing.this, finalhasErr, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // Returning here keeps the data of a response with errors from being read.
                    return;
                }
                // nodes answers in the order of the IDs asked for.
                final ArrayList<String[]> found = new ArrayList<>();
                List<Storefront.Node> nodes = response.data().getNodes();
                for (int i = 0; i < nodes.size(); i++) {
                    Storefront.ProductVariant variant = (Storefront.ProductVariant) nodes.get(i);
                    found.add(new String[]{variant.getProduct().getTitle(), variant.getTitle(),
                            variant.getPrice().toString(), shoppingCart.pref.getString(vids.get(i), "0")});
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loader.dismiss();
                        // lines is changed only on the main thread, where the adapter reads it;
                        // clearing before adding makes the fresh answer replace earlier rows
                        // rather than extend them.
                        lines.clear();
                        lines.addAll(found);
                        cart_list.getAdapter().notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailure(@NonNull GraphError error) {
                Log.e("ERROR", "Network Failure", error);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loader.dismiss();
                        MageNative_ConnectionDetector cedConnectionDetector = new MageNative_ConnectionDetector(MageNative_CartListing.this);
                        if (cedConnectionDetector.isConnectingToInternet()) {
                            // While a network is still up, the menu is rebuilt, which re-reads the
                            // cart badge, and the page stays as it was.
                            invalidateOptionsMenu();
                        } else {
                            Intent intent = new Intent(MageNative_CartListing.this, MageNative_Error_Page.class);
                            // CLEAR_TASK with NEW_TASK starts the error page as the only activity
                            // of a new task, so back cannot return to the cart.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                });
            }
        });
    }
}
