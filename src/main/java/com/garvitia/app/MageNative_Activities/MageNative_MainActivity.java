/*
 * Runs the splash screen and decides which screen the app opens first. With a network connection
 * and the paid resource set to "true", it asks the backend for the app status, stores "run" or
 * "stop", fetches the category menus and then calls runApp. Otherwise it either sends the user to
 * store selection or goes straight to show and setCurrencycode. show renews an expired customer
 * access token through customerlogin, or reads the customer id through getcustomerid, and most
 * paths end in homepage, which after a delay opens a notification target, a deep-linked product or
 * the home page. Results are kept in static fields and session preferences.
 */
package com.garvitia.app.MageNative_Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.garvitia.app.MageNative_IntantDemoActivities.MageNative_StoreSelection;
import com.garvitia.app.MageNative_NavigationActivities.MageNative_NavigationActivity;
import com.garvitia.app.MageNative_Network.MageNative_Async_Interface;
import com.garvitia.app.MageNative_Network.MageNative_Async_RequestResponse;
import com.garvitia.app.MageNative_Network.MageNative_ConnectionDetector;
import com.garvitia.app.MageNative_Network.Magenative_NetConn;
import com.garvitia.app.MageNative_ProductActivities.MageNative_ProductView;
import com.garvitia.app.MageNative_ProductActivities.MageNative_Product_Listing;
import com.garvitia.app.MageNative_SessionActivities.MageNative_Notification_Session;
import com.garvitia.app.MageNative_SessionActivities.MageNative_SessionManagement;
import com.garvitia.app.MageNative_SessionActivities.MageNative_Storetype_Session;
import com.garvitia.app.R;
import com.shopify.buy3.GraphCall;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.GraphError;
import com.shopify.buy3.GraphResponse;
import com.shopify.buy3.MutationGraphCall;
import com.shopify.buy3.QueryGraphCall;
import com.shopify.buy3.Storefront;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity is a launcher activity, which validates multiple filter and path to do further work in splash.
 * It displays the splash screen and also decide next activity to load depending on multiple filters.
 */
public class MageNative_MainActivity extends MageNative_NavigationActivity {
    /**
     * Delay in milliseconds that homepage waits before leaving the splash screen. The
     * store-selection branches in onCreate use their own 3000 ms delay instead.
     */
    private static int SPLASH_TIME_OUT = 2500;
    /**
     * Shop currency symbol written by setCurrencycode when the shop query answers. It stays empty
     * until then, and also if the query fails or returns errors.
     */
    public static String currencycode = "";
    MageNative_SessionManagement mageNative_sessionManagement;
    MageNative_Storetype_Session storetype;
    MageNative_Save_Current_Date savecurrdate;
    /**
     * Product handle taken from a deep link. It stays empty when there is no link or the link does
     * not match the shop's product path, and homepage uses that emptiness to choose between a
     * product page and the other targets.
     */
    String product_id = "";
    String url = "";


