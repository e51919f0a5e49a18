/*
 * Binds each Item's bitmap and title into a row inflated from the given layout, reusing
 * convertView when one is offered. It colours the row at Constants.selectedIndex and clears the
 * colour on every other row.
 */
package com.vellaren.slowshutter.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaren.slowshutter.R;

import java.util.ArrayList;

/** Shows each Item in the given layout and marks the one at Constants.selectedIndex. */
public class CustomGridViewAdapter extends ArrayAdapter<Item> {
    public static final int SELECTED_COLOR = Color.rgb(21, 101, 192);
    private final int layoutResourceId;

    public CustomGridViewAdapter(Context context, int layoutResourceId, ArrayList<Item> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(this.layoutResourceId, parent, false);
        }
        Item item = getItem(position);
        ((ImageView) row.findViewById(R.id.item_image)).setImageBitmap(item.getImage());
        ((TextView) row.findViewById(R.id.item_text)).setText(item.getTitle());
        // The background is set on every bind, so a reused row never keeps the mark from an
        // earlier position. With selectedIndex 3, only position 3 gets SELECTED_COLOR.
        row.setBackgroundColor(position == Constants.selectedIndex ? SELECTED_COLOR : Color.TRANSPARENT);
        return row;
    }
}
