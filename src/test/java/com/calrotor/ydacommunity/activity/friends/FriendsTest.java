/*
 * Drives the friend screens end to end against the local test server. Covered are finding a user
 * by phone and sending a request, filtering my own friends while typing, a friend's profile with
 * its photos and posts, and setting a remark and deleting a friend. Each test seeds the server
 * store or posts to it, logs in a user, then builds activities with Robolectric. The `next` helper
 * carries the intent one screen started into the next screen's build. Most data arrives
 * asynchronously, so assertions wait with `TestSupport.waitFor` before reading views or the store.
 */
package com.calrotor.ydacommunity.activity.friends;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.activity.find.FindAllESPActivity;
import com.calrotor.ydacommunity.activity.set.SetSignActivity;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.util.MD5;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.calrotor.ydacommunity.fragment.FriendTabTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add friend, search my friends, profile, remark and delete friend. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /**
     * Starts the test server before every test so each test can post to it and read its store.
     */
    @Before
    public void start() {
        TestSupport.server();
    }

    /**
     * Pops the last intent the source activity started, fails unless it targets the expected
     * class, and builds that activity from the same intent so its extras reach the new screen; a
     * second call sees the intent started after this one.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Only the user id and voip account are set, which is all the profile and chat screens are
     * given in these tests.
     */
    private static NearbyInfo friend(String userId, String voipAccount) {
        NearbyInfo info = new NearbyInfo();
        info.setUserId(userId);
        info.setVoipAccount(voipAccount);
        return info;
    }

    /**
     * Opens the profile with an "info" record and an int "from" of 2, without going through a list
     * screen.
     */
    private static FriendsInformationActivity profile(NearbyInfo info) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendsInformationActivity.class)
                .putExtra("info", info).putExtra("from", 2);
        return Robolectric.buildActivity(FriendsInformationActivity.class, intent).setup().get();
    }

    @Test
    public void addFriendFindsAUserByPhoneAndSendsARequest() throws Exception {
        // The extra user's phone "138000000049" begins with the searched "13800000004", so the
        // search below returns two users; this user has no birthday, which the age check relies
        // on.
        TestSupport.post("/CommunityUser.aspx?call=register", Map.of("userId", "c4nobirthday", "phone", "138000000049",
                "md5Pwd", new MD5().getMD5ofStr(TestSupport.PASSWORD)));
        TestSupport.login("sunqi");
        FriendsAddActivity add = Robolectric.buildActivity(FriendsAddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_user)).setText("13800000004");
        add.findViewById(R.id.top_right).performClick();
        FindAllESPActivity found = next(add, FindAllESPActivity.class);
        ListView list = found.findViewById(R.id.listview);
        // The result list fills from an asynchronous reply, so both rows must exist before any row
        // is read.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("赵六", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        TextView age = row.findViewById(R.id.tv_age);
        assertTrue(age.getText().toString().endsWith("岁"));
        // Passing the first row back as convertView rebinds it to the second user; the empty age
        // proves the adapter clears the earlier "岁" text instead of leaving it on a reused row.
        list.getAdapter().getView(1, row, list);  // the row reused for a user with no birthday
        assertEquals("", age.getText().toString());
        // The row is bound back to the first user before the click, so the click opens 赵六's
        // profile rather than the one without a birthday.
        list.getAdapter().getView(0, row, list);
        row.performClick();

        FriendsInformationActivity profile = next(found, FriendsInformationActivity.class);
        View apply = profile.findViewById(R.id.ll_addfriend);
        // The add button is shown only once the profile's data has loaded, so the test waits for
        // that before clicking.
        TestSupport.waitFor(() -> apply.getVisibility() == View.VISIBLE);
        apply.performClick();
        TestSupport.clickInDialog("确定");
        TestSupport.waitFor(() -> "请等待对方同意！".equals(ShadowToast.getTextOfLatestToast()));
        // The request is checked in the server store, not only by the toast, with sunqi as sender
        // and zhaoliu as receiver.
        assertTrue(TestSupport.server().store.requests.stream()
                .anyMatch(q -> q.fromUserId.equals("sunqi") && q.toUserId.equals("zhaoliu")));
    }

    @Test
    public void searchFiltersMyFriendsAsITypeAndOpensTheProfile() throws Exception {
        // With its nickname cleared, this friend must still be one of the two rows listed below.
        TestSupport.server().store.user("wangwu").nickName = null;  // a friend who has set no nickname
        TestSupport.login("zhangsan");
        SearchUserActivity search = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
        ListView list = search.findViewById(R.id.topic_invite_user_list);
        // The adapter stays null until the friend list reply arrives, so it is checked before its
        // count.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        ((EditText) search.findViewById(R.id.topic_invite_user_search)).setText("李");
        // Typing "李" filters at once, without a server call, so one row is expected with no wait.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("李四", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.performClick();
        // Only the started intent's target is checked; the profile screen itself is not built
        // here.
        assertEquals(FriendsInformationActivity.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileShowsDetailsPhotosLatestPostsAndOpensTheChat() throws Exception {
        // A message board post by zhangsan gives the profile's latest posts a known text to look
        // for.
        TestSupport.post("/addUserMessageBoard", Map.of("userId", "zhangsan",
                "md5Pwd", new MD5().getMD5ofStr(TestSupport.PASSWORD), "message", "周末去爬山"));
        TestSupport.login("lisi");
        FriendsInformationActivity profile = profile(friend("zhangsan", "80010001"));
        TextView name = profile.findViewById(R.id.tv_name);
        // The name is filled from an asynchronous reply; contentEquals compares it with the
        // CharSequence as shown.
        TestSupport.waitFor(() -> "张三".contentEquals(name.getText()));
        assertEquals("今天也要加油", ((TextView) profile.findViewById(R.id.tv_sign)).getText().toString());
        assertEquals("长沙市", ((TextView) profile.findViewById(R.id.tv_city)).getText().toString());
        GridView photos = profile.findViewById(R.id.gridview1);
        // Photos and posts load separately, so each list waits on its own count.
        TestSupport.waitFor(() -> photos.getAdapter().getCount() == 1);
        ListView posts = profile.findViewById(R.id.listview);
        TestSupport.waitFor(() -> posts.getAdapter().getCount() > 0);
        assertTrue(texts(posts.getAdapter().getView(0, null, posts)).contains("周末去爬山"));

        View chat = profile.findViewById(R.id.ll_askcall);
        TestSupport.waitFor(() -> chat.getVisibility() == View.VISIBLE);
        chat.performClick();
        // The chat screen receives the same voip account "80010001" that was passed in through
        // friend().
        NearbyInfo info = (NearbyInfo) shadowOf(profile).getNextStartedActivity().getSerializableExtra("info");
        assertEquals("80010001", info.getVoipAccount());
    }

    @Test
    public void aFriendGetsARemarkFromTheProfileMenuAndIsDeletedFromTheChat() throws Exception {
        // Making the two users friends in the store gives the profile its friend actions: chat and
        // the top-right menu.
        TestSupport.server().store.befriend("wangwu", "zhaoliu");
        TestSupport.login("wangwu");
        FriendsInformationActivity profile = profile(friend("zhaoliu", "80010004"));
        // The chat button becoming visible shows that the friend state has loaded, so the menu can
        // be opened.
        TestSupport.waitFor(() -> profile.findViewById(R.id.ll_askcall).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.top_right).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's texts are compared as one "|"-joined string: the remark entry first, then
        // delete.
        assertEquals("修改备注|删除好友|", texts(menu.getContentView()));
        ((android.view.ViewGroup) menu.getContentView()).getChildAt(0).performClick();
        // The menu's first child is the remark entry, and clicking it opens SetSignActivity.
        SetSignActivity remark = next(profile, SetSignActivity.class);
        ((EditText) remark.findViewById(R.id.et_user)).setText("小赵");
        remark.findViewById(R.id.top_right).performClick();
        // The remark screen finishes once saving is done, so the store is read only after that.
        TestSupport.waitFor(remark::isFinishing);
        // friendsOf maps each friend's id to the remark that wangwu gave them.
        assertEquals("小赵", TestSupport.server().store.friendsOf("wangwu").get("zhaoliu"));

        Intent open = new Intent(RuntimeEnvironment.getApplication(), FriendChatActivity.class)
                .putExtra("info", friend("zhaoliu", "80010004")).putExtra("from", "2");
        FriendChatActivity chat = Robolectric.buildActivity(FriendChatActivity.class, open).setup().get();
        chat.findViewById(R.id.top_right).performClick();
        TestSupport.clickInDialog("删除好友");
        // Confirming "删除好友" in the chat's dialog must end the friendship in the server store.
        TestSupport.waitFor(() -> !TestSupport.server().store.areFriends("wangwu", "zhaoliu"));
    }
}
