/*
 * Shows a game picker and returns the chosen game to the calling screen. onCreate reads the
 * calling page and the "with all" flag from the intent, then runs UpgradeGamesTask behind a
 * progress dialog. When the task succeeds or fails, its callback calls initViews. initViews fills
 * an expandable list and a letter side bar from GameManagerTable queries, filtered by which page
 * opened the picker. Picking a game sends a Umeng event and finishes with RESULT_OK and a
 * serializable Game; back finishes with RESULT_CANCELED.
 */
package com.elretro.shouyouxia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ExpandableListView;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.adapter.GameListExpandableAdapter;
import com.elretro.shouyouxia.customview.CustomProgress;
import com.elretro.shouyouxia.customview.SideBar;
import com.elretro.shouyouxia.http.service.game.GameService;
import com.elretro.shouyouxia.lib.PageFrom;
import com.elretro.shouyouxia.lib.Toast;
import com.elretro.shouyouxia.model.Game;
import com.elretro.shouyouxia.sqlite.GameManagerTable;
import com.elretro.shouyouxia.task.UpgradeGamesTask;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GameListActivity extends Activity implements UpgradeGamesTask.UpdateGamesListener {
	private ExpandableListView lvGameList;
	
	private GameService gameService;
	/**
	 * Holds the calling page's identity as a string; every branch compares it with
	 * PageFrom.map(SomeActivity.class).toString().
	 */
	private String pageFrom;
	private boolean isGameWithAll;
	/**
	 * Group label given to copied hot games. Its first character equals HotAlphabetAbbr, so the
	 * side bar entry and the hot group begin with the same character.
	 */
	private final static String HotAlphabet = "热门游戏";
	private final static String HotAlphabetAbbr = "热";
	
	private GameListExpandableAdapter gameListExpandableAdapter;

	private CustomProgress customProgress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_list);
		
		pageFrom = getIntent().getStringExtra("shouyouxia.PageFrom");
		isGameWithAll = getIntent().getBooleanExtra("shouyouxia.GameWithAll", false);
		
		// The list is built only after the upgrade task calls back, so the dialog covers the whole
		// wait.
		customProgress = new CustomProgress(this);
		customProgress.show(false);
		
		UpgradeGamesTask upgradeGamesTask = new UpgradeGamesTask(this, this);
		upgradeGamesTask.execute();
		
	}

	@Override
	public void onGameUpdateFinished() {
		customProgress.dismiss();
		initViews();
	}
	
	@Override
	public void onGameUpdateFailed() {
		customProgress.dismiss();
		Toast.show(this, "游戏更新失败");
		// The list is built even when the update fails, so the picker still opens with the data
		// stored from earlier.
		initViews();
	}

	/**
	 * Builds the game rows and the side bar letters for the calling page, then wires the adapter.
	 * If no branch matches the page, both lists stay empty.
	 */
	private void initViews() 
	{
		lvGameList = (ExpandableListView) findViewById(R.id.lvGameList);
		List<GameManagerTable> games = new ArrayList<GameManagerTable>();
		List<String> alphabets = new ArrayList<String>();
		List<GameManagerTable> hotGames = new ArrayList<GameManagerTable>();
		
		
		if(pageFrom.equals(PageFrom.map(ChongzhiActivity.class).toString()))
		{
			games = GameManagerTable.getAllGames("allowed_cz", true, true);
			if(isGameWithAll)
			{
				GameManagerTable gameTable = GameManagerTable.findAllGame();
				games.add(0, gameTable);
			}
			
			alphabets = GameManagerTable.getAlphabetList("allowed_cz", true, true);
		}
		else if(pageFrom.equals(PageFrom.map(ShouChongActivity.class).toString()))
		{
			games = GameManagerTable.getAllGames("allowed_cz", true, true);	
			if(isGameWithAll)
			{
				GameManagerTable gameTable = GameManagerTable.findAllGame();
				games.add(0, gameTable);
			}
			
			alphabets = GameManagerTable.getAlphabetList("allowed_cz", true, true);
		}
		else if(pageFrom.equals(PageFrom.map(DailianActivity.class).toString()))
		{
			// In the Dailian case the inserts run in this order: all-games row at 0, '#' at 0, hot
			// abbreviation at 0, hot games at 0. The rows then read hot games, all-games row, the
			// rest. The letters read "热", "#", the rest.
			hotGames = GameManagerTable.getHotGames("allowed_dl", true, false, false);
			hotGames = reformatHotGames(hotGames);
					
			games = GameManagerTable.getAllGames("allowed_dl", true, false);
			if(isGameWithAll) 
			{
				GameManagerTable gameTable = GameManagerTable.findAllGame();
				games.add(0, gameTable);
			}
			
			alphabets = GameManagerTable.getAlphabetList("allowed_dl", true, false);
			// The side bar gets a "#" entry only when the all-games row is added and the query
			// returned none.
			if(isGameWithAll && !alphabets.contains("#"))
			{
				alphabets.add(0, "#");
			}
			
			// The hot letter and the hot rows are added together, so the side bar never offers "热"
			// without a matching group.
			if(hotGames.size() != 0)
			{
				alphabets.add(0, HotAlphabetAbbr);
				games.addAll(0, hotGames);
			}
		}
		else if(pageFrom.equals(PageFrom.map(KaijuActivity.class).toString()))
		{
			hotGames = GameManagerTable.getHotGames("allowed_kj", true, false, true);
			hotGames = reformatHotGames(hotGames);
			
			games = GameManagerTable.getAllGames("allowed_kj", true, false);
			if(isGameWithAll)
			{
				GameManagerTable gameTable = GameManagerTable.findAllGame();
				games.add(0, gameTable);
			}
			
			alphabets = GameManagerTable.getAlphabetList("allowed_kj", true, false);
			
			if(hotGames.size() != 0)
			{
				alphabets.add(0, HotAlphabetAbbr);
				games.addAll(0, hotGames);
			}
			
		}
		else if(pageFrom.equals(PageFrom.map(MainActivity.class).toString()))
		{
			games = GameManagerTable.getAllGames(false);
			if(isGameWithAll)
			{
				GameManagerTable gameTable = GameManagerTable.findAllGame();
				games.add(0, gameTable);
			}
			
			alphabets = GameManagerTable.getAlphabetList(false);
		}
		
		SideBar sbPinyinIndicator = (SideBar) findViewById(R.id.sbPinyinIndicator);
		sbPinyinIndicator.setAlphabetList(alphabets);
		sbPinyinIndicator.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				// Collapses any open group first, so the section position points at the row that
				// is actually shown.
				int lastExpandedItem = gameListExpandableAdapter.getLastExpandedItem();
				if(lastExpandedItem >= 0) {
					lvGameList.collapseGroup(lastExpandedItem);
				}
				// The section key is the char code of the letter's first character, for example
				// 'A' gives 65. A result of -1 means no group has that section, and the list does
				// not move.
				int section = s.charAt(0);
				int position = gameListExpandableAdapter.getPositionForSection(section);
				if(position != -1) {
					lvGameList.setSelection(position);
				}
			}
		});
		gameListExpandableAdapter = new GameListExpandableAdapter(this, lvGameList, games);
		gameListExpandableAdapter.setGameDataSource(new GameListExpandableAdapter.GameDataSource() {
			
			// Called by the adapter for one game name, with the same column filters the page used
			// for the list. Its rows are the platforms listed under that game.
			@Override
			public List<GameManagerTable> getGamePlatforms(String gameName) {
				List<GameManagerTable> result = new ArrayList<GameManagerTable>();
				if(pageFrom.equals(PageFrom.map(ChongzhiActivity.class).toString()))
				{
					result = GameManagerTable.findGameWithGameName(gameName, "allowed_cz", true, true);
				}
				else if(pageFrom.equals(PageFrom.map(ShouChongActivity.class).toString()))
				{
					result = GameManagerTable.findGameWithGameName(gameName, "allowed_cz", true, true);
				}
				else if(pageFrom.equals(PageFrom.map(DailianActivity.class).toString()))
				{
					result = GameManagerTable.findGameWithGameName(gameName, "allowed_dl", true, false);
				}
				else if(pageFrom.equals(PageFrom.map(KaijuActivity.class).toString()))
				{
					result = GameManagerTable.findGameWithGameName(gameName, "allowed_kj", true, false);
				}
				else if(pageFrom.equals(PageFrom.map(MainActivity.class).toString()))
				{
					result = GameManagerTable.findGameWithGameName(gameName, null,  false, false);
				}
				
				return result;
			}
		});
        gameListExpandableAdapter.setGameSelectedListener(new GameListExpandableAdapter.OnGameSelectedListener() {
			
			@Override
			public void onGameSelected(GameManagerTable game) {
				game_selected(game);
			}
		});
        lvGameList.setAdapter(gameListExpandableAdapter);
	}
	
	/**
	 * Copies each hot game before setting its pinyin to HotAlphabet. The change goes on the
	 * copies, and all of them fall under one hot group.
	 */
	private List<GameManagerTable> reformatHotGames(List<GameManagerTable> hotGames) {
		List<GameManagerTable> reformatHotGames = new ArrayList<GameManagerTable>(hotGames.size());
		for(GameManagerTable hotGame : hotGames) {
			GameManagerTable copyGame = hotGame.copy();
			copyGame.setPinyin(HotAlphabet);
			reformatHotGames.add(copyGame);
		}
		return reformatHotGames;
	}
	
	private void game_selected(GameManagerTable gameTable)
	{
		// Wraps the table row in a Game so it can travel as a Serializable extra under
		// "shouyouxia.Game".
		Game game = new Game(gameTable);
		gameSelectAnalysis(game);
		Intent intent =  new Intent();//创建Intent对象
		Bundle bundle = new Bundle();//新建bundle包
		bundle.putSerializable("shouyouxia.Game", game);//放入Activity的bundle中

		intent.putExtras(bundle);

		setResult(RESULT_OK, intent);//通过intent返回结果

		finish();//关闭Activity 	
	}	
	
	private void gameSelectAnalysis(Game game)
	{
		// No event is sent for a game whose id is 0, or when the picker was opened from
		// MainActivity.
		if(game.getGameId() == 0)
			return;
		if(pageFrom.equals(PageFrom.map(MainActivity.class).toString())) 
			return;
		
		HashMap<String, String> mobclickMap = new HashMap<String, String>();
		
		mobclickMap.put("GameName", game.getGameName());
		// The event id gets a suffix for the calling page, for example Dailian gives
		// "ChooseGame_DL". The game name is sent as a parameter.
		String mobclickEventID = "ChooseGame_";
		if(pageFrom.equals(PageFrom.map(ChongzhiActivity.class).toString()))
		{
			mobclickEventID += "CZ";
		}
		else if(pageFrom.equals(PageFrom.map(ShouChongActivity.class).toString()))
		{
			mobclickEventID += "SC";
		}
		else if(pageFrom.equals(PageFrom.map(DailianActivity.class).toString()))
		{
			mobclickEventID += "DL";
		}
		else if(pageFrom.equals(PageFrom.map(KaijuActivity.class).toString()))
		{
			mobclickEventID += "KJ";
		}
		
		MobclickAgent.onEvent(this, mobclickEventID, mobclickMap);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		Intent intent =  new Intent();//创建Intent对象

		setResult(RESULT_CANCELED, intent);//通过intent返回结果
		
		cancelRequest();
		
		finish();
	}
	
	private void cancelRequest()
	{
		if(gameService != null)
		{
			gameService.cancelRequest();
			gameService = null;
		}
	}

}
