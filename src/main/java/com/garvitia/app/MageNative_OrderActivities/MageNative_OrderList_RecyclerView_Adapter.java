/*
 * Binds each order model to a row showing its index, "#" and number, date, item count, and
 * currency with total, and opens the order's page when the row is tapped. The link comes from
 * MageNative_OrderListing.orderUrls and is shown in MageNative_Web_View. The adapter reads the
 * list it was given, so its owner must notify the adapter after changing that list.
 */
package com.garvitia.app.MageNative_OrderActivities;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvitia.app.MageNative_Activities.MageNative_Web_View;
import com.garvitia.app.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * One row per order; a tapped row opens the order's status page.
 */
public class MageNative_OrderList_RecyclerView_Adapter extends RecyclerView.Adapter<MageNative_OrderList_RecyclerView_Adapter.OrderHolder> {
    private final Context context;
    private final ArrayList<MageNative_Order_List_Model> orders;

    public MageNative_OrderList_RecyclerView_Adapter(Context context, ArrayList<MageNative_Order_List_Model> orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public OrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OrderHolder(LayoutInflater.from(context).inflate(R.layout.magenative_order_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(OrderHolder holder, int position) {
        // order is final so that the click listener, set again on each bind of a recycled row,
        // uses this position's order.
        final MageNative_Order_List_Model order = orders.get(position);
        holder.order_index.setText(order.index);
        holder.order_id.setText("#" + order.number);
        holder.order_date.setText(order.date);
        holder.quantity.setText(order.items);
        holder.order_price.setText(order.currency + " " + order.total);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The backend keys each status URL by the numeric ID inside the Storefront ID.
                String text = new String(Base64.decode(order.id, Base64.DEFAULT), StandardCharsets.UTF_8);
                // The decoded text up to its last '/' and from its first '?' onward is dropped, so
                // "a/b/123?x=1" gives "123". With no '/', lastIndexOf gives -1, and the whole text
                // before any '?' is kept.
                String numeric = text.substring(text.lastIndexOf('/') + 1).split("\\?")[0];
                Intent intent = new Intent(context, MageNative_Web_View.class);
                intent.putExtra("link", MageNative_OrderListing.orderUrls.get(numeric));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * Looks up the five text views once per row, so binding does no view searches.
     */
    static class OrderHolder extends RecyclerView.ViewHolder {
        final TextView order_index, order_id, order_date, quantity, order_price;

        OrderHolder(View itemView) {
            super(itemView);
            order_index = itemView.findViewById(R.id.order_index);
            order_id = itemView.findViewById(R.id.order_id);
            order_date = itemView.findViewById(R.id.order_date);
            quantity = itemView.findViewById(R.id.quantity);
            order_price = itemView.findViewById(R.id.order_price);
        }
    }
}
