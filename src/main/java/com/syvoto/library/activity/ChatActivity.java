/*
 * Hosts a conversation page and a contacts page in a ViewPager2 and keeps the bottom navigation in
 * step with it in both directions. Tapping a navigation item moves the pager, and a page change
 * selects the matching item. During onCreate the activity registers itself as the apply-chat
 * listener on the contact fragment and on NewFriendActivity. It also asks the IM friendship
 * manager for friend applications and the friend list, using the replies only for debug logs.
 */
package com.syvoto.library.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.LogUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tencent.imsdk.v2.V2TIMFriendApplicationResult;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.tuicontact.ui.pages.NewFriendActivity;
import com.tencent.qcloud.tuikit.tuicontact.ui.pages.TUIContactFragment;
import com.tencent.qcloud.tuikit.tuiconversation.ui.page.TUIConversationFragment;
import com.syvoto.library.R;
import com.syvoto.library.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页面
 */
public class ChatActivity extends BaseActivity {

    private static final String TAG = "ChatActivity";

    private ViewPager2 patientChatViewPager;
    private BottomNavigationView patientChatBottomNavigation;

    /**
     * The adapter keeps this same list, so insertion order fixes the page index: 0 is
     * conversations and 1 is contacts, matching the navigation handling below.
     */
    private final ArrayList<Fragment> fragmentArrayList = new ArrayList<>();

    /**
     * Both fragments are created once with the activity, and the adapter hands back these exact
     * instances instead of building new ones.
     */
    private final TUIConversationFragment tUIConversationFragment = new TUIConversationFragment();
    private final TUIContactFragment tUIContactFragment = new TUIContactFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        //获取控件
        patientChatViewPager = findViewById(R.id.patientChatViewPager);
        patientChatBottomNavigation = findViewById(R.id.patientChatBottomNavigation);

        //设置申请处理监听
        tUIContactFragment.setApplyChatListener(this);
        // NewFriendActivity takes the listener through a static setter, so the registration exists
        // before that page is ever opened.
        NewFriendActivity.setApplyChatListener(this);

        //获取IM好友申请
        V2TIMManager.getFriendshipManager().getFriendApplicationList(new V2TIMValueCallback<V2TIMFriendApplicationResult>() {
            @Override
            public void onSuccess(V2TIMFriendApplicationResult v2TIMFriendApplicationResult) {
                LogUtils.dTag("PatientChatActivity", "好友申请:" + v2TIMFriendApplicationResult.getFriendApplicationList().size());
            }

            @Override
            public void onError(int code, String desc) {
                LogUtils.dTag("PatientChatActivity", "好友申请获取失败");
            }
        });
        // On success every friend's user ID is logged; progress callbacks are ignored.
        V2TIMManager.getFriendshipManager().getFriendList(new V2TIMSendCallback<List<V2TIMFriendInfo>>() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(List<V2TIMFriendInfo> friendInfoList) {

                LogUtils.dTag("PatientChatActivity", "好友数量:" + friendInfoList.size());
                for (V2TIMFriendInfo friendInfo : friendInfoList) {
                    LogUtils.dTag("PatientChatActivity", "好友名称为:" + friendInfo.getUserID());
                }
            }

            @Override
            public void onError(int code, String desc) {
                LogUtils.dTag("PatientChatActivity", "好友获取失败");
            }
        });

        //添加ViewPage2中的Frgment
        fragmentArrayList.add(tUIConversationFragment);
        fragmentArrayList.add(tUIContactFragment);
        ChatFragmentAdapter chatFragmentAdapter = new ChatFragmentAdapter(this, fragmentArrayList);
        // With only two pages, a limit of 2 keeps both fragments created while the other one is
        // showing.
        patientChatViewPager.setOffscreenPageLimit(2);
        patientChatViewPager.setAdapter(chatFragmentAdapter);

        //底部导航监听
        patientChatBottomNavigation.setOnNavigationItemSelectedListener(item -> {
            if (item.getItemId() == R.id.im_message) {
                patientChatViewPager.setCurrentItem(0);
            } else if (item.getItemId() == R.id.im_address_book) {
                patientChatViewPager.setCurrentItem(1);
            }
            return true;
        });

        //绑定ViewPage2和BottomNavigation
        patientChatViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // The page position is used as the menu item index, so the menu order must match
                // fragmentArrayList. Selecting the item calls back into the listener above, which
                // sets the page the pager already shows.
                patientChatBottomNavigation.setSelectedItemId(patientChatBottomNavigation.getMenu().getItem(position).getItemId());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
    }

    /**
     * Static, so it holds no reference to the activity beyond the one passed to the
     * FragmentStateAdapter constructor.
     */
    private static class ChatFragmentAdapter extends FragmentStateAdapter {

        private ArrayList<Fragment> fragmentArrayList;

        public ChatFragmentAdapter(@NonNull FragmentActivity fragmentActivity, ArrayList<Fragment> fragmentArrayList) {
            super(fragmentActivity);
            this.fragmentArrayList = fragmentArrayList;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Returns the stored instance for the position rather than a new fragment, so the page
            // index must stay within the list built in onCreate.
            return fragmentArrayList.get(position);
        }

        @Override
        public int getItemCount() {
            // Two while the list is filled as in onCreate.
            return fragmentArrayList.size();
        }
    }
}
