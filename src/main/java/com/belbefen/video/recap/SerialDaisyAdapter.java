/*
 * Binds a RecyclerView grid to a list of ProductResponse owned by the caller. The item count and
 * each cell's name are read from that list directly, so changes to it show once the adapter is
 * notified. Every cell loads the one imageUrl given at construction through AppController's shared
 * ImageLoader.
 */
package com.belbefen.video.recap;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.belbefen.video.recap.model.ProductResponse;

import java.util.List;

/**
 * The episode grid's adapter. It keeps the very list it is given, so the screen's list and the
 * grid stay one; each cell shows the episode's name and the show image.
 */
public class SerialDaisyAdapter extends RecyclerView.Adapter<SerialDaisyAdapter.ViewHolder> {

    private final List<ProductResponse> mProductList;
    private final Context mContext;
    private final String imageUrl;

    public SerialDaisyAdapter(List<ProductResponse> list, Context context, String imageUrl) {
        this.mProductList = list;
        this.mContext = context;
        this.imageUrl = imageUrl;
    }

    public void addSongList(List<ProductResponse> list) {
        // Adds to the very list the caller passed in, so the caller sees the new items too.
        mProductList.addAll(list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.serial_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(mProductList.get(position).getProductName());
        // Every cell uses the same URL, so after the first load the image can come from the
        // loader's in-memory cache instead of a new fetch.
        holder.image.setImageUrl(imageUrl, AppController.getInstance().getImageLoader());
    }

    @Override
    public int getItemCount() {
        return mProductList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final NetworkImageView image;

        ViewHolder(View view) {
            super(view);
            // Looked up once per inflated cell; serial_item must contain views with these ids.
            name = view.findViewById(R.id.name);
            image = view.findViewById(R.id.image);
        }
    }
}
