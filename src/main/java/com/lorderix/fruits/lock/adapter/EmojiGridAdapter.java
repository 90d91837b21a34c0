/*
 * Backs a grid with one square ImageView per drawable id, reusing recycled cells and only setting
 * a new image on them.
 */
package com.lorderix.fruits.lock.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The emoji picker's cells: one per drawable id, the position being the index into the array.
 */
public class EmojiGridAdapter extends BaseAdapter {

    private final Context context;
    private final int[] drawableIds;

    public EmojiGridAdapter(Context context, int[] drawableIds) {
        this.context = context;
        this.drawableIds = drawableIds;
    }

    @Override
    public int getCount() {
        return drawableIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed drawable id, while getItemId gives the position, so click listeners
        // see the array index.
        return drawableIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView cell = (ImageView) convertView;
        if (cell == null) {
            // 48 dp in pixels, truncated, so at density 2.0 a cell is 96 x 96 px. Only new cells
            // get this size; recycled cells keep theirs.
            int size = (int) (48 * context.getResources().getDisplayMetrics().density);
            cell = new ImageView(context);
            cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        cell.setImageResource(drawableIds[position]);
        return cell;
    }
}
