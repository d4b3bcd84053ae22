/*
 * Builds the home screen's category list from the JSON text that
 * MageNative_MyApplication.categories holds when the page opens. Each entry becomes a {title, ID}
 * pair, a RecyclerView adapter shows the titles, and a tap starts MageNative_Product_Listing with
 * that ID as the "ID" extra. The list is filled once, before the adapter is set, so no change
 * notification is needed. A later change to the static text is not seen until the page is created
 * again. Each creation sends a screen-view hit to the app's analytics tracker.
 */
package com.garvitia.app.MageNative_Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvitia.app.MageNative_NavigationActivities.MageNative_NavigationActivity;
import com.garvitia.app.MageNative_ProductActivities.MageNative_Product_Listing;
import com.garvitia.app.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The home page: the shop's category menu fetched at launch; a category opens its collection's
 * product listing.
 */
public class MageNative_Home_Page extends MageNative_NavigationActivity {
    RecyclerView category_list;
    /** Each category as {title, collection ID}. */
    final ArrayList<String[]> categories = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.magenative_home_page, contentFrameLayout, true);
        MageNative_MyApplication application = (MageNative_MyApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Home Page");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // categories is the backend's {"data":[{"title":...,"id":...}, ...]}.
        try {
            // Parsing stops at the first bad entry but keeps the entries already added: if the
            // third entry lacks "id", the first two still show. Text that isn't a JSON object with
            // a "data" array leaves the list empty and is logged.
            JSONArray data = new JSONObject(MageNative_MyApplication.categories).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject category = data.getJSONObject(i);
                categories.add(new String[]{category.getString("title"), category.getString("id")});
            }
        } catch (JSONException e) {
            Log.e("HomePage", "No category menu: " + MageNative_MyApplication.categories, e);
        }

        category_list = findViewById(R.id.category_list);
        category_list.setLayoutManager(new LinearLayoutManager(this));
        category_list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.magenative_category_item, parent, false);
                // ViewHolder is abstract, so an empty anonymous subclass wraps the row.
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                final String[] category = categories.get(position);
                ((TextView) holder.itemView.findViewById(R.id.category_title)).setText(category[0]);
                // The listener is set on every bind because recycled rows are reused for other
                // positions; the final copy of the pair ties each click to the row's current
                // category.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MageNative_Home_Page.this, MageNative_Product_Listing.class);
                        intent.putExtra("ID", category[1]);
                        startActivity(intent);
                        overridePendingTransition(R.anim.magenative_slide_in_right, R.anim.magenative_slide_out_left);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return categories.size();
            }
        });
    }
}
