/*
 * Feeds a grid with one bordered, centred text cell for each GameManagerTable entry, showing that
 * entry's platform name. setGames swaps in the whole list and redraws. Cells are built once and
 * then reused, and only their text changes from one position to the next.
 */
package com.elretro.shouyouxia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elretro.shouyouxia.sqlite.GameManagerTable;

import java.util.ArrayList;
import java.util.List;

/**
 * One grid cell per platform of a game, labelled with the platform name, in the order of the list
 * given to setGames.
 */
public class GameListPlatformAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty, so the grid shows nothing until setGames is called. setGames stores the given
     * list itself, so later changes to that list show after the next redraw.
     */
    private List<GameManagerTable> games = new ArrayList<GameManagerTable>();

    public GameListPlatformAdapter(Context context) {
        this.context = context;
    }

    public void setGames(List<GameManagerTable> games) {
        this.games = games;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public Object getItem(int position) {
        return games.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvPlatform = (TextView) convertView;
        // A cell is styled only when there is no recycled one; a reused cell keeps this styling
        // and just gets new text below.
        if (tvPlatform == null) {
            float density = context.getResources().getDisplayMetrics().density;
            tvPlatform = new TextView(context);
            tvPlatform.setGravity(Gravity.CENTER);
            tvPlatform.setSingleLine(true);
            tvPlatform.setTextColor(0xFF333333);
            tvPlatform.setTextSize(14);
            // Padding and corner radius are in dp scaled by density; at density 2.0, for example,
            // 8 dp gives 16 px of padding above and below.
            tvPlatform.setPadding(0, (int) (8 * density), 0, (int) (8 * density));
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
            border.setStroke(1, 0xFFDDDDDD);
            border.setCornerRadius(4 * density);
            tvPlatform.setBackgroundDrawable(border);
        }
        tvPlatform.setText(games.get(position).getPlatform().getPlatformName());
        return tvPlatform;
    }
}
