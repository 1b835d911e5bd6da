/*
 * Fills an expandable list where each group row is a game and its only child row is a grid of that
 * game's platforms. Group rows come from the list passed to the constructor. Child rows ask the
 * GameDataSource for platforms by game name, so setGameDataSource must be called before any group
 * is expanded. Choosing a platform in the grid, or expanding the entry whose name matches the
 * all_game string, is reported to the OnGameSelectedListener. The adapter collapses the previously
 * opened game through the ExpandableListView it was given, so opening a game closes the one opened
 * before it.
 */
package com.elretro.shouyouxia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.customview.GridViewNoScroll;
import com.elretro.shouyouxia.sqlite.GameManagerTable;

import java.util.List;

public class GameListExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Receives the chosen game: either a platform entry from a child grid or the all-games group
     * row itself.
     */
    public interface OnGameSelectedListener {
        public void onGameSelected(GameManagerTable game);
    }

    /**
     * Looks up the platform entries for a game name; getChild and getChildView call it on every
     * run, and nothing here caches the result.
     */
    public interface GameDataSource {
        List<GameManagerTable> getGamePlatforms(String gameName);
    }

    /**
     * Holds the group row's child views in the row's tag, so a recycled row skips findViewById.
     */
    private static final class GameViewHolder {
        TextView tvGameName;
        ImageView ivGameIcon;
        TextView tvGameListHeader;
    }

    private static final class PlatformViewHolder {
        GridViewNoScroll gvGameListPlatform;
    }

    private List<GameManagerTable> gameNameList;
    private LayoutInflater layoutInflater;
    private GameDataSource gameDataSource;
    private Context context;
    private OnGameSelectedListener gameSelectedListener;
    private ExpandableListView parentListView;
    /**
     * Group position of the game whose platform grid is open, or -1 when none is open.
     */
    private int lastExpandedItem = -1;
    /**
     * The list is kept as given rather than copied, so later changes to it appear after
     * notifyDataSetChanged. The parent is kept so onGroupExpanded can collapse groups.
     */
    public GameListExpandableAdapter(Context context,
                                     ExpandableListView parent,
                                     List<GameManagerTable> gameNameList) {
        this.parentListView = parent;
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.gameNameList = gameNameList;
    }

    public void setGameDataSource(GameDataSource gameDataSource) {
        this.gameDataSource = gameDataSource;
    }

    public void setGameSelectedListener(OnGameSelectedListener gameSelectedListener) {
        this.gameSelectedListener = gameSelectedListener;
    }

    public int getLastExpandedItem() {
        return lastExpandedItem;
    }

    @Override
    public int getGroupCount() {
        return gameNameList.size();
    }

    /**
     * Each game has exactly one child row, which holds the whole platform grid rather than one row
     * per platform.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return gameNameList.get(groupPosition);
    }

    /**
     * Returns the entry at childPosition from a fresh data-source lookup; since each group reports
     * one child, only position 0 is asked for, which is the game's first platform.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        String gameName = gameNameList.get(groupPosition).getGameName();
        List<GameManagerTable> gameTables = gameDataSource.getGamePlatforms(gameName);
        return gameTables.get(childPosition);
    }

    /**
     * Ids are plain positions, which is why hasStableIds reports false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GameViewHolder gameViewHolder;
        if (convertView == null) {
            gameViewHolder = new GameViewHolder();
            convertView = layoutInflater.inflate(R.layout.game_list_body_expandable, parent, false);
            gameViewHolder.ivGameIcon = (ImageView) convertView.findViewById(R.id.ivGameIcon);
            gameViewHolder.tvGameName = (TextView) convertView.findViewById(R.id.tvGameName);
            gameViewHolder.tvGameListHeader = (TextView) convertView.findViewById(R.id.tvGameListHeader);
            convertView.setTag(gameViewHolder);
        } else {
            gameViewHolder = (GameViewHolder) convertView.getTag();
        }
        GameManagerTable game = gameNameList.get(groupPosition);
        gameViewHolder.tvGameName.setText(game.getGameName());
        // Icons load asynchronously by the game's icon name and are cached in memory only. They
        // decode as RGB_565, which uses two bytes per pixel instead of four, and the default
        // drawable shows while loading or on failure.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.advertisement_default)
                .showImageOnFail(R.drawable.advertisement_default).cacheInMemory(true)
                .cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoader.getInstance().displayImage("https://www.images.example:8443/ImageApp/" + game.getIcon(),
                gameViewHolder.ivGameIcon, options);
        // Shows the pinyin header only on the first game of its letter, because
        // getPositionForSection returns the first matching index. With pinyin A.., A.., B.., rows
        // 0 and 2 get headers and row 1 hides it. Row 1 still needs the hide call, since a
        // recycled row may carry a header.
        if (getPositionForSection(game.getPinyin().charAt(0)) == groupPosition) {
            gameViewHolder.tvGameListHeader.setVisibility(View.VISIBLE);
            gameViewHolder.tvGameListHeader.setText(game.getPinyin());
        } else {
            gameViewHolder.tvGameListHeader.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        // Clears the tracker only when the open game itself collapses; collapsing any other group
        // leaves it in place.
        if (groupPosition == lastExpandedItem) {
            lastExpandedItem = -1;
        }
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Closes the previously opened game so only one platform grid is open at a time.
        if (lastExpandedItem != -1) {
            parentListView.collapseGroup(lastExpandedItem);
        }
        String gameName = gameNameList.get(groupPosition).getGameName();
        // The all-games entry is never recorded as expanded: it only reports itself to the
        // listener, and super.onGroupExpanded is skipped for it.
        if (gameName.equals(context.getString(R.string.all_game))) {
            if (gameSelectedListener != null) {
                gameSelectedListener.onGameSelected(gameNameList.get(groupPosition));
            }
        } else {
            super.onGroupExpanded(groupPosition);
            lastExpandedItem = groupPosition;
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        String gameName = gameNameList.get(groupPosition).getGameName();
        final List<GameManagerTable> games = gameDataSource.getGamePlatforms(gameName);
        // A single platform entry with game id 0 always gets a freshly inflated grid with no
        // adapter and zero padding instead of a recycled view. Its tag is still set so the other
        // branch can reuse the view later.
        if (games.size() == 1 && games.get(0).getGameId() == 0) {
            convertView = layoutInflater.inflate(R.layout.game_list_platform_expand, parent, false);
            PlatformViewHolder platformViewHolder = new PlatformViewHolder();
            platformViewHolder.gvGameListPlatform = (GridViewNoScroll) convertView.findViewById(R.id.gvGameListPlatform);
            platformViewHolder.gvGameListPlatform.setPadding(0, 0, 0, 0);
            convertView.setTag(platformViewHolder);
        } else {
            PlatformViewHolder platformViewHolder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.game_list_platform_expand, parent, false);
                platformViewHolder = new PlatformViewHolder();
                platformViewHolder.gvGameListPlatform = (GridViewNoScroll) convertView.findViewById(R.id.gvGameListPlatform);
                convertView.setTag(platformViewHolder);
            } else {
                platformViewHolder = (PlatformViewHolder) convertView.getTag();
            }
            // A new GameListPlatformAdapter is built on every bind. games is final so the click
            // listener picks the tapped platform from this same list.
            GameListPlatformAdapter gameListPlatformAdapter = new GameListPlatformAdapter(context);
            gameListPlatformAdapter.setGames(games);
            platformViewHolder.gvGameListPlatform.setAdapter(gameListPlatformAdapter);
            platformViewHolder.gvGameListPlatform.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (gameSelectedListener != null) {
                        gameSelectedListener.onGameSelected(games.get(position));
                    }
                }
            });
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows cannot be selected as a whole; taps are handled by the grid's item click
        // listener.
        return false;
    }

    /**
     * Scans linearly for the first group whose uppercased pinyin starts with the char code
     * section, and returns -1 when none matches. Each group row bind can therefore cost up to one
     * comparison per game.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getGroupCount(); i++) {
            String sortStr = gameNameList.get(i).getPinyin();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

}
