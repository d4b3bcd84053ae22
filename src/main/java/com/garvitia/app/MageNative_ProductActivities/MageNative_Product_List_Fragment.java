/*
 * Shows a collection's products in a RecyclerView. onCreateView wires the list and its adapter,
 * then fetchProducts sends a Storefront query for the collection's first 50 products. The callback
 * runs off the UI thread, so it gathers the product nodes into a local list and lets the UI thread
 * swap them into the shared products list and refresh the adapter. The adapter binds each
 * product's title, currency-prefixed price and first image from that list, and a tap opens the
 * product page. Query errors become a toast, and a network failure opens the error page only when
 * the device is offline.
 */
package com.garvitia.app.MageNative_ProductActivities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitia.app.MageNative_Activities.MageNative_Create_Graphclient;
import com.garvitia.app.MageNative_Activities.MageNative_Error_Page;
import com.garvitia.app.MageNative_Activities.MageNative_MainActivity;
import com.garvitia.app.MageNative_LoaderActivities.MageNative_Loader;
import com.garvitia.app.MageNative_Network.MageNative_ConnectionDetector;
import com.garvitia.app.R;
import com.shopify.buy3.GraphCall;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.GraphError;
import com.shopify.buy3.GraphResponse;
import com.shopify.buy3.QueryGraphCall;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the products of one collection (its Storefront ID in the arguments under "ID"); a tapped
 * product opens its product page.
 */
public class MageNative_Product_List_Fragment extends Fragment {
    RecyclerView product_list;
    MageNative_Loader loader;
    /**
     * Shared by the adapter and the fetch callback. It is changed only inside runOnUiThread, so
     * the adapter never sees a half-filled list.
     */
    final ArrayList<Storefront.Product> products = new ArrayList<>();

    /**
     * The product fields a row shows: title, the first image's src and the first variant's price.
     */
    static void defineProduct(Storefront.ProductQuery productQuery) {
        // Only one image and one variant are requested. Binding takes variant edge 0 directly and
        // turns an empty image list into an empty URL.
        productQuery.title()
                .images(args -> args.first(1), imageConnectionQuery -> imageConnectionQuery
                        .edges(imageEdgeQuery -> imageEdgeQuery.node(imageQuery -> imageQuery.src())))
                .variants(args -> args.first(1), variantConnectionQuery -> variantConnectionQuery
                        .edges(variantEdgeQuery -> variantEdgeQuery.node(variantQuery -> variantQuery.price())));
    }

    /**
     * The edge fields: the product node, with the fields chosen by defineProduct.
     */
    static void defineProductEdge(Storefront.ProductEdgeQuery productEdgeQuery) {
        productEdgeQuery.node(MageNative_Product_List_Fragment_ProductQueryDefiner.getInstance());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.magenative_product_list_fragment, container, false);
        product_list = view.findViewById(R.id.product_list);
        product_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is attached before the fetch starts, so the callback's notifyDataSetChanged
        // has an adapter to reach. Until then getItemCount is zero and the list is empty.
        product_list.setAdapter(new ProductAdapter());
        fetchProducts(getArguments().getString("ID"));
        return view;
    }

    /**
     * Reads up to 50 products of the collection and shows them; the callback runs on a background
     * thread, so the list is filled on the UI thread.
     */
    private void fetchProducts(String id) {
        // The activity is read once and captured, so every callback uses this same reference for
        // runOnUiThread, toasts and intents.
        final FragmentActivity activity = getActivity();
        // A new loader is made for each fetch and dismissed on each of the three outcomes: query
        // errors, data, and network failure.
        loader = new MageNative_Loader(activity);
        loader.show();
        GraphClient graphClient = new MageNative_Create_Graphclient(activity).getGraphClient();
        // Asks for the node with this ID as a Collection, then for its first 50 product edges;
        // products beyond 50 are not fetched.
        Storefront.QueryRootQuery query = Storefront.query(root -> root
                .node(new ID(id), nodeQuery -> nodeQuery
                        .onCollection(collectionQuery -> collectionQuery
                                .products(args -> args.first(50), productConnectionQuery -> productConnectionQuery
                                        .edges(MageNative_Product_List_Fragment_ProductEdgeQueryDefiner.getInstance())))));
        QueryGraphCall call = graphClient.queryGraph(query);
        call.enqueue(new GraphCall.Callback<Storefront.QueryRoot>() {
            @Override
            public void onResponse(@NonNull GraphResponse<Storefront.QueryRoot> response) {
                if (response.hasErrors()) {
                    // Messages are joined with no separator, so "A" and "B" give "AB". If the
                    // trimmed text is empty, the loader is still dismissed but no toast shows, and
                    // the return below keeps the data branch from running.
                    String hasErr = "";
                    for (com.shopify.graphql.support.Error error : response.errors()) {
                        hasErr = hasErr + error.message();
                        Log.e("ERROR", "hasErrors" + error.message());
                    }
                    final String finalhasErr = hasErr.trim();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loader.dismiss();
                            if (finalhasErr.length() != 0) {
                                Toast.makeText(activity, finalhasErr, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    return;
                }
                final List<Storefront.Product> found = new ArrayList<>();
                // The node is cast to Collection because only collection fields were selected.
                // Each edge's product is copied into a local list first.
                for (Storefront.ProductEdge edge : ((Storefront.Collection) response.data().getNode()).getProducts().getEdges()) {
                    found.add(edge.getNode());
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loader.dismiss();
                        // Clearing before adding replaces any earlier results instead of appending
                        // to them.
                        products.clear();
                        products.addAll(found);
                        product_list.getAdapter().notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailure(@NonNull GraphError error) {
                Log.e("ERROR", "Network Failure", error);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loader.dismiss();
                        // Online failures only log and close the loader. Offline, the error page
                        // starts with CLEAR_TASK and NEW_TASK, which clears the task's back stack.
                        if (!new MageNative_ConnectionDetector(activity).isConnectingToInternet()) {
                            Intent intent = new Intent(activity, MageNative_Error_Page.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                });
            }
        });
    }

    /**
     * One row per product: its first image, title and first variant's price.
     */
    class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.Holder> {
        class Holder extends RecyclerView.ViewHolder {
            ImageView image;
            TextView title, price;

            Holder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.product_image);
                title = itemView.findViewById(R.id.product_title);
                price = itemView.findViewById(R.id.product_price);
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.magenative_product_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            final Storefront.Product product = products.get(position);
            holder.title.setText(product.getTitle());
            // The text is the static currencycode followed by the price, passed through
            // Html.fromHtml so entities in the code render. With "Rs." and 499.00 the row reads
            // Rs.499.00.
            holder.price.setText(Html.fromHtml(MageNative_MainActivity.currencycode + product.getVariants().getEdges().get(0).getNode().getPrice()));
            List<Storefront.ImageEdge> images = product.getImages().getEdges();
            // An empty URL makes loadImage clear the view without a request, which also wipes an
            // image left in a recycled row. loadImage's tag check keeps a late download out of a
            // reused row.
            MageNative_ProductViewImagSlider.loadImage(holder.image, images.isEmpty() ? "" : images.get(0).getNode().getSrc());
            // The listener is set on every bind, so a recycled row opens the product it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MageNative_ProductView.class);
                    intent.putExtra("product_id", product.getId().toString());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.magenative_slide_in_right, R.anim.magenative_slide_out_left);
                }
            });
        }

        @Override
        public int getItemCount() {
            return products.size();
        }
    }
}
