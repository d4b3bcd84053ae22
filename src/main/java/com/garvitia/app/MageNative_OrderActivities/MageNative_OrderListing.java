/*
 * Shows the signed-in customer's orders as a one-column list. onCreate inflates the order layout
 * into the navigation frame and logs a screen view. It then asks the backend for each order's
 * status URL. Only after that reply is parsed does customerorderlist send a Storefront GraphQL
 * query for up to 50 orders, with up to 50 line items each. The callback turns the orders into
 * list models, and every view change is wrapped in runOnUiThread. With no orders it switches to
 * the empty-order screen and finishes; errors, a missing customer or a failed call dismiss the
 * loader and show a toast.
 */
package com.garvitia.app.MageNative_OrderActivities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitia.app.MageNative_Activities.MageNative_Create_Graphclient;
import com.garvitia.app.MageNative_Activities.MageNative_FontSetting;
import com.garvitia.app.MageNative_Activities.MageNative_MainActivity;
import com.garvitia.app.MageNative_Activities.MageNative_MyApplication;
import com.garvitia.app.MageNative_LoaderActivities.MageNative_Loader;
import com.garvitia.app.MageNative_NavigationActivities.MageNative_NavigationActivity;
import com.garvitia.app.MageNative_Network.MageNative_Async_Interface;
import com.garvitia.app.MageNative_Network.MageNative_Async_RequestResponse;
import com.garvitia.app.MageNative_SessionActivities.MageNative_SessionManagement;
import com.garvitia.app.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.shopify.buy3.GraphCall;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.GraphError;
import com.shopify.buy3.GraphResponse;
import com.shopify.buy3.QueryGraphCall;
import com.shopify.buy3.Storefront;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MageNative_OrderListing extends MageNative_NavigationActivity {
    TextView orderheading, order_id, order_date, order_price, order_quantity;
    Button continueshopping;
    RecyclerView order_list_recycler;
    MageNative_OrderList_RecyclerView_Adapter adapter;
    GridLayoutManager layoutManager;
    /**
     * Maps each backend order id to its order_status_url. The map is public and static, so other
     * classes can read it, and it outlives this activity. Nothing here clears it, so a later load
     * overwrites matching ids and keeps the rest.
     */
    public static HashMap<String,String> orderUrls = new HashMap<String ,String>();
    MageNative_FontSetting mageNative_fontSetting;
    /**
     * Running number of orders added to orderModels, used to build the count label;
     * customerorderlist never resets it.
     */
    int orderCount = 0;
    /**
     * Two-digit label for the current order, for example 3 becomes "03" while 12 stays "12".
     */
    String count="";
    ImageView cross;
    final Context context = this;
    MageNative_Loader cedNewLoader;
    /**
     * Filled inside the GraphQL callback and handed whole to the adapter once the loop ends.
     */
    final ArrayList<MageNative_Order_List_Model> orderModels = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        cedNewLoader = new MageNative_Loader(this);
        // The container comes from the parent navigation layout; the inflate call below attaches
        // the order layout into it.
        ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
        MageNative_MyApplication application = (MageNative_MyApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("OrderListing Page");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        getLayoutInflater().inflate(R.layout.magenative_order_list, contentFrameLayout, true);
        order_id = contentFrameLayout.findViewById(R.id.order_id);

        order_date = contentFrameLayout.findViewById(R.id.order_date);

        order_quantity = contentFrameLayout.findViewById(R.id.quantity);
        orderheading = contentFrameLayout.findViewById(R.id.orderheading);

        order_list_recycler = findViewById(R.id.orderlist);

        // A span count of 1 makes the grid a single vertical column.
        layoutManager = new GridLayoutManager(this, 1);
        layoutManager.setAutoMeasureEnabled(true);

        order_list_recycler.setLayoutManager(layoutManager);
        mageNative_fontSetting = new MageNative_FontSetting();
        mageNative_fontSetting.setFontforTextviews(orderheading, "Roboto-Bold.ttf", getApplicationContext());

        // The backend query passes the shop id as mid and the stored customer id as cid.
        String URL = context.getResources().getString(R.string.backend_url)+"/shopifymobile/shopifyapi/getordersbycustomer?mid="+ context.getResources().getString(R.string.shop_id)+"&cid=" + MageNative_MyApplication.customer_id;
        // Reads the "data" array, storing each entry's id and order_status_url, then starts the
        // GraphQL load. If the JSON does not parse, the exception is caught, customerorderlist is
        // never called and the list stays empty.
        MageNative_Async_RequestResponse asynchLoadOrderUrls = new MageNative_Async_RequestResponse(new MageNative_Async_Interface() {
            @Override
            public void processFinish(Object output) throws JSONException {
                try {
                    String response = output.toString();
                    JSONObject json = new JSONObject(response);

                    JSONArray items = json.getJSONArray("data");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject order = items.getJSONObject(i);
                        String id = order.getString("id");
                        String url = order.getString("order_status_url");
                        orderUrls.put(id, url);
                    }
                    Log.i("REpo", "Orders: "+orderUrls);
                    customerorderlist();
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

        }, context);
        // Runs asynchronously, so the Storefront query always follows the backend response rather
        // than onCreate.
        asynchLoadOrderUrls.execute(URL);
    }

    /**
     * Builds and sends the Storefront orders query with the session's access token, then fills the
     * list, opens the empty-order screen or reports an error, depending on the response.
     */
    private void customerorderlist() {
        cedNewLoader.show();
        // Not cancelable, so the loader stays up until one of the callback branches dismisses it.
        cedNewLoader.setCancelable(false);

        GraphClient client = new MageNative_Create_Graphclient(MageNative_OrderListing.this).getGraphClient();

        MageNative_SessionManagement session = new MageNative_SessionManagement(getApplicationContext());

        // Requests the first 50 orders with number, currency, total price and processed time, plus
        // the quantity and title of up to 50 line items each. Later orders or items are not
        // fetched.
        Storefront.QueryRootQuery query = Storefront.query(rootQuery ->
                rootQuery.customer(session.getaccesstoken(), customerQuery -> customerQuery.orders(orderArguments -> orderArguments.first(50), orderConnectionQuery -> orderConnectionQuery
                        .edges(orderedges -> orderedges.node(ordernode -> ordernode
                                .orderNumber()
                                .currencyCode()
                                .totalPrice()
                                .processedAt()
                                .lineItems(lineItemArguments -> lineItemArguments.first(50), lineItemConnectionQuery -> lineItemConnectionQuery.edges(edge -> edge.node(lineitemnode -> lineitemnode
                                        .quantity()
                                        .title())))))))


        );

        QueryGraphCall call = client.queryGraph(query);

        // enqueue returns at once; the results arrive in onResponse or onFailure.
        call.enqueue(new GraphCall.Callback<Storefront.QueryRoot>() {
            @Override
            public void onResponse(@NonNull final GraphResponse<Storefront.QueryRoot> response) {
                // Errors come without data, and an expired or unknown token gives no customer.
                if (response.hasErrors() || response.data().getCustomer() == null) {
                    // Shows the first GraphQL error message if there is one; otherwise the
                    // customer was null and the pleaselogin text is shown.
                    final String message = response.hasErrors() ? response.errors().get(0).message() : getString(R.string.pleaselogin);
                    runOnUiThread(() -> {
                        cedNewLoader.dismiss();
                        Toast.makeText(MageNative_OrderListing.this, message, Toast.LENGTH_SHORT).show();
                    });
                    return;
                }
                List<Storefront.OrderEdge> orders = response.data().getCustomer().getOrders().getEdges();

                Iterator<Storefront.OrderEdge> it = orders.iterator();
                Log.i("no never", "" + orders.size());
                // An empty order list opens the empty-order screen instead. finish removes this
                // activity, so Back does not return to a blank list.
                if (orders.size() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            cedNewLoader.dismiss();
                            Intent emptyorder = new Intent(MageNative_OrderListing.this, MageNative_Emptyorder.class);
                            emptyorder.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(emptyorder);
                            overridePendingTransition(R.anim.magenative_slide_in_right, R.anim.magenative_slide_out_left);
                            finish();
                        }
                    });
                    Log.i("9044", "" + orders.size());
                } else {
                    Log.i("9044", "" + orders.size());

                    // Each edge wraps one order node; the loop adds one model per order, keeping
                    // the order of the response.
                    while (it.hasNext()) {
                        Storefront.OrderEdge edge = it.next();
                        // create object of Edge and get Node which is order here

                        Log.i("Responsedata_num", "" + edge.getNode().getOrderNumber());
                        Log.i("Responsedata_code", "" + edge.getNode().getCurrencyCode());
                        Log.i("Responsedata_tprice", "" + edge.getNode().getTotalPrice());
                        Log.i("Responsedata_id", "" + edge.getNode().getId());

                        Log.i("no of orders", "" + orderCount);
                        Log.i("no_of_order", "" + (edge.getNode().getLineItems().getEdges()).size());

                        orderCount++;
                        // Pads single digits so the labels line up: the ninth order gets "09" and
                        // the tenth gets "10".
                        if (orderCount < 10) {
                            count = "0" + orderCount;
                        } else {
                            count = "" + orderCount;
                        }
                        // Model fields: order id, order number, processed date as a local date
                        // string, and the count of line-item edges (up to 50, not summed
                        // quantities). Then the total price, the currency code held in
                        // MageNative_MainActivity (not the queried one), the fixed string "hello2"
                        // and the padded count.
                        orderModels.add(new MageNative_Order_List_Model(edge.getNode().getId().toString(),edge.getNode().getOrderNumber().toString(), (edge.getNode().getProcessedAt().toLocalDate().toString()), "" + (edge.getNode().getLineItems().getEdges()).size(), edge.getNode().getTotalPrice().toString(), MageNative_MainActivity.currencycode, "hello2",count));

                    }

                    Log.i("Total no of orders", "" + orderCount);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A new adapter is built over the full list after the loop; this runs
                            // on the UI thread because views may only be touched there.
                            adapter = new MageNative_OrderList_RecyclerView_Adapter(MageNative_OrderListing.this, orderModels);
                            order_list_recycler.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            cedNewLoader.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onFailure(@NonNull GraphError error) {
                // Covers transport-level failures, where no response arrived; the user sees the
                // nointernet message and the loader is dismissed.
                Log.e("ERROR", "Failed to execute query", error);
                runOnUiThread(() -> {
                    cedNewLoader.dismiss();
                    Toast.makeText(MageNative_OrderListing.this, R.string.nointernet, Toast.LENGTH_SHORT).show();
                });
            }
        });

    }
}
