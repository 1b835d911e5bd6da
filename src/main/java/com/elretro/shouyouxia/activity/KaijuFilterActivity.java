/*
 * Edits a search filter for listings (selected game, an image-only flag, a price range and up to
 * three keywords) and returns it to the caller as a result. Only the hidden etHidden field ever
 * takes keyboard input. A tap on a price box or the keyword section sets focusView, and a
 * TextWatcher copies whatever is typed into whichever visible view focusView names. A
 * keyboard-visibility listener swaps the bottom button row for the keyword input row and resets
 * focusView once the keyboard closes. doneFilter checks the prices, writes them into
 * superKaijuFilter and hands the whole object back through setResult.
 */
package com.elretro.shouyouxia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.customview.DetectBackEditText;
import com.elretro.shouyouxia.lib.Format;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.lib.PageFrom;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.lib.Toast;
import com.elretro.shouyouxia.model.Game;
import com.elretro.shouyouxia.model.SuperKaijuFilter;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;
import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil;

/**
 * 筛选条件设置页面
 */
public class KaijuFilterActivity extends Activity implements View.OnClickListener, KeyboardVisibilityEventListener, AdapterView.OnItemClickListener {

    /**
     * The filter being edited: it comes from the intent extra or is created empty, clear()
     * replaces it with a new object, and doneFilter returns it. The keyword adapter reads its
     * keyword list directly, so list changes show only after notifyDataSetChanged.
     */
    private SuperKaijuFilter superKaijuFilter;

    private ImageView ivCheckBox;
    private ImageView ivGameIcon;
    private TextView tvGameName;
    private View llSelectedImage;

    /**
     * Receives all typed input; its text is copied to the price boxes or the keyword field,
     * depending on focusView.
     */
    private DetectBackEditText etHidden;
    private EditText etKeyword;

    private TextView tvMinPrice;
    private TextView tvMaxPrice;

    private View llButtonGroup;
    private View divider;
    private View llKeywordInput;

    private KeywordGridViewAdapter adapter;

    private ViewGroup parentView;

