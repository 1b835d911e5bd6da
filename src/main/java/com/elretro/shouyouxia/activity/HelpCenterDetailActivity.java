/*
 * Shows a help-center page of question and answer pairs chosen by a category passed in the
 * launching intent. Each question is an expandable group with exactly one answer child. initView
 * reads the category, sets the title and two parallel string arrays, and gives them to the inner
 * adapter, which indexes both arrays by group position. A tap on the ask-for-help view lazily
 * builds a MoreWindow popup with this activity as its listener, and the popup calls back into
 * onQQServiceSelected or onPhoneServiceSelected.
 */
package com.elretro.shouyouxia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.lib.Toast;
import com.elretro.shouyouxia.popupwindow.MoreWindow;
import com.umeng.analytics.MobclickAgent;

/**
 * Implementing MoreWindow.ServiceSelectedListener lets the popup built in changeClientServiceState
 * deliver the user's service choice straight back to this activity.
 */
public class HelpCenterDetailActivity extends Activity implements MoreWindow.ServiceSelectedListener{

    private ExpandableListView elvCommonProblem;
    private View askForHelp;
    /**
     * Null until the first ask-for-help tap, then built once and reused for every later tap.
     */
    private MoreWindow moreWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center_detail);

        initView();
    }

    private void initView(){
        this.elvCommonProblem = (ExpandableListView) findViewById(R.id.elvCommonProblem);
        elvCommonProblem.setFocusable(true);

        // The launcher must supply this extra. The switch below dereferences the enum, so a
        // missing category makes switching on null throw a NullPointerException.
        HelpCenterActivity.QuestionCategory category = (HelpCenterActivity.QuestionCategory) getIntent().getSerializableExtra("shouyouxia.questions.category");
        TextView tvHelpCenterTitle = (TextView) findViewById(R.id.tvHelpCenterTitle);
        String[] questions = null;
        String[] answers = null;
        // Only the account and dailian categories have their own arrays; every other category
        // value falls through to the chongzhi title and arrays.
        switch(category){
        case AccountTransaction:
            tvHelpCenterTitle.setText(R.string.help_center_account_question);
            questions = getResources().getStringArray(R.array.account_security_questions);
            answers = getResources().getStringArray(R.array.account_security_answers);
            break;
        case DailianQuestion:
            tvHelpCenterTitle.setText(R.string.help_center_dailian_question);
            questions = getResources().getStringArray(R.array.dailian_questions);
            answers = getResources().getStringArray(R.array.dailian_answers);
            break;
        default:
            tvHelpCenterTitle.setText(R.string.help_center_chongzhi_question);
            questions = getResources().getStringArray(R.array.chongzhi_questions);
            answers = getResources().getStringArray(R.array.chongzhi_answers);
            break;
        }

        // The arrays are parallel, so answers[i] answers questions[i]. The answers array must be
        // at least as long as questions, or getChildView indexes past its end.
        HelpCenterDetailedAdapter helpCenterDetailedAdapter = new HelpCenterDetailedAdapter(this, questions, answers);
        elvCommonProblem.setAdapter(helpCenterDetailedAdapter);

        this.askForHelp = findViewById(R.id.askForHelp);
        askForHelp.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                changeClientServiceState();
            }
        });
    }

    /**
     * Data is fixed at construction and registered observers are not kept, so the list is never
     * told of changes; a new question set needs a new adapter.
     */
    private class HelpCenterDetailedAdapter implements ExpandableListAdapter{

        private String[] questions;
        private String[] answers;

        private LayoutInflater layoutInflater;

        HelpCenterDetailedAdapter(Context context, String[] questions, String[] answers){
            this.questions = questions;
            this.answers = answers;
            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public int getGroupCount() {
            // One group per question: a five-entry questions array gives five groups.
            return this.questions.length;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // one answer inside one group
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return questions[groupPosition];
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group and child ids both reuse the group position, which works because each group
            // has a single child; the arrays never change, which backs hasStableIds returning
            // true.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            QuestionViewHolder questionViewHolder;
            // View-holder pattern: a fresh row is inflated once and its child views cached in the
            // tag, so recycled rows skip findViewById.
            if(convertView == null){
                questionViewHolder = new QuestionViewHolder();
                convertView = layoutInflater.inflate(R.layout.layout_question_expandable_detailed, parent, false);
                questionViewHolder.llHeadContainer = (LinearLayout) convertView.findViewById(R.id.llHeadContainer);
                questionViewHolder.tvQuestion = (TextView) convertView.findViewById(R.id.tvQuestion);
                convertView.setTag(questionViewHolder);
            }else{
                questionViewHolder = (QuestionViewHolder) convertView.getTag();
            }

            questionViewHolder.tvQuestion.setText(questions[groupPosition]);
            // The header's background follows the expanded flag, using the top-corner drawable
            // while open and the white unpressed one when collapsed, so recycled rows never keep a
            // stale look.
            questionViewHolder.llHeadContainer.setBackgroundResource(isExpanded ? R.drawable.button_top_corner : R.drawable.button_white_unpressed);

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            AnswerViewHolder answerViewHolder;
            if(convertView == null){
                answerViewHolder = new AnswerViewHolder();
                convertView = layoutInflater.inflate(R.layout.layout_answer_expandable_detailed, parent, false);
                answerViewHolder.tvAnswer = (TextView) convertView.findViewById(R.id.tvAnswer);
                convertView.setTag(answerViewHolder);
            }else{
                answerViewHolder = (AnswerViewHolder) convertView.getTag();
            }

            // childPosition is ignored because each group has exactly one child, the answer at the
            // same index as its question.
            answerViewHolder.tvAnswer.setText(answers[groupPosition]);

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning false keeps answer rows from reacting to clicks; only the question headers
            // toggle.
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            // auto collapse other groups
            for(int i=0; i<getGroupCount(); i++){
                // The group that was just expanded is skipped so it stays open.
                if(groupPosition != i){
                    if(elvCommonProblem.isGroupExpanded(groupPosition)){
                        elvCommonProblem.collapseGroup(i);
                    }
                }
            }
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
        }

        @Override
        public long getCombinedChildId(long groupId, long childId) {
            return 0;
        }

        @Override
        public long getCombinedGroupId(long groupId) {
            return 0;
        }

        private final class QuestionViewHolder{
            TextView tvQuestion;

            LinearLayout llHeadContainer;
        }

        private final class AnswerViewHolder{
            TextView tvAnswer;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onQQServiceSelected() {
        //开启MB客服
        YWIMKit mIMKit = YWAPI.getIMKitInstance(ShouYouXiaApplication.getCurrentUser().getId(), "YOUR_APP_KEY");
        EServiceContact contact = new EServiceContact("手游侠交易平台", 0);
        Intent intent = mIMKit.getChattingActivityIntent(contact);
        startActivity(intent);
    }

    @Override
    public void onPhoneServiceSelected() {
        // Any exception from building or starting the call, such as no dialer app or a missing
        // call permission for ACTION_CALL, becomes a toast instead of a crash.
        try{
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:0000-00000000"));
            startActivity(intent);
        }catch(Exception e){
            Toast.show(HelpCenterDetailActivity.this, "无法打开电话");
        }
    }

    private void changeClientServiceState(){
        // The popup is built, initialised and given a transparent ColorDrawable background only
        // once; later taps reuse the same instance and simply show it again.
        if(moreWindow == null){
            moreWindow = new MoreWindow(HelpCenterDetailActivity.this, HelpCenterDetailActivity.this);
            moreWindow.init();
            moreWindow.setBackgroundDrawable(new ColorDrawable(0));
        }

        moreWindow.showMoreWindow(askForHelp, 50);
    }
}
