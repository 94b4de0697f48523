/*
 * Shows each saved place's name and address in an itemsearch row and, on a tap, passes that place
 * to the listener supplied by the screen that owns the list.
 */
package com.example.eltaxi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Rows of saved places; a tap hands the row's address and coordinates to the listener.
 */
public class Adaptersearch extends RecyclerView.Adapter<Adaptersearch.ViewHolder> {

    /**
     * Implemented by the owning screen. It receives the coordinates already converted to doubles.
     */
    public interface OnItemClickListener {
        void onItemClick(String address, double lat, double lng);
    }

    private final ArrayList<Modelsearch> items;
    private final Context context;
    private final OnItemClickListener listener;

    public Adaptersearch(ArrayList<Modelsearch> items, Context context, OnItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.itemsearch, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Modelsearch item = items.get(position);
        holder.name.setText(item.getName());
        holder.address.setText(item.getAddress());
        // Latitude and longitude stay strings in the model and are parsed only when the row is
        // tapped. A value that is not a number throws NumberFormatException at tap time rather
        // than while binding.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(item.getAddress(),
                Double.parseDouble(item.getLat()), Double.parseDouble(item.getLng())));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the two text views found in each inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, address;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.textname);
            address = itemView.findViewById(R.id.textaddress);
        }
    }
}