    /**
     * Says which visible view receives the text typed into etHidden; it also drives the price-box
     * highlight and the keyword input row.
     */
    private FocusView focusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaiju_filter);
        // Uses the same extra key that doneFilter uses for its result, so a filter returned
        // earlier can be passed back in to be edited again.
        superKaijuFilter = (SuperKaijuFilter) getIntent().getSerializableExtra("shouyouxia.Kaiju.Filter");
        if (superKaijuFilter == null) {
            superKaijuFilter = new SuperKaijuFilter();
        }
        // Starts with no field active, so neither the text watcher nor updateEditTextStyle sees a
        // null value.
        focusView = KaijuFilterActivity.FocusView.parentView;
        init();
        initialSupKaijuFilter();
        //在创建界面后，请求焦点下
        llSelectedImage.requestFocus();
    }

    /**
     * 初始化
     */
    private void init() {
        View llChooseGameSection = findViewById(R.id.llChooseGameSection);
        llChooseGameSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToGamePage();
            }
        });
        View llChooseImageSection = findViewById(R.id.llChooseImageSection);
        llChooseImageSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the image-only flag on the filter first, then redraws the checkbox from
                // it.
                superKaijuFilter.setHasImage(!superKaijuFilter.isHasImage());
                initialHasImage();
                // Passing parentView drops any active input field and hides the keyboard.
                KaijuFilterActivity.this.onClick(parentView);
            }
        });

        llSelectedImage = findViewById(R.id.llSelectedImage);
        llSelectedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected-game chip hides it and removes the game from the filter.
                llSelectedImage.setVisibility(View.INVISIBLE);
                superKaijuFilter.setGame(null);
            }
        });

        ivCheckBox = (ImageView) findViewById(R.id.ivCheckBox);
        ivGameIcon = (ImageView) findViewById(R.id.ivGameIcon);
        tvGameName = (TextView) findViewById(R.id.tvGameName);

        llKeywordInput = findViewById(R.id.llKeywordInput);
        // An empty listener still makes this row clickable, so taps on it are used up here and
        // never reach parentView's handler, which would close the keyboard.
        llKeywordInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        etKeyword = (EditText) findViewById(R.id.etKeyword);
        llButtonGroup = findViewById(R.id.llButtonGroup);
        divider = findViewById(R.id.divider);

        View llKeyWordSection = findViewById(R.id.llKeyWordSection);
        // The keyword section, parentView and both price boxes share onClick(this) and are told
        // apart by their ids in mapViewToFocusView.
        llKeyWordSection.setOnClickListener(this);

        etHidden = (DetectBackEditText) findViewById(R.id.etHidden);
        tvMaxPrice = (TextView) findViewById(R.id.tvMaxPrice);
        tvMinPrice = (TextView) findViewById(R.id.tvMinPrice);

        parentView = (ViewGroup) findViewById(R.id.parentView);
        parentView.setOnClickListener(this);
        tvMaxPrice.setOnClickListener(this);
        tvMinPrice.setOnClickListener(this);

        View tvAddKeyword = findViewById(R.id.tvAddKeyword);
        tvAddKeyword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addKeyword(etKeyword.getText().toString());
            }
        });

        View tvClearFilter = findViewById(R.id.tvClearFilter);
        tvClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });

        View tvDoneFilter = findViewById(R.id.tvDoneFilter);
        tvDoneFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doneFilter();
            }
        });

        GridView gvKeywords = (GridView) findViewById(R.id.gvKeywords);
        gvKeywords.setOnItemClickListener(this);
        adapter = new KeywordGridViewAdapter(this);
        gvKeywords.setAdapter(adapter);



        etHidden.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // When focusView is parentView no case matches, so typed text goes nowhere.
                switch (focusView) {
                    case minPrice:
                        tvMinPrice.setText(s.toString());
                        break;
                    case maxPrice:
                        tvMaxPrice.setText(s.toString());
                        break;
                    case keywordSection:
                        etKeyword.setText(s.toString());
                        break;
                }
            }
        });

        // Keeps the keyword field from taking focus itself, so keyword text can only arrive
        // through etHidden.
        etKeyword.setFocusable(false);
        // The returned Unregistrar is kept so onDestroy can remove this listener.
        mUnregistrar = KeyboardVisibilityEvent.registerEventListener(this, this);

    }

    /**
     * Hides the keyboard and clears the active field before leaving; the chosen game comes back
     * through onActivityResult under GAME_LIST_CODE.
     */
    private void redirectToGamePage() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etHidden.getWindowToken(), 0);

        focusView = FocusView.parentView;
        updateEditTextStyle();
        Intent intent = new Intent(this, GameListActivity.class);
        intent.putExtra("shouyouxia.PageFrom", PageFrom.map(KaijuFilterActivity.class).toString());
        startActivityForResult(intent, RequestCode.GAME_LIST_CODE);
    }

    /**
     * Fills the screen from the incoming filter, with zero prices left as empty boxes; for example
     * min 0 and max 50 show only "50" in the max box.
     */
    private void initialSupKaijuFilter() {
        initialGame();
        initialHasImage();
        // 999999 is the max that doneFilter stores when only a minimum was entered, so it is shown
        // as an empty box, just like 0.
        if (superKaijuFilter.getMaxPrice() != 0 && superKaijuFilter.getMaxPrice() != 999999) {
            tvMaxPrice.setText(String.valueOf(superKaijuFilter.getMaxPrice()));
        }

        if (superKaijuFilter.getMinPrice() != 0) {
            tvMinPrice.setText(String.valueOf(superKaijuFilter.getMinPrice()));
        }
    }

    /**
     * Shows the chip for the selected game with its icon and formatted name, or hides the chip
     * entirely when there is no game.
     */
    private void initialGame() {
        if (superKaijuFilter.getGame() != null) {
            // Icons are cached in memory only, and the same default drawable is shown while
            // loading and on failure.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.advertisement_default)
                    .showImageOnFail(R.drawable.advertisement_default)
                    .cacheInMemory(true).cacheOnDisk(false)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            ImageLoader.getInstance().displayImage("https://images.example:8443/ImageApp/" + superKaijuFilter.getGame().getIcon(), ivGameIcon, options);
            tvGameName.setText(Format.formatGamePlatform(superKaijuFilter.getGame()));
            llSelectedImage.setVisibility(View.VISIBLE);
        } else {
            llSelectedImage.setVisibility(View.GONE);
        }
    }

    private void initialHasImage() {
        ivCheckBox.setImageResource(superKaijuFilter.isHasImage() ? R.drawable.hasimage_checkbox_checked : R.drawable.hasimage_checkbox_unchecked);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUnregistrar.unregister();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the game list replaces the game; a cancelled pick leaves
        // the previous game in place.
        if (resultCode == RESULT_OK && requestCode == RequestCode.GAME_LIST_CODE) {
            superKaijuFilter.setGame((Game) data.getSerializableExtra("shouyouxia.Game"));
            initialGame();
        }
    }


    /**
     * Moves input to the tapped target. The text already in the visible view is loaded into
     * etHidden, the input type is set for numbers or text, and the keyboard is forced open.
     */
    @Override
    public void onClick(View v) {
        // This local shadows the field, which is updated explicitly in each branch below.
        final KaijuFilterActivity.FocusView focusView = mapViewToFocusView(v.getId());
        // Tapping the target that is already active does nothing, so the cursor and text stay
        // where they are.
        if (this.focusView != focusView) {
            if (focusView == FocusView.parentView) {
                UIUtil.hideKeyboard(this);
                this.focusView = FocusView.parentView;
                updateEditTextStyle();
            } else {
                if (focusView == FocusView.minPrice ||
                        focusView == FocusView.maxPrice ||
                        focusView == FocusView.keywordSection) {
                    switch (focusView) {
                        case minPrice:
                            this.focusView = focusView;
                            etHidden.setInputType(InputType.TYPE_CLASS_NUMBER);
                            etHidden.setText(tvMinPrice.getText());
                            // Puts the cursor at the end of the copied text, so typing continues
                            // after it.
                            etHidden.setSelection(tvMinPrice.getText().length());
                            // Called directly so the layout switches right away instead of waiting
                            // for the keyboard listener.
                            onVisibilityChanged(true);
                            break;
                        case maxPrice:
                            this.focusView = focusView;
                            etHidden.setInputType(InputType.TYPE_CLASS_NUMBER);
                            etHidden.setText(tvMaxPrice.getText());
                            etHidden.setSelection(tvMaxPrice.getText().length());
                            onVisibilityChanged(true);
                            break;
                        case keywordSection:
                            this.focusView = focusView;
                            etHidden.setInputType(InputType.TYPE_CLASS_TEXT);
                            etHidden.setText(etKeyword.getText());
                            etHidden.setSelection(etKeyword.getText().length());
                            onVisibilityChanged(true);
                            break;

                    }

                    etHidden.requestFocus();
                    // The listener is set again on each focus change and captures the local
                    // focusView. The keyboard action therefore adds a keyword only if the listener
                    // was set while the keyword section was active. Returning false leaves the
                    // default action handling in place.
                    etHidden.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if (focusView == KaijuFilterActivity.FocusView.keywordSection) {
                                addKeyword(etKeyword.getText().toString());
                            }
                            return false;
                        }
                    });
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_FORCED opens the keyboard even though etHidden is not a view the user
                    // tapped.
                    imm.showSoftInput(etHidden, InputMethodManager.SHOW_FORCED);
                }
                updateEditTextStyle();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a keyword in the grid removes it from the filter; the grid is then refreshed
        // from the list.
        Log.debug(getClass(), "click the keyword " + superKaijuFilter.getKeywords().get(position));
        superKaijuFilter.getKeywords().remove(position);
        adapter.notifyDataSetChanged();
    }

    private static final class ViewHolder {
        TextView tvKeyword;
    }

    /**
     * Reads superKaijuFilter through the outer field on every call, so after clear() swaps the
     * object the grid shows the new, empty list.
     */
    private class KeywordGridViewAdapter extends BaseAdapter {

        private Context context;

        KeywordGridViewAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return superKaijuFilter.getKeywords().size();
        }

        @Override
        public String getItem(int position) {
            // Returns "" for any position outside the list instead of throwing.
            return (position >= 0 && position <= superKaijuFilter.getKeywords().size() - 1) ? superKaijuFilter.getKeywords().get(position) : "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            KaijuFilterActivity.ViewHolder viewHolder;
            // Inflates and tags a holder only for new rows; recycled rows reuse the holder stored
            // as their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_key_word, parent, false);
                viewHolder = new KaijuFilterActivity.ViewHolder();
                viewHolder.tvKeyword = (TextView) convertView.findViewById(R.id.tvKeyword);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (KaijuFilterActivity.ViewHolder) convertView.getTag();
            }

            String keyword = superKaijuFilter.getKeywords().get(position);
            viewHolder.tvKeyword.setText(keyword);
            return convertView;
        }
    }

    /**
     * 设置EditText的Active的样式
     * 来显示当前所选定的EditText
     */
    private void updateEditTextStyle() {
        // The padding is saved first because setting a background can replace a view's padding
        // with the drawable's padding; both boxes are then given tvMinPrice's original values.
        int pL = tvMinPrice.getPaddingLeft();
        int pT = tvMinPrice.getPaddingTop();
        int pR = tvMinPrice.getPaddingRight();
        int pB = tvMinPrice.getPaddingBottom();
        if (focusView == KaijuFilterActivity.FocusView.minPrice) {
            tvMinPrice.setBackgroundResource(R.drawable.edittext_style_focus);
            tvMaxPrice.setBackgroundResource(R.drawable.edittext_style);
        } else if (focusView == KaijuFilterActivity.FocusView.maxPrice) {
            tvMinPrice.setBackgroundResource(R.drawable.edittext_style);
            tvMaxPrice.setBackgroundResource(R.drawable.edittext_style_focus);
        } else {
            tvMinPrice.setBackgroundResource(R.drawable.edittext_style);
            tvMaxPrice.setBackgroundResource(R.drawable.edittext_style);
        }
        tvMinPrice.setPadding(pL, pT, pR, pB);
        tvMaxPrice.setPadding(pL, pT, pR, pB);
    }

    /**
     * map view id to focused view
     */
    private KaijuFilterActivity.FocusView mapViewToFocusView(int id) {
        KaijuFilterActivity.FocusView focusView;
        switch (id) {
            case R.id.tvMinPrice:
                focusView = KaijuFilterActivity.FocusView.minPrice;
                Log.debug(getClass(), "tvMinPrice clicked");
                break;
            case R.id.tvMaxPrice:
                focusView = KaijuFilterActivity.FocusView.maxPrice;
                Log.debug(getClass(), "tvMaxPrice clicked");
                break;
            case R.id.parentView:
                focusView = KaijuFilterActivity.FocusView.parentView;
                Log.debug(getClass(), "parentView clicked");
                break;
            case R.id.llKeyWordSection:
                focusView = KaijuFilterActivity.FocusView.keywordSection;
                Log.debug(getClass(), "llKeyWordSection clicked");
                break;
            default:
                focusView = KaijuFilterActivity.FocusView.parentView;
                break;
        }
        return focusView;
    }


    /**
     * Returned by the keyboard-visibility registration in init and released in onDestroy.
     */
    Unregistrar mUnregistrar;

    @Override
    public void onVisibilityChanged(boolean isOpen) {
        // The keyword input row replaces the button group and divider only while the keyboard is
        // open for keywords; every other case shows the buttons again.
        if (isOpen && focusView == KaijuFilterActivity.FocusView.keywordSection) {
            llButtonGroup.setVisibility(View.INVISIBLE);
            divider.setVisibility(View.INVISIBLE);
            llKeywordInput.setVisibility(View.VISIBLE);
        } else {
            llButtonGroup.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            llKeywordInput.setVisibility(View.INVISIBLE);
        }
        // Once the keyboard closes, no field stays active and neither price box stays highlighted.
        if (!isOpen) {
            focusView = KaijuFilterActivity.FocusView.parentView;
            updateEditTextStyle();
        }
    }

    /**
     * On success the keyword is added, the keyboard is hidden and both edit fields are emptied.
     * Invalid input only shows a toast and leaves the text in place for correction.
     */
    private void addKeyword(String keyword) {
        Log.debug(getClass(), "add keyword " + keyword);
        if (checkKeywordCorrect(keyword)) {
            superKaijuFilter.addKeyword(keyword);
            UIUtil.hideKeyboard(this);
            etKeyword.setText(null);
            etHidden.setText(null);
        }
    }

    /**
     * Checks are made in order. "" fails as empty; "abcdef" fails at six characters; any keyword
     * fails once three are already stored.
     */
    private boolean checkKeywordCorrect(String keyword) {
        boolean valid = false;
        if (TextUtils.isEmpty(keyword)) {
            Toast.show(this, "关键字无效");
        } else if (keyword.length() > 5) {
            Toast.show(this, "关键字不能超过5个字");
        } else if (superKaijuFilter.getKeywords().size() >= 3) {
            Toast.show(this, "关键字不能超过3个");
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * The price boxes are emptied and a new filter object replaces the old one. The adapter then
     * shows the new, empty keyword list, and the checkbox is redrawn unchecked.
     */
    private void clear() {
        UIUtil.hideKeyboard(this);
        llSelectedImage.setVisibility(View.INVISIBLE);
        tvMinPrice.setText(null);
        tvMaxPrice.setText(null);
        superKaijuFilter = new SuperKaijuFilter();
        initialHasImage();
        adapter.notifyDataSetChanged();
    }

    /**
     * Validates the two price boxes and saves them into the filter. On any failure a toast is
     * shown and the screen stays open; on success the filter is returned with RESULT_OK and the
     * activity finishes.
     */
    private void doneFilter() {
        UIUtil.hideKeyboard(this);
        // A non-empty box must hold only digits; an empty box passes this check.
        if ((!tvMinPrice.getText().equals("") && !TextUtils.isDigitsOnly(tvMinPrice.getText())) ||
                (!tvMaxPrice.getText().equals("") && !TextUtils.isDigitsOnly(tvMaxPrice.getText()))) {
            Toast.show(this, "筛选价格无效");
        } else if (tvMaxPrice.getText().length() > 5 || tvMinPrice.getText().length() > 5) {
            Toast.show(this, "筛选价格无效");
        } else {
            // With both boxes empty, both prices are stored as 0, the same values
            // initialSupKaijuFilter shows as empty.
            if (TextUtils.isEmpty(tvMinPrice.getText()) && TextUtils.isEmpty(tvMaxPrice.getText())) {
                superKaijuFilter.setMinPrice(0);
                superKaijuFilter.setMaxPrice(0);
            } else if (TextUtils.isEmpty(tvMinPrice.getText())) {
                // Only a max given: min becomes 0 and max is stored as entered.
                superKaijuFilter.setMinPrice(0);
                superKaijuFilter.setMaxPrice(Integer.valueOf(tvMaxPrice.getText().toString()));
            } else if (TextUtils.isEmpty(tvMaxPrice.getText())) {
                superKaijuFilter.setMinPrice(Integer.valueOf(tvMinPrice.getText().toString()));
                // With only a minimum given, for example 20, the filter stores min 20 and max
                // 999999.
                superKaijuFilter.setMaxPrice(999999);
            } else {

                int max = Integer.valueOf(tvMaxPrice.getText().toString());
                int min = Integer.valueOf(tvMinPrice.getText().toString());
                // For example min 60 with max 50 shows a toast and returns before anything is
                // stored or the activity finishes.
                if (min > max) {
                    Toast.show(this, "筛选价格无效");
                    return;
                }
                // When both prices are given, both are stored as entered; for example 10 and 50
                // store min 10 and max 50.
                superKaijuFilter.setMaxPrice(max);
                superKaijuFilter.setMinPrice(min);

            }
            Log.debug(getClass(), superKaijuFilter.toString());
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Uses the same key that onCreate reads, so the caller can pass this filter back in to
            // edit it again.
            bundle.putSerializable("shouyouxia.Kaiju.Filter", superKaijuFilter);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * The possible targets for typed text; parentView means no field is active.
     */
    private enum FocusView {
        minPrice,
        maxPrice,
        keywordSection,
        parentView
    }

}
