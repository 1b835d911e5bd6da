/*
 * Customizes how the IM kit's chat page looks: message bubble backgrounds, text color, the title
 * bar and the default avatar. Each override handles its own cases and passes every other case to
 * the kit's default implementation in the superclass.
 */
package com.elretro.shouyouxia.customview;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.elretro.shouyouxia.R;

public class CustomChattingUIView extends IMChattingPageUI {

    public CustomChattingUIView(Pointcut pointcut) {
        super(pointcut);
    }

    @Override
    public int getMsgBackgroundResId(YWConversation conversation, YWMessage msg, boolean self) {
        // -1 is kept for subtypes 1, 66 and 17 and means no background resource. Subtypes 0 and 2
        // get the app's bubbles, right-hand for your own messages and left-hand for others, and
        // any other subtype uses the kit's default.
        int backgroundRes = -1;

        int subType = msg.getSubType();
        switch (subType) {
            case 1:
            case 66:
            case 17:
                // no background
                break;
            case 0:
            case 2:
                if(self){
                    backgroundRes = R.drawable.custom_talk_pop_r_bg;
                }else{
                    backgroundRes = R.drawable.custom_talk_pop_l_bg;
                }
                break;
            default:
                backgroundRes = super.getMsgBackgroundResId(conversation,msg,self);
        }
        return backgroundRes;
    }

    @Override
    public int getCustomTextColor(YWConversation conversation, boolean isSelf, int type) {
        int color = -1;
        // Type 1 returns color resource ids, white for your own messages and the content color for
        // others; other types use the kit's default.
        if(type == 1){
            if(isSelf){
                color = R.color.white;
            }else{
                color = R.color.content;
            }
        }
        else{
            color = super.getCustomTextColor(conversation,isSelf,type);
        }
        return color;
    }

    @Override
    public View getCustomTitleView(Fragment fragment, Context context, LayoutInflater inflater, YWConversation conversation) {

        // root is passed only so the inflated view gets layout params that fit a RelativeLayout;
        // attachToRoot is false, and the title view itself is returned.
        RelativeLayout root = new RelativeLayout(context);
        View titleView = inflater.inflate(R.layout.layout_customer_view_title, root, false);
        TextView tvTitle = (TextView) titleView.findViewById(R.id.tvTitle);
        tvTitle.setText(conversation.getLatestEServiceContactId());
        return titleView;
    }

    @Override
    public int getDefaultHeadImageResId() {
        return R.drawable.cs_message;
    }
}
