// Stand-in (stubs/) for the IM UI kit, which no registry serves and whose IM cloud is a sign-in service:
// the contacts page: a phone field with an add button that hands the phone to the ApplyChatListener,
// and the logged-in user's friends.
package com.tencent.qcloud.tuikit.tuicontact.ui.pages;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.tuicontact.ApplyChatListener;

import java.util.List;

public class TUIContactFragment extends Fragment {

    private ApplyChatListener applyChatListener;
    private TextView friendList;

    public void setApplyChatListener(ApplyChatListener listener) {
        this.applyChatListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page is a phone field, a button and one text of raw user IDs. The real contacts page
        // lists friends as rows with avatars and names, beside entries such as new friends and
        // group chats.
        LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        EditText phone = new EditText(inflater.getContext());
        phone.setId(android.R.id.edit);
        phone.setHint("好友手机号");
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        Button add = new Button(inflater.getContext());
        add.setId(android.R.id.button1);
        add.setText("添加好友");
        add.setOnClickListener(v -> {
            if (applyChatListener != null) {
                applyChatListener.addFriend(phone.getText().toString().trim());
            }
        });
        friendList = new TextView(inflater.getContext());
        friendList.setId(android.R.id.list);
        page.addView(phone);
        page.addView(add);
        page.addView(friendList);
        return page;
    }

    @Override
    public void onResume() {
        super.onResume();
        V2TIMManager.getFriendshipManager().getFriendList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
            @Override
            public void onSuccess(List<V2TIMFriendInfo> friends) {
                StringBuilder text = new StringBuilder("好友(" + friends.size() + ")");
                for (V2TIMFriendInfo friend : friends) {
                    text.append('\n').append(friend.getUserID());
                }
                friendList.setText(text);
            }

            @Override
            public void onError(int code, String desc) {
                friendList.setText(desc);
            }
        });
    }
}
