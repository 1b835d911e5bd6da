/*
 * Shows a help screen with a list of common questions that expand to their answers, plus four
 * image buttons that open other screens. onCreate inflates the layout, and initViews wires the
 * list to an inner adapter and sets the click handlers. Three handlers pass a QuestionCategory in
 * an Intent to the detail screen, and the fourth opens the contact screen. The adapter serves
 * fixed parallel arrays of questions and answers. Through the list field it shares with the
 * activity, it closes the other groups whenever one is expanded.
 */
package com.elretro.shouyouxia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elretro.shouyouxia.R;

public class HelpCenterActivity extends Activity {

    /**
     * Categories the detail screen can be opened for, one per category button set up in initViews.
     */
    enum QuestionCategory {
        AccountTransaction,
        DailianQuestion,
        ChongzhiQuestions
    }


    /**
     * Assigned in initViews before the adapter is attached, because the adapter's onGroupExpanded
     * reads it to collapse the other groups.
     */
    private ExpandableListView elvCommonProblem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center);
        initViews();
    }

    /**
     * Must run after setContentView, since every lookup here resolves ids from
     * activity_help_center. An id absent from that layout makes findViewById return null, and the
     * setOnClickListener call after it would then throw.
     */
    private void initViews(){
        elvCommonProblem = (ExpandableListView)findViewById(R.id.elvCommonProblem);
        CommonQuestionExpandableAdapter commonQuestionExpandableAdapter = new CommonQuestionExpandableAdapter(this);
        elvCommonProblem.setAdapter(commonQuestionExpandableAdapter);
        findViewById(R.id.ivGameAccountProblem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailedQuestionsSelected(QuestionCategory.AccountTransaction);
            }
        });
        findViewById(R.id.ivDailianProblem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailedQuestionsSelected(QuestionCategory.DailianQuestion);
            }
        });
        findViewById(R.id.ivChongzhiProblem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailedQuestionsSelected(QuestionCategory.ChongzhiQuestions);
            }
        });
        findViewById(R.id.ivClientService).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(HelpCenterActivity.this,ContactInformationActivity.class);
                startActivity(intent);
            }
        });

    }

    private void detailedQuestionsSelected(QuestionCategory questionCategory){
        Intent intent = new Intent(this, HelpCenterDetailActivity.class);
        // Enum values are Serializable, so this uses the putExtra(String, Serializable) overload.
        // Reading the value back needs this same key string.
        intent.putExtra("shouyouxia.questions.category",questionCategory);
        startActivity(intent);
    }

    /**
     * Each question is a group with exactly one child, its answer. The data never changes, so the
     * observer methods keep nothing.
     */
    private class CommonQuestionExpandableAdapter implements ExpandableListAdapter{

        /**
         * Parallel to answers: index i of one belongs with index i of the other. Both arrays must
         * keep the same length and order, 11 entries each.
         */
        private final String[] questions ={
                "如何让我的账号更加显眼，置顶功能如何使用？",
                "我想找代练，但是不知道什么样的价格合适，如何使用价格计算器？",
                "我有一个订单，如何分享给好友？",
                "如何成为代练？",
                "什么是押金代练单、优质代练单、私人代练单？",
                "如何成为优质代练？",
               "账号被找回怎么办？",
                "代练可以私下联系号主么？",
                "我收到短信账号出售了，为什么钱还没到账号？",
                "我提现了为什么还没到账？",
                "我收到qq邮件索要验证码是手游侠官方联系方式吗？可以回吗？"
        };

        private final String[] answers ={
                "置顶功能是专门服务于账号交易，置顶后的账号可在账号交易首页保持置顶位置，提高账号的曝光率是您的账号能更快的被出售，置顶一次可置顶两小时（可叠加），每周有一次免费置顶机会，如果想要再次置顶需支付一元置顶费。",
                "平台专为用户独家研发价格计算器，提供代练价格参考，帮助用户更好的找到适合的代练完成任务（仅限王者荣耀），代练计算器可在发单界面找到。",
                "账号交易，代练订单，未进行交易，交易中，交易完成，新版手游侠都可以进行分享，不管是指定朋友还是朋友圈晒单都可以实现，只要进入查看订单详情，点击右上角分享按钮，随时随地分享订单，被分享者或许订单口令打开手游侠软件，轻轻松松找到订单。",
                "上传身份证，通过审核之后即可进行接单",
                "押金代练是指平台上任何经过实名认证的代练必须提供押金才能接收的代练单。代练单的成交价格为基础价格与押金佣金之和。基础价格为发单时被代练方给定的价格；押金佣金指系统默认的押金额度的20%（押金不足10元以10元为押金额度进行计算）。被代练方发单时需填写基础价格与押金额度。\n\n优质代练为平台认证的优质代练才能接收的代练单。代练单的成交价格为基础价格与优质佣金之和。基础价格指被代练方发单时给定的价格；优质佣金指基础价格的20%。被代练方发单时填写的价格为基础价格。（优质代练指在动态代练排行中，接单数量排名前50%，并且好评率超过90%的代练。）\n\n私人代练单指发单方通过给订单添加提取码，只有某一特定代练人员知道发单方的提取码，才能接单。\n\n注：\n   押金代练计算公式：支付价格=价格\n   优质代练计算公式：支付价格=价格+优质佣金\n   私人代练计算公式：支付价格=价格\n   *名词解释：优质佣金即为价格的20%\n",
                "接单数超过10单，且好评率超过90%。代练等级刷新将于每日凌晨4点更新",
                "联系手游侠客服帮助账号找回",
                "手游侠不建议代练直接以任何方式联系号主，如需获取验证码或进行二维码验证，请及时联系手游侠客服。号主有权拒绝代练直接提出的任何要求。如果与代练私下达成协议，请及时通知手游侠客户进行交易信息备注。由于该协议造成交易双方的任何纠纷及损失，手游侠将不承担任何责任，且不参与协调。",
                "账号售出的短信或推送只代表该账号已有客户购买，但账号交易订单并未完成。买家将上号检查账号情况是否与订单描述一致，待手游侠完成订单且买家确认订单后，订单对应的金额才会打入卖家账户",
                "按照提现申请先后进行处理，需1—2工作日到账，具体根据支付宝转账进度。",
                "手游侠绝不会以邮件以及短信等方式向用户索要验证码或账户信息，如遇到上述情况，请不要回复，否则可能造成账户损失。认准官方联系方式：手游侠官方联系号码：010-55501234 010-55501235。\n没有其他方式！没有其他方式！没有其他方式！"
        };

        private LayoutInflater layoutInflater;

        CommonQuestionExpandableAdapter(Context context){
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public int getGroupCount() {
            // The group count comes from questions alone, so an answers array shorter than
            // questions would throw in getChildView for the extra groups.
            return questions.length;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return questions[groupPosition];
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // childPosition is ignored because each group has only child 0. For example, group 3
            // yields answers[3].
            return answers[groupPosition];
        }

        @Override
        public long getGroupId(int groupPosition) {
            // The position doubles as the id. With hasStableIds returning true, this holds only
            // because the arrays are fixed.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            QuestionViewHolder questionViewHolder;
            // A null convertView means there is no recycled row. The holder is stored as the tag
            // so that later reuses skip the findViewById lookups.
            if (convertView == null){
                questionViewHolder = new QuestionViewHolder();
                // Passing parent with false applies its layout params without attaching the row,
                // since the list adds the row itself.
                convertView = layoutInflater.inflate(R.layout.layout_question_expandable, parent, false);
                questionViewHolder.tvQuestion = (TextView)convertView.findViewById(R.id.tvQuestion);
                questionViewHolder.ivArrow = (ImageView)convertView.findViewById(R.id.ivArrow);
                convertView.setTag(questionViewHolder);
            }else{
                questionViewHolder = (QuestionViewHolder)convertView.getTag();
            }
            // The arrow and text are set on every call because a recycled row may still show
            // another group's expanded state and question.
            questionViewHolder.ivArrow.setImageResource(isExpanded?R.drawable.arrow_up:R.drawable.arrow_down);
            questionViewHolder.tvQuestion.setText(questions[groupPosition]);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            AnswerViewHolder answerViewHolder;
            if (convertView == null) {
                answerViewHolder = new AnswerViewHolder();
                convertView = layoutInflater.inflate(R.layout.layout_answer_expandable, parent, false);
                answerViewHolder.tvAnswer = (TextView) convertView.findViewById(R.id.tvAnswer);
                convertView.setTag(answerViewHolder);
            } else {
                answerViewHolder = (AnswerViewHolder) convertView.getTag();
            }

            // Uses groupPosition only, matching getChild, since every group has a single answer
            // row.
            answerViewHolder.tvAnswer.setText(answers[groupPosition]);

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Answers are plain text, so taps on them are not treated as selections.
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
            // If the just-expanded group reports as open, every other index is collapsed. For
            // example, expanding group 2 while group 5 is open closes group 5, leaving one answer
            // visible.
            for (int i = 0; i < getGroupCount(); i++) {
                if (groupPosition != i) {// 关闭其他分组
                    if (elvCommonProblem.isGroupExpanded(groupPosition))
                        elvCommonProblem.collapseGroup(i);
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

        /**
         * Caches the row's child views so a recycled question row is filled without new lookups.
         */
        private final class QuestionViewHolder{
            TextView tvQuestion;
            ImageView ivArrow;
        }

        /**
         * Same caching for answer rows, holding the single answer TextView.
         */
        private final class AnswerViewHolder{
            TextView tvAnswer;
        }

    }
}
