/*
 * Screen for listing a game account for sale: the user picks a game, describes the account, enters
 * login and server details, a price, a four-character private code and optional images, then
 * confirms a warning screen. After confirmation the order is built, any images are compressed and
 * uploaded, and the order is submitted; each step is chained through callbacks (onActivityResult,
 * onCompressFinished, onResponse) rather than called directly. The entered account details are
 * stored locally per game id on submit and restored when that game is picked again. A successful
 * submit opens the finish screen, posts an order event on the EventBus and closes the host
 * activity.
 */
package com.elretro.shouyouxia.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.activity.GameListActivity;
import com.elretro.shouyouxia.activity.ImageGalleryActivity;
import com.elretro.shouyouxia.activity.OrderWarningActivity;
import com.elretro.shouyouxia.activity.PayDoneFinishActivity;
import com.elretro.shouyouxia.adapter.GameAccountBindingsAdapter;
import com.elretro.shouyouxia.adapter.UploadImageViewAdapter;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.CustomProgress;
import com.elretro.shouyouxia.customview.GridViewNoScroll;
import com.elretro.shouyouxia.customview.ScaleableEditText;
import com.elretro.shouyouxia.event.OrderEvent;
import com.elretro.shouyouxia.http.ErrorCodeMapping;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.kaiju.KaijuService;
import com.elretro.shouyouxia.lib.Constant;
import com.elretro.shouyouxia.lib.Format;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.lib.PageFrom;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.lib.Toast;
import com.elretro.shouyouxia.lib.Util;
import com.elretro.shouyouxia.model.Game;
import com.elretro.shouyouxia.model.GameAccount;
import com.elretro.shouyouxia.model.KaijuOrder;
import com.elretro.shouyouxia.sqlite.KaiJuAccountTable;
import com.elretro.shouyouxia.task.CompressImageFileTask;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own listener for both the HTTP service responses and the image compression task, so
 * those callbacks drive the upload-then-submit sequence.
 */
public class KaijuSellFragment extends Fragment implements ServiceListener,CompressImageFileTask.OnCompressImageListener {

    private TextView tvKaijuSellGameChoose;
    private CustomProgress customProgress;

    /**
     * Given the parent ScrollView in onCreateView via setParentScrollView.
     */
    private ScaleableEditText etKaijuDetailedInfo;
    private EditText etKaijuGameAccount;
    private EditText etKaijuGameAccountPassword;
    private EditText etKaijuGameAccountServer;
    private EditText etKaijuGameAccountServerName;

    private EditText etKaijuPrice;
    private TextView tvPriceUnit;
    /**
     * Shared LayoutParams of the price field, resized in place as the price text grows and reset
     * to the original width when the field is emptied.
     */
    private ViewGroup.LayoutParams layoutParams;

    private EditText etPrivateCode;

    // upload images
    private UploadImageViewAdapter uploadImageViewAdapter;

    private GridViewNoScroll gvGameBinds;
    private GameAccountBindingsAdapter bindingsAdapter;


    /**
     * Null until a game is returned from GameListActivity; validation rejects the form while it is
     * null, and submitKaijuOrder relies on that.
     */
    private Game game;
    /**
     * Created lazily on first use and set back to null by cancelRequest, so the next request gets
     * a fresh instance from getInstance.
     */
    private KaijuService kaijuService;
    /**
     * Built from the form in uploadKaijuImages, gets uploaded image data merged in after the file
     * upload, and is replaced by the server's parsed order after a successful submit.
     */
    private KaijuOrder kaijuOrder;


    /**
     * Returns a new instance with no arguments each call; all state is filled in later through the
     * UI and activity results.
     */
    public static KaijuSellFragment getInstance(){
        return new KaijuSellFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_kaiju_sell, container, false);
        customProgress = new CustomProgress(getActivity());

        final ScrollView svKaijuSell = (ScrollView)fragmentView.findViewById(R.id.svKaijuSell);

