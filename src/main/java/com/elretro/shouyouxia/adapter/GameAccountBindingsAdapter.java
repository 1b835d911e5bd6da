/*
 * Shows game account tags as check box rows and tracks which tag indexes are checked. setGameTags
 * parses a "<b>"-separated string of number-prefixed tags into the tag list and a tag-to-index
 * map. gameBinds marks indexes as checked from a saved string, and row clicks toggle indexes when
 * clicking is enabled. mapGameBindings writes the checked indexes back into the same
 * "<b>"-separated form.
 */
package com.elretro.shouyouxia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.lib.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 游戏账号绑定标签适配器
 */

public class GameAccountBindingsAdapter extends BaseAdapter {
    private List<String> tags;
    private Map<String, Integer> tagMap;
    /**
     * False until setClickable(true) is called, so rows ignore clicks by default.
     */
    private boolean isClickable;
    /**
     * Holds only checked indexes, each mapped to true. An unchecked tag has no key.
     */
    private Map<Integer,Boolean> statesMap;//tagIndex作为key值
    private Context context;

    public GameAccountBindingsAdapter(Context context, String gameTags) {
        this.context = context;
        this.tags = new ArrayList<>();
        tagMap = new HashMap<>();
        statesMap = new HashMap<>();
        setGameTags(gameTags, false);
    }

    public void setClickable(boolean clickable) {
        isClickable = clickable;
    }

    /**
     * Each entry is matched by (\d+)(\D+) anywhere within it, so "3Rank" gives index 3 and tag
     * "Rank". An entry without digits followed by non-digits is logged and skipped. Tags are
     * appended and never cleared, so a repeated tag name is listed twice but maps to its last
     * index. A digit run too large for int throws NumberFormatException.
     */
    public void setGameTags(String gameTags, boolean isNotifyNeed) {
        if (gameTags == null || gameTags.length() == 0) return;

        String[] tagIndexList = gameTags.split("<b>");
        for (String tagIndex : tagIndexList) {
            String regex = "(\\d+)(\\D+)";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(tagIndex);
            if (matcher.find()) {
                int index = 0;
                String tag = "";
                String indexString = matcher.group(1);
                // Always true after a match, since group 1 needs at least one digit.
                if(indexString != null && indexString.length() > 0) {
                    index = Integer.valueOf(matcher.group(1));
                    tag = matcher.group(2);
                }
                tagMap.put(tag, index);
                tags.add(tag);
            } else {
                Log.debug(getClass(), "没有找到匹配");
            }
        }

        if (isNotifyNeed) {
            notifyDataSetChanged();
        }
    }

    /**
     * Each "index:value" pair marks that index checked. The value part is not read, and an entry
     * that does not split into exactly two parts is ignored. Existing checks are kept, and a
     * non-numeric index throws NumberFormatException.
     */
    public void gameBinds(String binds) {
        if(binds == null || binds.length() == 0) {
            return;
        }

        String[] bindings = binds.split("<b>");
        for (String aBinding : bindings) {
            String[] indexAndValue = aBinding.split(":");
            if (indexAndValue.length == 2) {
                int tagIndex = Integer.valueOf(indexAndValue[0]);

                statesMap.put(tagIndex, true);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Checked indexes 2 and 5 give "2:1<b>5:1", in HashMap key order, which is unspecified.
     * Returns null when nothing is checked.
     */
    public String mapGameBindings() {
        List<String> gameBindings = new ArrayList<>(statesMap.size());
        for (int key : statesMap.keySet()) {
            gameBindings.add(key + ":1");
        }

        if(gameBindings.size() == 0) return null;

        String bindings = "";
        for(int i = 0; i < gameBindings.size(); i++) {
            bindings += gameBindings.get(i);
            if(i != gameBindings.size() -1)
                bindings += "<b>";
        }
        return bindings;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public String getItem(int i) {
        return tags.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        String gameTag = tags.get(i);
        // Every tag in tags was put into tagMap in the same step, so unboxing here always finds a
        // value.
        int tagIndex = tagMap.get(gameTag);
        boolean state = false;
        if(statesMap.containsKey(tagIndex)) {
            state = statesMap.get(tagIndex);
        }

        GameTagViewHolder gameTagViewHolder;
        if(view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.layout_game_tag,viewGroup,false);

            gameTagViewHolder = new GameTagViewHolder();
            gameTagViewHolder.cbGameTag = (CheckBox) view.findViewById(R.id.cbGameTag);
            gameTagViewHolder.tvGameTag = (TextView) view.findViewById(R.id.tvGameTag);
            view.setTag(gameTagViewHolder);
        } else {
            gameTagViewHolder = (GameTagViewHolder) view.getTag();
        }

        gameTagViewHolder.gameTagId = tagIndex;
        gameTagViewHolder.cbGameTag.setChecked(state);
        gameTagViewHolder.tvGameTag.setText(gameTag);

        // A new listener is set on every bind. It reads the holder from the clicked view, so it
        // toggles the index this row currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isClickable) return;

                GameTagViewHolder holder = (GameTagViewHolder) view.getTag();
                int gameTagId = holder.gameTagId;
                holder.cbGameTag.setChecked(!holder.cbGameTag.isChecked());
                // Unchecking removes the key rather than storing false, which keeps statesMap
                // limited to checked indexes for mapGameBindings.
                if (holder.cbGameTag.isChecked()) {
                    statesMap.put(gameTagId, holder.cbGameTag.isChecked());
                } else {
                    statesMap.remove(gameTagId);
                }
            }
        });

        return view;
    }

    private static final class GameTagViewHolder {
        int gameTagId = 0;
        CheckBox cbGameTag;
        TextView tvGameTag;
    }
}
