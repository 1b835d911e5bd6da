/*
 * Customizes the reply bar of the chat page in the Alibaba mobile IM kit. It swaps the icons of
 * two built-in items and, for shop conversations, adds a customer-service item whose tap places a
 * phone call. The same object is the click listener of that added item, so onClick only runs for
 * it.
 */
package com.elretro.shouyouxia.customview;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.lib.Toast;

import java.util.List;

public class CustomChattingOperationView extends IMChattingPageOperateion implements View.OnClickListener {

    public CustomChattingOperationView(Pointcut pointcut) {
        super(pointcut);
    }

    @Override
    public List<ReplyBarItem> getCustomReplyBarItemList(Fragment fragment, YWConversation conversation, List<ReplyBarItem> baseItems){

        // items and baseItems are the same list, so the icon changes and the added item change the
        // list passed in, which is then returned.
        List<ReplyBarItem> items = baseItems;

        // replace the icons of the camera (6001) and photo (6002) items
        for (ReplyBarItem replyBarItem: items) {
            if (replyBarItem.getItemId() == 6001){
                replyBarItem.setItemImageRes(R.drawable.input_plug_ico_camera);
            } else if (replyBarItem.getItemId() == 6002){
                replyBarItem.setItemImageRes(R.drawable.input_plug_ico_photo);
            }
        }

        // Only shop conversations get the extra item with id 2; other conversation types get the
        // base list back with only the icons swapped.
        if (conversation.getConversationType() == YWConversationType.SHOP) {
            ReplyBarItem replyBarItem = new ReplyBarItem();
            replyBarItem.setItemId(2);
            replyBarItem.setItemImageRes(R.drawable.input_plug_ico_phone);
            replyBarItem.setItemLabel("联系客服");
            baseItems.add(replyBarItem);

            replyBarItem.setOnClicklistener(this);
        }

        return items;
    }

    @Override
    public void onClick(View view) {

        Toast.show(ShouYouXiaApplication.getInstance(), "call customer service");
    String phones[] = {"0000-00000001", "0000-00000002"};
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        // (int)(Math.random() * 2) is 0 or 1, so each tap dials one of the two numbers, chosen at
        // random.
        intent.setData(Uri.parse("tel:" + phones[(int)(Math.random() * 2)]));
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ShouYouXiaApplication.getInstance().startActivity(intent);
    }
}