    public static String chekouttoken = "";
    /**
     * Created anew on every onCreate of this activity.
     */
    public static MageNative_Notification_Session save_n_ID;
    /**
     * Set back to true by runApp each time the stored app status allows startup.
     */
    public static Boolean chkAccount = true;
    /**
     * Becomes "optional" only when the saved store type is "instantdemo". Otherwise this activity
     * leaves it unchanged.
     */
    public static String acc_required = "";
    /**
     * Replaced with a new empty map on every onCreate, so earlier entries do not survive a new
     * start of the splash screen.
     */
    static public HashMap<String, String> cursor;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session helpers are built before any branch runs, because the flows below read
        // storetype.pref and mageNative_sessionManagement straight away.
        save_n_ID = new MageNative_Notification_Session(MageNative_MainActivity.this);
        mageNative_sessionManagement = new MageNative_SessionManagement(this);
        storetype = new MageNative_Storetype_Session(this);
        cursor = new HashMap<>();
        // Removes the translucent status bar, lets the window draw system bar backgrounds, and
        // then switches to full screen for the splash.
        final Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.magenative_activity_main);



        // savecurrdate holds the "runApp" flag that the status check writes and runApp reads, so
        // it must exist before the status request is sent.
        savecurrdate =new MageNative_Save_Current_Date(MageNative_MainActivity.this);

        Log.i("REpo","demomostat"+storetype.pref.getBoolean("firstTime", false)+"\n" +
                ""+getResources().getString(R.string.paid)+"\n" +
                ""+storetype.pref.getString("option", ""));
        // Without a network connection, the splash goes straight to the error page as the root of
        // a new task, and none of the startup work below runs.
        if (Magenative_NetConn.isInternetAvailable(MageNative_MainActivity.this)) {
            // Only the exact text "true" in the paid resource, ignoring case and surrounding
            // spaces, takes the status-check path.
            if (getResources().getString(R.string.paid).toLowerCase().trim().equals("true")) {
                String paidcheck = getResources().getString(R.string.backend_url)+"/index.php/shopifymobile/shopifyapi/getstatus?mid="+getResources().getString(R.string.shop_id)+"&device_type=android";
                // The requests are chained: status first, then categories inside its callback,
                // then runApp inside that callback. This order ensures runApp reads the flag
                // committed here.
                MageNative_Async_RequestResponse finalRequestResponse = new MageNative_Async_RequestResponse(new MageNative_Async_Interface() {
                    @Override
                    public void processFinish(Object output) throws JSONException {
                        JSONObject obj = new JSONObject(output.toString());

                        // "active" or "free" lets the app run. Any other status stores "stop",
                        // which runApp turns into the expired page. A missing "status" key throws
                        // JSONException out of processFinish before anything is stored.
                        if(obj.getString("status").equals("active") || obj.getString("status").equals("free")){

                            // commit writes synchronously, so the flag is written before the
                            // category request, and so before runApp, is started.
                            savecurrdate. editor.putString("runApp", "run");
                            savecurrdate. editor.commit();
                            Log.i("REpo", "App Status : "+obj.getString("status"));
                        }else {
                            savecurrdate. editor.putString("runApp", "stop");
                            savecurrdate. editor.commit();
                            Log.i("REpo", "App Status : "+obj.getString("status"));
                        }

                        //----------------------------Getting Category-------------------------------------

                        final String getCatURL = getResources().getString(R.string.backend_url)+"/shopifymobile/shopifyapi/getcategorymenus?mid="+getResources().getString(R.string.shop_id);
                        // The category request is created only inside the status callback, so the
                        // two backend calls never run in parallel.
                        MageNative_Async_RequestResponse getcategoriesRequest = new MageNative_Async_RequestResponse(new MageNative_Async_Interface() {
                            @Override
                            public void processFinish(Object output) throws JSONException {
                                // The response text is stored as is, without parsing, for use
                                // elsewhere.
                                MageNative_MyApplication.categories = output.toString();
                                Log.i("REpo", "category result : "+MageNative_MyApplication.categories);


                                //----------Intent Next Activity Staring it to make it sequence----------

                                runApp();
                            }
                        }, MageNative_MainActivity.this);
                        getcategoriesRequest.execute(getCatURL);

                        //----------------------------Getting Category-------------------------------------
                    }
                }, MageNative_MainActivity.this);
                // execute starts the request and onCreate returns, so the splash layout stays
                // visible while both requests run.
                finalRequestResponse.execute(paidcheck);
            }else {
                // First launch of a build whose paid resource is "false": after 3 seconds it opens
                // store selection and sets firstTime, so the next launch skips this branch.
                if (!storetype.pref.getBoolean("firstTime", false) && getResources().getString(R.string.paid).toLowerCase().trim().equals("false")) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(MageNative_MainActivity.this, MageNative_StoreSelection.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.magenative_slide_in_right, R.anim.magenative_slide_out_left);
                            SharedPreferences.Editor editor = storetype.pref.edit();
                            editor.putBoolean("firstTime", true);
                            editor.commit();
                            finish();
                        }
                    }, 3000);

                } else if (storetype.pref.getString("option", "notselected").equals("notselected")) {

                    // Reached when firstTime is already set, or when paid is neither "true" nor
                    // "false", and no store option was ever saved (the "notselected" default
                    // covers an absent key). It opens store selection the same way, but finishes
                    // before the flag is written.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(MageNative_MainActivity.this, MageNative_StoreSelection.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.magenative_slide_in_right, R.anim.magenative_slide_out_left);
                            finish();
                            SharedPreferences.Editor editor = storetype.pref.edit();
                            editor.putBoolean("firstTime", true);
                            editor.commit();
                        }
                    }, 3000);

                } else {
                    // The instantdemo store type makes an account optional.
                    if (storetype.pref.getString("storetype","").equals("instantdemo")){
                        acc_required = "optional";
                    }

                    if (getIntent().getDataString() != null) {
                        String shop_addr;
                        if (storetype.pref.getString("storetype","").equals("instantdemo")){
                            shop_addr = storetype.pref.getString("edt_shop_url","");
                        }else {
                            shop_addr = getResources().getString(R.string.shopify_url);
                        }

                        String s = "https://"+shop_addr+"/products/";

                        String link = getIntent().getDataString();
                        if (link.toLowerCase().contains(s.toLowerCase())){
                            // The last path segment becomes product_id. For a link ending in
                            // /products/blue-shirt this gives "blue-shirt", which homepage later
                            // passes on as a product handle.
                            String valueid = Uri.parse(link).getLastPathSegment();
                            Log.i("Productid", "" + valueid);
                            product_id = valueid;
                        }else{
                       // A link that does not match only shows a toast. Startup continues to the
                       // normal target because product_id stays empty.
                       Toast.makeText(this,getResources().getString(R.string.productnotfound), Toast.LENGTH_SHORT).show();
                        }

                    }

                    // show and setCurrencycode are started independently, so homepage does not
                    // wait for the currency answer.
                    show();
                    setCurrencycode();
                }
            }
        } else {
            // CLEAR_TASK with NEW_TASK makes the error page the only screen in the task, which
            // also removes this activity.
            Intent intent = new Intent(MageNative_MainActivity.this, MageNative_Error_Page.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

    }

    /**
     * Asks the Storefront API for the customer's id using the access token from loginSession, and
     * stores a shortened form in MageNative_MyApplication.customer_id. It runs alongside homepage
     * and never delays navigation.
     */
    private void getcustomerid() {
        final GraphClient graphClient = new MageNative_Create_Graphclient(MageNative_MainActivity.this).getGraphClient();
        final Storefront.QueryRootQuery query = Storefront.query(new Storefront.QueryRootQueryDefinition() {
            public void define(Storefront.QueryRootQuery queryRootQuery) {
                queryRootQuery.customer(loginSession.getaccesstoken(), new Storefront.CustomerQueryDefinition() {
                    @Override
                    public void define(Storefront.CustomerQuery customerQuery) {
                        customerQuery.id();
                    }
                });
            }

        });
        QueryGraphCall call = graphClient.queryGraph(query);

        call.enqueue(new GraphCall.Callback<Storefront.QueryRoot>() {

            @Override
            public void onResponse(@NonNull GraphResponse<Storefront.QueryRoot> response) {

                // GraphQL errors are joined with no separator and shown as one toast through
                // runOnUiThread, because the callback thread may not be the UI thread. In this
                // case customer_id is left unchanged.
                if (response.hasErrors()) {

                    List<com.shopify.graphql.support.Error> errors = response.errors();
                    String haserr = "";
                    for (com.shopify.graphql.support.Error error : errors
                            ) {
                        haserr = haserr + error.message();
                        Log.e("ERROR", "hasErrors" + error.message());
                    }
                    final String finalhasErr = haserr.trim();
                    if (finalhasErr.length() != 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MageNative_MainActivity.this, finalhasErr, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else if (response.data().getCustomer() != null) { // none for a token the shop no longer knows
                    // The id arrives Base64-encoded. It is decoded as UTF-8 and split on "/", and
                    // the last piece is cut at the first "key". For example, decoded text
                    // "a/b/42key9" gives "42key9", then "42". Text without "key" keeps the whole
                    // last piece.
                    String base64= response.data().getCustomer().getId().toString();
                    byte[] data = Base64.decode(base64, Base64.DEFAULT);
                    String text = new String(data, StandardCharsets.UTF_8);
                    String[] datavalue = text.split("/");
                    String value = datavalue[datavalue.length - 1];
                    String[] datavalue2 = value.split("key");
                    String value2 = datavalue2[0];
                    MageNative_MyApplication.customer_id =value2;
                    Log.i("REpo","Cust_ID : "+value2);
                }
            }

            @Override
            public void onFailure(@NonNull GraphError error) {
                // When the device still reports a connection, only the options menu is rebuilt and
                // startup goes on. Without a connection, the error page replaces the task.
                Log.e("ERROR", " ONFailure " + error.getMessage());
                MageNative_ConnectionDetector cedConnectionDetector = new MageNative_ConnectionDetector(MageNative_MainActivity.this);
                if (cedConnectionDetector.isConnectingToInternet()) {
                    MageNative_MainActivity.this.invalidateOptionsMenu();
                } else {
                    Intent intent = new Intent(MageNative_MainActivity.this, MageNative_Error_Page.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * This is a support method, it returns the current date in dd-MM-yyyy format
     */
    public String getcurrentdate()
    {
        // Uses the device's default time zone for the date and the default locale for formatting.
        Calendar date = Calendar.getInstance();
        SimpleDateFormat format1 = new SimpleDateFormat ("dd-MM-yyyy");
        return format1.format(date.getTime());
    }



    /**
     * Continues startup when the app status allows it, otherwise opens the expired page
     */
    void runApp(){
        // A missing flag counts as "run", so startup goes ahead unless a stop status was stored.
        if(savecurrdate.pref.getString("runApp","run").equals("run")) {

            Log.i("REpo","RunAppAppStatus : "+"running");

            // Saves the store type and a selected option, so the "notselected" check in onCreate
            // no longer sends later launches to store selection.
            storetype.editor.putString("storetype", "demo");
            storetype.editor.putString("option", "selected");
            storetype.editor.commit();

            // This is the same deep-link check as in onCreate. It is repeated here because the
            // paid path in onCreate skips that block.
            if (getIntent().getDataString() != null) {
                String shop_addr;
                if (storetype.pref.getString("storetype","").equals("instantdemo")){
                    shop_addr = storetype.pref.getString("edt_shop_url","");
                }else {
                    shop_addr = getResources().getString(R.string.shopify_url);
                }

                String s = "https://"+shop_addr+"/products/";

                String link = getIntent().getDataString();
                if (link.toLowerCase().contains(s.toLowerCase())){
                    String valueid = Uri.parse(link).getLastPathSegment();
                    Log.i("Productid", "" + valueid);
                    product_id = valueid;
                }else{
                    Toast.makeText(this,getResources().getString(R.string.productnotfound), Toast.LENGTH_SHORT).show();
                }
            }
            // Login handling and the currency query start together, exactly as in the unpaid path.
            show();
            setCurrencycode();
            chkAccount = true;



        }else {
            Log.i("REpo", "App Status : "+"Stopped");
            // Stopped status: a toast, then the expired page as the root of a new task. finish
            // removes the splash so the user cannot return to it.
            Toast.makeText(MageNative_MainActivity.this,getResources().getString(R.string.appexpired) , Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(MageNative_MainActivity.this, MageNative_Expired_Page.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }



    }

    /**
     * This is a support method, using this method Login status will be checked and according to that method customerlogin(); executes for accesstoken
     */
    void show() {
        // Checks the saved login before leaving the splash. If the stored token has expired, the
        // token is renewed first.
        if (mageNative_sessionManagement.islogin()) {
            // The current UTC time is compared with the stored expiry. compare > 0 means now is
            // later than the expiry; for example, an expiry at 10:00 with the time now at 10:05
            // counts as expired and leads to customerlogin, which calls homepage itself when it
            // finishes.
            DateTime dt = new DateTime(DateTimeZone.UTC);

            DateTime dateTime = new DateTime(mageNative_sessionManagement.getaccesstokenexpire());

            int compare = dt.compareTo(dateTime);

            if (compare > 0) {
                Log.i("data", "Token expire");
                customerlogin();

            } else {

                Log.i("data", "Token id valid");

                // The customer id lookup is started and navigation is scheduled at once, so
                // homepage never waits for the id.
                getcustomerid();
                homepage();
            }
        } else {
            Log.i("data", "Not Logged in");

            homepage();
        }
    }


    /**
     * After SPLASH_TIME_OUT it picks one target and finishes the splash. A deep-linked product
     * wins over a notification, and a notification wins over the home page. new Handler() binds to
     * the calling thread's Looper, which is why the GraphQL callbacks reach this method through
     * runOnUiThread.
     */
    private void homepage() {


        //---------Intent Next Activity--------------------------
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (product_id.isEmpty()) {
                    if (getIntent().getStringExtra("fromnotification") != null) {
                        String notification_data = getIntent().getStringExtra("fromnotification");

                        try {
                            // The "fromnotification" extra must be JSON with data.payload holding
                            // link_type and link_id. Any missing key or malformed JSON throws
                            // JSONException, and the catch below falls back to the home page.
                            JSONObject payload = new JSONObject(notification_data).getJSONObject("data").getJSONObject("payload");
                            String link_type = payload.getString("link_type");

                            // For web_address, link_id is passed unchanged as the page to open.
                            if (link_type.equals("web_address")) {
                                Intent weblink = new Intent(MageNative_MainActivity.this, MageNative_Web_View.class);
                                weblink.putExtra("link", payload.getString("link_id"));
                                weblink.putExtra("fromnotification", payload.getString("link_id"));
                                startActivity(weblink);
                                overridePendingTransition(R.anim.magenative_slide_in_right, R.anim.magenative_slide_out_left);
                                Log.i("Notification_data", "fromnotification " + payload.getString("link_id"));
                            } else if (link_type.equals("collection")) {
                                Intent intent = new Intent(MageNative_MainActivity.this, MageNative_Product_Listing.class);
                                // Collection and product targets turn link_id into a global id
                                // string and Base64-encode it. trim removes the line break that
                                // Base64.DEFAULT appends.
                                String collection_id = "gid://shopify/Collection/" + payload.getString("link_id");

                                byte[] data = Base64.encode(collection_id.getBytes(), Base64.DEFAULT);
                                try {
                                    collection_id = new String(data, "UTF-8").trim();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                intent.putExtra("ID", collection_id);
                                intent.putExtra("fromnotification", collection_id);
                                startActivity(intent);
                                overridePendingTransition(R.anim.magenative_slide_in_right, R.anim.magenative_slide_out_left);
                            } else if (link_type.equals("product")) {
                                Intent prod_link = new Intent(MageNative_MainActivity.this, MageNative_ProductView.class);
                                // This local product_id shadows the field. The field is always
                                // empty in this branch, because a non-empty value takes the outer
                                // else.
                                String product_id = "gid://shopify/Product/" + payload.getString("link_id");

                                byte[] data = Base64.encode(product_id.getBytes(), Base64.DEFAULT);
                                try {
                                    product_id = new String(data, "UTF-8").trim();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                prod_link.putExtra("product_id", product_id);
                                prod_link.putExtra("fromnotification", product_id);
                                startActivity(prod_link);
                                overridePendingTransition(R.anim.magenative_slide_in_right, R.anim.magenative_slide_out_left);
                            } else {
                                // An unknown link_type only logs and starts no screen, but the
                                // splash still finishes below.
                                Log.i("Notification_data", "else type = " + payload.getString("link_type") + "\n id= " + payload.getString("link_id"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            startActivity(new Intent(MageNative_MainActivity.this, MageNative_Home_Page.class));
                        }
                        // finish runs for every notification outcome, including the JSON fallback,
                        // so the splash never stays on the back stack.
                        finish();
                    } else {
                        Intent intent = new Intent(MageNative_MainActivity.this, MageNative_Home_Page.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // The deep-link handle goes to the product page under the "product_handle"
                    // key. This differs from the encoded id that the notification path sends under
                    // "product_id".
                    Intent intent = new Intent(MageNative_MainActivity.this, MageNative_ProductView.class);
                    intent.putExtra("product_handle", product_id);
                    Log.i("product_handle", "" + product_id);
                    startActivity(intent);
                    finish();
                }


            }
        }, SPLASH_TIME_OUT);

        //---------Intent Next Activity--------------------------
    }

    /**
     * Fetches the shop's money format and keeps only the text outside {{...}} placeholders as
     * currencycode.
     */
    void setCurrencycode() {

        final GraphClient graphClient = new MageNative_Create_Graphclient(MageNative_MainActivity.this).getGraphClient();
        final Storefront.QueryRootQuery query = Storefront.query(new Storefront.QueryRootQueryDefinition() {
            @Override
            public void define(Storefront.QueryRootQuery queryRootQuery) {
                queryRootQuery.shop(new Storefront.ShopQueryDefinition() {
                    @Override
                    public void define(Storefront.ShopQuery shopQuery) {
                        shopQuery.moneyFormat();
                    }
                });
            }


        });




        QueryGraphCall call = graphClient.queryGraph(query);

        call.enqueue(new GraphCall.Callback<Storefront.QueryRoot>() {

          @Override
          public void onResponse(@NonNull GraphResponse<Storefront.QueryRoot> response) {

            // On GraphQL errors currencycode keeps its previous value, which is empty on a fresh
            // start, and only a toast is shown.
            if (response.hasErrors()) {

              List<com.shopify.graphql.support.Error> errors = response.errors();
              String haserr = "";
              for (com.shopify.graphql.support.Error error : errors
                      ) {
                haserr = haserr + error.message();
                Log.e("ERROR", "hasErrors" + error.message());
              }
              final String finalhasErr = haserr.trim();
              if (finalhasErr.length() != 0) {
                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    Toast.makeText(MageNative_MainActivity.this, finalhasErr, Toast.LENGTH_SHORT).show();
                  }
                });
              }
            } else {
                // The non-greedy pattern removes each placeholder separately, and trim drops
                // leftover spaces. For example, "${{amount}}" becomes "$", and "{{amount}} kr"
                // becomes "kr".
                currencycode = response.data().getShop().getMoneyFormat().replaceAll("\\{\\{.*?\\}\\}","").trim();
            }
          }

          @Override
          public void onFailure(@NonNull GraphError error) {
              Log.e("ERROR", " ONFailure " + error.getMessage());
              MageNative_ConnectionDetector cedConnectionDetector = new MageNative_ConnectionDetector(MageNative_MainActivity.this);
              // Failure handling is the same as in getcustomerid: the menu is rebuilt if
              // connected, otherwise the error page opens.
              if (cedConnectionDetector.isConnectingToInternet()) {
                  MageNative_MainActivity.this.invalidateOptionsMenu();
              } else {
                  Intent intent = new Intent(MageNative_MainActivity.this, MageNative_Error_Page.class);
                  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  startActivity(intent);
              }
          }
      });
    }

    /**
     * Creates a new access token from the saved email and password, requesting user errors and the
     * token with its expiry. Every response branch, and any failure while still connected, ends in
     * homepage on the UI thread, so the splash moves on even when login fails. Only a failure
     * without network opens the error page instead.
     */
    public void customerlogin() {

        final GraphClient graphClient = new MageNative_Create_Graphclient(MageNative_MainActivity.this).getGraphClient();
        final Storefront.CustomerAccessTokenCreateInput customer = new Storefront.CustomerAccessTokenCreateInput(mageNative_sessionManagement.getemail(), mageNative_sessionManagement.getpassword());
        Storefront.MutationQuery mutationQuery = Storefront.mutation(new Storefront.MutationQueryDefinition() {
            @Override
            public void define(Storefront.MutationQuery mutationQuery) {
                mutationQuery.customerAccessTokenCreate(customer, new Storefront.CustomerAccessTokenCreatePayloadQueryDefinition() {
                    @Override
                    public void define(Storefront.CustomerAccessTokenCreatePayloadQuery customerAccessTokenCreatePayloadQuery) {
                        customerAccessTokenCreatePayloadQuery.userErrors(new Storefront.UserErrorQueryDefinition() {
                            @Override
                            public void define(Storefront.UserErrorQuery userErrorQuery) {
                                userErrorQuery.field().message();
                            }
                        }).customerAccessToken(new Storefront.CustomerAccessTokenQueryDefinition() {
                            @Override
                            public void define(Storefront.CustomerAccessTokenQuery customerAccessTokenQuery) {
                                customerAccessTokenQuery.accessToken().expiresAt();
                            }
                        });
                    }
                });
            }
        });
        MutationGraphCall call = graphClient.mutateGraph(mutationQuery);

        call.enqueue(new GraphCall.Callback<Storefront.Mutation>() {
            @Override
            public void onResponse(@NonNull GraphResponse<Storefront.Mutation> response) {
                // GraphQL-level errors: a toast, then navigation without a new token.
                if (response.hasErrors()) {
                    List<com.shopify.graphql.support.Error> errors = response.errors();
                    String haserr = "";
                    for (com.shopify.graphql.support.Error error : errors
                            ) {
                        haserr = haserr + error.message();
                        Log.e("ERROR", "hasErrors" + error.message());
                    }
                    final String finalhasErr = haserr.trim();
                    if (finalhasErr.length() != 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MageNative_MainActivity.this, finalhasErr, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    runOnUiThread(MageNative_MainActivity.this::homepage);
                } else {
                    // User errors returned by the mutation are joined into one toast, and no token
                    // is saved.
                    List<Storefront.UserError> errors = response.data().getCustomerAccessTokenCreate().getUserErrors();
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
                                    Toast.makeText(MageNative_MainActivity.this, finalErr, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        runOnUiThread(MageNative_MainActivity.this::homepage);

                    } else {

                        Log.i("Response_AccessToken", "received");
                        Log.i("Response_ExpiresAt", "" + response.data().getCustomerAccessTokenCreate().getCustomerAccessToken().getExpiresAt());
                        // The token and its expiry are saved before getcustomerid is started. show
                        // compares against this expiry text on the next launch.
                        mageNative_sessionManagement.saveaccesstoken(response.data().getCustomerAccessTokenCreate().getCustomerAccessToken().getAccessToken());
                        mageNative_sessionManagement.saveexpireaccesstoken(response.data().getCustomerAccessTokenCreate().getCustomerAccessToken().getExpiresAt().toString());

                        getcustomerid();
                        runOnUiThread(MageNative_MainActivity.this::homepage);

                    }
                }


            }

            @Override
            public void onFailure(@NonNull GraphError error) {

                Log.e("ERROR", "Network Failure", error);
                MageNative_ConnectionDetector cedConnectionDetector = new MageNative_ConnectionDetector(MageNative_MainActivity.this);
                // Without a connection, the error page replaces the task. Otherwise the splash
                // continues to homepage with the old token still saved.
                if (!cedConnectionDetector.isConnectingToInternet()) {
                    Intent intent = new Intent(MageNative_MainActivity.this, MageNative_Error_Page.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    runOnUiThread(MageNative_MainActivity.this::homepage);
                }
            }
        });
    }
}
