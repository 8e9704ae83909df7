/*
 * Backs a ListView with ProductResponse rows kept in insertion order, some of them marked as
 * section headers. addSectionHeaderItem records the index the item is about to get and then
 * appends it like any row. getItemViewType checks that index set, and getView picks the header or
 * row layout by that type and shows the name.
 */
package com.belbefen.video.recap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belbefen.video.recap.model.ProductResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The link lists' adapter: rows and section headers in the order they were added, each showing
 * the product's name.
 */
public class CustomAdapter extends BaseAdapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    private final ArrayList<ProductResponse> mData = new ArrayList<>();
    private final Set<Integer> sectionHeaders = new HashSet<>();
    private final LayoutInflater mInflater;

    public CustomAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void addItem(ProductResponse item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(ProductResponse item) {
        // mData.size() before the add is the new item's index: after two rows, a header lands at
        // position 2. Positions never shift, since items are only appended.
        sectionHeaders.add(mData.size());
        addItem(item);
    }

    @Override
    public int getItemViewType(int position) {
        return sectionHeaders.contains(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ProductResponse getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already has the right layout, because the ListView hands back only views
        // of the same type. Both layouts need a TextView as their root for the cast below.
        if (convertView == null) {
            int layout = getItemViewType(position) == TYPE_HEADER ? R.layout.list_header : R.layout.list_item;
            convertView = mInflater.inflate(layout, parent, false);
        }
        ((TextView) convertView).setText(mData.get(position).getProductName());
        return convertView;
    }
}