        tvKaijuSellGameChoose = (TextView)fragmentView.findViewById(R.id.tvKaijuSellGameChoose);
        tvKaijuSellGameChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), GameListActivity.class);
                it.putExtra("shouyouxia.PageFrom", PageFrom.map(getActivity()));
                // The result comes back in onActivityResult under GAME_LIST_CODE, where the chosen
                // game is stored and the form is reset for it.
                startActivityForResult(it, RequestCode.GAME_LIST_CODE);
            }
        });

        etKaijuDetailedInfo = (ScaleableEditText)fragmentView.findViewById(R.id.etKaijuDetailedInfo);
        etKaijuDetailedInfo.setParentScrollView(svKaijuSell);

        etKaijuGameAccount = (EditText)fragmentView.findViewById(R.id.etKaijuGameAccount);
        etKaijuGameAccountPassword = (EditText)fragmentView.findViewById(R.id.etKaijuGameAccountPassword);
        etKaijuGameAccountServer = (EditText)fragmentView.findViewById(R.id.etKaijuGameAccountServer);
        etKaijuGameAccountServerName = (EditText)fragmentView.findViewById(R.id.etKaijuGameAccountServerName);

        etKaijuPrice = (EditText)fragmentView.findViewById(R.id.etKaijuPrice);
        tvPriceUnit = (TextView)fragmentView.findViewById(R.id.tvPriceUnit);

        etPrivateCode = (EditText)fragmentView.findViewById(R.id.etPrivateCode);

        // upload images
        GridViewNoScroll gvKaijuUploadImages = (GridViewNoScroll)fragmentView.findViewById(R.id.gvKaijuUploadImages);
        uploadImageViewAdapter = new UploadImageViewAdapter(getActivity());
        gvKaijuUploadImages.setAdapter(uploadImageViewAdapter);
        gvKaijuUploadImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only positions the adapter accepts open the gallery, and the gallery is capped
                // at the adapter's remaining image count so the total cannot exceed the adapter's
                // limit.
                if (uploadImageViewAdapter.isPossibleToClick(position)){
                    Intent intent = new Intent(getActivity(), ImageGalleryActivity.class);
                    intent.putExtra("shouyouxia.max.images", uploadImageViewAdapter.getRestCount());
                    intent.putExtra("shouyouxia.image_title", getString(R.string.kaiju_sell_image_selection_title));
                    startActivityForResult(intent, RequestCode.IMAGE_ALBUM);
                }
            }
        });


        // 游戏绑定信息
        gvGameBinds = (GridViewNoScroll)fragmentView.findViewById(R.id.gvGameBinds);
        bindingsAdapter = new GameAccountBindingsAdapter(getActivity(), "");
        bindingsAdapter.setClickable(true);
        gvGameBinds.setAdapter(bindingsAdapter);


        etKaijuGameAccountServer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // matches() needs the whole text to be 1 to 10 digits; otherwise the last
                // character is dropped. Example: typing "12a" leaves "12". setText re-enters this
                // watcher, so a pasted "ab" shrinks to "a" and then to "" before it stops.
                if (!isEmpty(s.toString()) && !s.toString().matches("^\\d{1,10}")){
                    Log.debug(this.getClass(), "afterTextChanged   " + s);
                    etKaijuGameAccountServer.setText(s.toString().substring(0, s.length() -1));
                    // Moves the cursor to the end, since setText would otherwise reset it.
                    etKaijuGameAccountServer.setSelection(etKaijuGameAccountServer.getText().length());
                }
            }
        });

        layoutParams = etKaijuPrice.getLayoutParams();
        // Captured once so the empty-field branch below can restore the width from the layout.
        final int defaultWidth = layoutParams.width;

        // Same view as etKaijuPrice, found again for use inside the watcher.
        final EditText editText = (EditText)fragmentView.findViewById(R.id.etKaijuPrice);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isEmpty(s.toString())) {
                    // Accepts only 1 to 4 whole digits, so at most 9999. Example: "12345" has its
                    // last digit cut to "1234", and a non-digit typed at the end is removed the
                    // same way.
                    if (s.toString().matches("^\\d{1,4}")) {
                        String price = s.toString().substring(0);
                        // A value of zero is refused by dropping the last character: "0" becomes
                        // "", which re-enters the watcher through the empty branch and restores
                        // the default width. "05" parses to 5 and is kept.
                        if (Integer.valueOf(price) != 0) {
                            TextPaint textPaint = editText.getPaint();
                            // The field's width is set to the measured width of the text plus two
                            // extra characters as margin, so the unit label can sit right after
                            // the digits.
                            layoutParams.width = (int) textPaint.measureText(editText.getText().toString() + "10");	// 余量
                            editText.setLayoutParams(layoutParams);
                            tvPriceUnit.setVisibility(View.VISIBLE);
                        } else {
                            editText.setText(s.toString().substring(0, s.length() - 1));
                            editText.setSelection(editText.getText().length());
                        }
                    } else {
                        editText.setText(s.toString().substring(0, s.length() - 1));
                        editText.setSelection(editText.getText().length());
                    }
                } else {
                    layoutParams.width = defaultWidth;
                    editText.setLayoutParams(layoutParams);
                    // INVISIBLE rather than GONE keeps the label's space in the layout while the
                    // price is empty.
                    tvPriceUnit.setVisibility(View.INVISIBLE);
                }
            }
        });

        TextView tvKaijuRequestNext = (TextView)fragmentView.findViewById(R.id.tvKaijuRequestNext);
        tvKaijuRequestNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation only opens the warning screen; the actual upload starts in
                // onActivityResult when that screen returns RESULT_OK under OrderWarning.
                if (isAllInformationCorrect()){
                    Intent it = new Intent(getActivity(), OrderWarningActivity.class);
                    it.putExtra("shouyouxia.type", Constant.OrderType.KaijuPublish);
                    startActivityForResult(it, RequestCode.OrderWarning);
                }
            }
        });

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name so the analytics page time is
        // counted.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    /**
     * Whitespace-only text counts as empty because the string is trimmed first.
     */
    private boolean isEmpty(String s){
        if (s == null || "".equals(s.trim()))
            return true;
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on every hidden-state change, whether the fragment is being hidden or shown,
        // dropping any request in flight.
        cancelRequest();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent it) {
        // Cancelled or failed results are ignored, so the form keeps its current state.
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == RequestCode.GAME_LIST_CODE) {
                game = (Game) it.getSerializableExtra("shouyouxia.Game");
                tvKaijuSellGameChoose.setText(Format.formatGamePlatform(game));
                // Clears the description, images and price, and refills or clears the account
                // fields from what was stored locally for this game id.
                rollbackLayout(game.getGameId());
                bindingsAdapter.setGameTags(game.getGameTags(), true);
            }else if (requestCode == RequestCode.IMAGE_ALBUM){
                String selected_path = it.getStringExtra("shouyouxia.image_path");
                // The gallery returns the selected paths as one string joined by "<d>", split back
                // into separate paths here.
                String[] pathes = Format.deformatImagesStoreInDB(selected_path, "<d>");
                uploadImageViewAdapter.addImages(Arrays.asList(pathes));
            }else if (requestCode == RequestCode.OrderWarning){
                // Confirmation of the warning screen is what starts the upload and submit chain.
                uploadKaijuImages();
            }
        }
    }

    @Override
    public void onResponse(int request, Status status, String responseBody) {
        // 结束全屏progerss
        Log.info(this.getClass(), "onResponse response data " + request + " " + responseBody + " " + status.toString());
        // The progress stays up after a successful file upload because the submit request follows
        // right away; any other response, or a failed upload, dismisses it.
        if (customProgress.isShowing() && (request != RequestCode.HTTP_KAIJU_ORDER_FILE_UPLOAD || status.getState() != 0)){
            customProgress.dismiss();
        }
        // States 73, 74 and 75 show the same message for any request; 91, 28 and 42 get their own
        // messages only for the submit request. Any other non-zero state goes to ErrorCodeMapping,
        // and only state 0 reaches the success branch.
        if (status.getState() == 74 || status.getState() == 75 || status.getState() == 73){
            Toast.show(getActivity(), "您所发布的账号有关联订单正在进行交易，请稍后再发布该订单");
        }else if (status.getState() == 91 && request == RequestCode.HTTP_KAIJU_ORDER_SUBMIT){
            Toast.show(getActivity(), "该账号已被其他用户上传，请联系客服确认账号归属");
        }else if (status.getState() == 28 && request == RequestCode.HTTP_KAIJU_ORDER_SUBMIT){
            Toast.show(getActivity(),"根据银行规定，单次订单金额不得超过5000，如有该类订单请联系手游侠客服");
        }else if (status.getState() == 42 && request == RequestCode.HTTP_KAIJU_ORDER_SUBMIT){
            Toast.show(getActivity(),"该游戏无法进行账号交易操作");
        }else if(status.getState() != 0){
            ErrorCodeMapping.map(getActivity(), status);
        }else{
            if (request == RequestCode.HTTP_KAIJU_ORDER_FILE_UPLOAD){
                // The upload response adds the server's image data to the pending order before it
                // is submitted.
                kaijuOrder.parseKaijuImageObject(responseBody);
                submitKaijuOrder();
            }else if (request == RequestCode.HTTP_KAIJU_ORDER_SUBMIT){
                String eventID = "KJSubmit";
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", eventID);
                MobclickAgent.onEvent(getActivity(), eventID, map);


                // Replaces the locally built order with the one returned by the server, whose id
                // and price are passed to the finish screen and the event.
                kaijuOrder = KaijuOrder.parseKaijuOrderObjectStatic(responseBody);
                Intent it = new Intent(getActivity(), PayDoneFinishActivity.class);
                it.putExtra("shouyouxia.Order.id", kaijuOrder.getOrderId());
                it.putExtra("shouyouxia.Order.price", kaijuOrder.getPrice());
                it.putExtra("shouyouxia.type", Constant.OrderType.KaijuPublish);
                startActivity(it);
                sendKjSuccessOrderEvent(kaijuOrder);

                // Reports success to the host activity and closes it, so the form does not stay on
                // the back stack after the finish screen opens.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }else{
                Log.info(this.getClass(), "onResponse unknown message comes " + request);
            }
        }
    }

    /**
     * Copies the order's id, game icon, game name, platform name and description into an
     * OrderEvent of type "kj_submit" and posts it on the default EventBus.
     */
    private void sendKjSuccessOrderEvent(KaijuOrder order){
        OrderEvent orderEvent = new OrderEvent();
        orderEvent.orderType = "kj_submit";
        orderEvent.orderId = order.getOrderId();
        orderEvent.icon = order.getGame().getIcon();
        orderEvent.gameName = order.getGame().getGameName();
        orderEvent.platformName = order.getGame().getPlatform().getPlatformName();
        orderEvent.description = order.getDescription();
        EventBus.getDefault().post(orderEvent);
    }

    /**
     * Called after a new game is chosen so fields from the previous game do not carry over.
     * Account fields come from the locally saved row for game_id when one exists and are cleared
     * otherwise.
     */
    private void rollbackLayout(int game_id){
        etKaijuDetailedInfo.setText(null);
        uploadImageViewAdapter.clear();
        KaiJuAccountTable table = KaiJuAccountTable.selectKaiJuDataWithGameId(game_id);
        if (table == null){
            etKaijuGameAccount.setText(null);
            etKaijuGameAccountPassword.setText(null);
            etKaijuGameAccountServer.setText(null);
            etKaijuGameAccountServerName.setText(null);
        }else{
            etKaijuGameAccount.setText(table.getGameAccount());
            etKaijuGameAccountPassword.setText(table.getGamePassword());
            etKaijuGameAccountServer.setText(table.getGameServer());
            etKaijuGameAccountServerName.setText(table.getServerName());
        }

        etKaijuPrice.setText(null);
    }

    /**
     * Checks fields in a fixed order and shows a toast for the first failure only. Spaces are
     * stripped before each check, so a field of spaces counts as empty. The server name field is
     * not checked.
     */
    private boolean isAllInformationCorrect(){
        if (game == null){
            Toast.show(getActivity(), getString(R.string.kaiju_sell_missing_select_game));
            return false;
        }
        if (TextUtils.isEmpty(etKaijuDetailedInfo.getText().toString().replace(" ", ""))){
            Toast.show(getActivity(), getString(R.string.kaiju_sell_missing_detailed_info));
            return false;
        }
        if (TextUtils.isEmpty(etKaijuGameAccount.getText().toString().replace(" ", "")) ||
            TextUtils.isEmpty(etKaijuGameAccountPassword.getText().toString().replace(" ", "")) ||
                    TextUtils.isEmpty(etKaijuGameAccountServer.getText().toString().replace(" ", ""))){
            Toast.show(getActivity(), getString(R.string.kaiju_sell_missing_account_info));
            return false;
        }
        if (TextUtils.isEmpty(etKaijuPrice.getText().toString().replace(" ", ""))){
            Toast.show(getActivity(), getString(R.string.kaiju_sell_missing_price));
            return false;
        }

        if (TextUtils.isEmpty(etPrivateCode.getText().toString().replace(" ", ""))){
            Toast.show(getActivity(), getString(R.string.game_private_code_empty));
            return false;
        }
        // After removing spaces the private code must be exactly 4 characters and pass
        // Util.checkAllChinese.
        if (etPrivateCode.getText().toString().replace(" ", "").length() != 4
                || !Util.checkAllChinese(etPrivateCode.getText().toString().replace(" ", ""))){
            Toast.show(getActivity(), getString(R.string.game_private_code_incorrect));
            return false;
        }
        return true;
    }

    /**
     * Builds the order from the current form, then either submits at once when no images were
     * added or compresses them first; compression ends in onCompressFinished.
     */
    private void uploadKaijuImages(){
        GameAccount gameAccount = new GameAccount(etKaijuGameAccount.getText().toString(),
                etKaijuGameAccountPassword.getText().toString(),
                etKaijuGameAccountServer.getText().toString());
        gameAccount.setServerName(etKaijuGameAccountServerName.getText().toString());
        // The money unit string is removed before parsing. Example: with the watcher's limits,
        // "250" parses to 250.0f.
        float price = Float.parseFloat(etKaijuPrice.getText().toString().replace(getString(R.string.money_unit), ""));
        kaijuOrder = new KaijuOrder(etKaijuDetailedInfo.getText().toString(), price, gameAccount);
        if (uploadImageViewAdapter.getImagePaths().size() == 0){
            submitKaijuOrder();
        }else{
            // Shown before compression and dismissed in onCompressFinished, which then shows it
            // again for the upload.
            customProgress.show(false);
            CompressImageFileTask compressImageFileTask = new CompressImageFileTask(this);
            compressImageFileTask.setCompressFiles(uploadImageViewAdapter.getImagePaths());
            // Compressed copies go to the app's KJ cache directory with the "kj_" prefix.
            compressImageFileTask.execute(ShouYouXiaApplication.getInstance().getKJCacheDirectory(), ("kj_"));
        }
    }

    @Override
    public void onCompressFinished(final List<String> pathes) {
        if (customProgress.isShowing()){
            customProgress.dismiss();
        }
        if (pathes != null && pathes.size() != 0){
            if (kaijuService == null){
                kaijuService = KaijuService.getInstance(this);
            }
            List<File> files = new ArrayList<File>(pathes.size());
            for (String path : pathes){
                File file = new File(path);
                files.add(file);
            }
            // The progress is shown through runOnUiThread so it is displayed on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    customProgress.show(false);
                }
            });

            kaijuService.uploadImages(RequestCode.HTTP_KAIJU_ORDER_FILE_UPLOAD, files);
        }else{
            submitKaijuOrder();
        }
    }

    /**
     * Reached either directly when there are no images or after a successful upload. The game is
     * non-null here because validation ran before the warning screen was shown.
     */
    private void submitKaijuOrder(){
        if (kaijuService == null){
            kaijuService = KaijuService.getInstance(this);
        }
        // Saves the form's account fields for this game id, updating the existing row or inserting
        // a new one, so rollbackLayout can prefill them the next time the game is chosen.
        KaiJuAccountTable table = KaiJuAccountTable.selectKaiJuDataWithGameId(game.getGameId());
        //换区  保存在本地方便下次在该区直接填写的
        if (table != null){
            table.updata(etKaijuGameAccount.getText().toString(),
                    etKaijuGameAccountPassword.getText().toString(),
                    etKaijuGameAccountServer.getText().toString(),
                    etKaijuGameAccountServerName.getText().toString());
            table.save();
        }else{
            KaiJuAccountTable kaiJuAccountTable = new KaiJuAccountTable(game.getGameId(),
                    etKaijuGameAccount.getText().toString(),
                    etKaijuGameAccountPassword.getText().toString(),
                    etKaijuGameAccountServer.getText().toString(),
                    etKaijuGameAccountServerName.getText().toString());
            kaiJuAccountTable.save();
        }
        customProgress.show(false);
        // Sends the current user's id, the game id, the order, the private code and the account
        // bindings; the result comes back in onResponse under HTTP_KAIJU_ORDER_SUBMIT.
        kaijuService.submitKaijuOrder(RequestCode.HTTP_KAIJU_ORDER_SUBMIT, ShouYouXiaApplication.getCurrentUser().getId(),
                game.getGameId(), kaijuOrder, etPrivateCode.getText().toString(), bindingsAdapter.mapGameBindings());
    }

    private void cancelRequest(){
        if (kaijuService != null){
            // After cancelling, the reference is dropped so later calls create a new service
            // instance instead of reusing the cancelled one.
            kaijuService.cancelRequest();
            kaijuService = null;
        }
    }
}
