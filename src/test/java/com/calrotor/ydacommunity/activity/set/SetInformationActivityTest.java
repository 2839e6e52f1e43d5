/*
 * Robolectric tests that edit the profile on SetInformationActivity and PerfectInfoActivity
 * through the date dialog, the city picker, the sexuality and tag dialogs, the avatar picker and
 * the hobby screen, then check what the test server stored. open() builds the activity, keeps its
 * controller in c so a test can pause and resume the same screen after a child returns, and waits
 * until the name field is filled, which marks the profile as loaded. Saving finishes the activity
 * once the server answers, so tests wait for isFinishing before reading the store.
 */
package com.calrotor.ydacommunity.activity.set;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.model.CityInfo;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.util.SDKCoreHelper;
import com.yuntongxun.ecsdk.ECDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Edit the profile (DialogUtil.showSetInforDialog opens it with no extras) and complete it. */
@RunWith(RobolectricTestRunner.class)
public class SetInformationActivityTest {

    /**
     * Set by open() and null until then; used to pause and resume the profile screen when a child
     * screen returns.
     */
    private ActivityController<SetInformationActivity> c;

    private SetInformationActivity open() {
        c = Robolectric.buildActivity(SetInformationActivity.class).setup();
        final SetInformationActivity a = c.get();
        // An empty name field means the profile has not loaded yet, so waiting here makes the
        // typed values come after the loaded ones.
        TestSupport.waitFor(() -> ((EditText) a.findViewById(R.id.et_name)).getText().length() > 0);
        return a;
    }

    @Test
    public void editedProfileIsSavedOnTheServer() throws Exception {
        Screens.loginOwn("p2edit");
        // The seeded tag is the third one expected in the saved list.
        TestSupport.server().store.user("p2edit").tag = "画画";  // one tag, so no separator
        final SetInformationActivity a = open();
        ((EditText) a.findViewById(R.id.et_name)).setText("小编");
        a.findViewById(R.id.woman).performClick();
        a.findViewById(R.id.tv_birthday).performClick();
        // DatePicker months count from zero, so month 2 is saved as month 3 in the birthday
        // string.
        Screens.inDialog(DatePicker.class).updateDate(1990, 2, 7);
        TestSupport.clickInDialog("确定");
        a.findViewById(R.id.tv_city).performClick();
        final SetLocationCityActivity picker = Screens.next(a, SetLocationCityActivity.class);
        final ListView cities = picker.findViewById(R.id.lv_voip_contact);
        TestSupport.waitFor(() -> cities.getAdapter() != null);
        // The adapter holds entries of several city_type values; only the type 2 entry named 长沙市
        // is clicked, so a same-named entry of another type is skipped.
        for (int i = 0; i < cities.getAdapter().getCount(); i++) {
            CityInfo city = (CityInfo) cities.getAdapter().getItem(i);
            if (city.getCity_type() == 2 && "长沙市".equals(city.getAreaName())) {
                // The row is built fresh from the adapter and clicked directly, so it does not
                // need to be laid out in the list.
                cities.getAdapter().getView(i, null, cities).findViewById(R.id.tv_city).performClick();
            }
        }
        // The picker finishes itself on the click, and returnResult hands its result back to the
        // profile screen.
        assertTrue(picker.isFinishing());
        Screens.returnResult(a, picker);
        a.findViewById(R.id.tr_sexual).performClick();
        // The second option is picked; its label is read back from tv_sexual below instead of
        // being hard-coded.
        Screens.pickInDialog(1);
        a.findViewById(R.id.tr_tags).performClick();
        GridView tags = Screens.inDialog(GridView.class);
        // Tags load asynchronously, and more than five children are needed so that index 5 exists.
        TestSupport.waitFor(() -> tags.getChildCount() > 5);
        tags.getChildAt(2).performClick();
        tags.getChildAt(5).performClick();
        // The main looper runs for a second so the work posted by the two taps is done before 确定
        // is pressed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TestSupport.clickInDialog("确定");
        // Three tag views: the seeded 画画 plus the two picked.
        assertEquals(3, ((LinearLayout) a.findViewById(R.id.ll_tags)).getChildCount());

        a.findViewById(R.id.top_right).performClick();
        TestSupport.waitFor(a::isFinishing);
        Store.User u = TestSupport.server().store.user("p2edit");
        assertEquals("小编", u.nickName);
        assertEquals("女", u.sex);
        assertEquals("1990-3-7", u.birthday);
        assertEquals("长沙市", u.city);
        // The saved sexuality is compared with what the screen shows, so the test does not depend
        // on the order of the options.
        assertEquals(((TextView) a.findViewById(R.id.tv_sexual)).getText().toString(), u.sexuality);
        TestSupport.waitFor(() -> u.tag.length() > 0);
        // Every tag comes back followed by the |_| separator, including the one seeded without it.
        assertTrue(u.tag.contains("舞蹈|_|") && u.tag.contains("电影|_|") && u.tag.contains("画画|_|"));
    }

    @Test
    public void avatarIsUploaded() throws Exception {
        Screens.loginOwn("p2face");
        final SetInformationActivity a = open();
        // The avatar click offers a choice of source; item 1 is picked and answerPicker supplies
        // the image.
        a.findViewById(R.id.iv_head).performClick();
        Screens.pickInDialog(1);
        Screens.answerPicker(a);
        // The upload is done when the logged-in user's face path points into /upload/face/.
        TestSupport.waitFor(() -> UserData.getUser().getUserFace() != null && UserData.getUser().getUserFace().contains("/upload/face/"));
        assertTrue(TestSupport.server().store.user("p2face").face.startsWith("/upload/face/"));
        assertEquals("头像上传成功", Screens.toast());
    }

    @Test
    public void savingWithNoChangeKeepsTheProfile() throws Exception {
        Screens.loginOwn("p2same");
        Store.User u = TestSupport.server().store.user("p2same");
        u.nickName = "原样";
        u.sex = "男";
        u.birthday = "1988-8-8";
        u.city = "长沙市";
        u.tag = "舞蹈|_|";
        // The store's profile view of the user is rendered to a string before and after, so equal
        // strings show the save changed no field.
        String before = TestSupport.server().store.profile(u, u).toString();
        // Every field was seeded, so nothing the screen sends can differ from what it loaded.
        final SetInformationActivity a = open();
        a.findViewById(R.id.top_right).performClick();
        TestSupport.waitFor(a::isFinishing);
        assertEquals("资料修改成功", Screens.toast());
        assertEquals(before, TestSupport.server().store.profile(u, u).toString());
    }

    /** A hobby list picked in SetHobbyActivity comes back to the profile and is saved. */
    @Test
    public void pickedHobbiesAreSavedWithTheProfile() throws Exception {
        Screens.loginOwn("p4hobby");
        TestSupport.server().store.user("p4hobby").city = "成都市";
        TestSupport.server().store.user("p4hobby").birthday = "1992-5-1";
        // Two free-text hobbies that match none of the listed options.
        TestSupport.server().store.user("p4hobby").ilike = "爱笑的人，爱唱歌的人";
        final SetInformationActivity a = open();
        a.findViewById(R.id.tr_like).performClick();
        SetHobbyActivity hobby = Screens.next(a, SetHobbyActivity.class);
        // earlier picks that are no option stay apart in the free-text box
        assertEquals("爱笑的人，爱唱歌的人", ((EditText) hobby.findViewById(R.id.et_report)).getText().toString());
        // Rows 2 and 6 are checked through fresh adapter views; the expected text below shows them
        // as 成熟稳重型 and 幽默风趣型.
        ListView list = hobby.findViewById(R.id.listview);
        ((CheckBox) list.getAdapter().getView(2, null, list).findViewById(R.id.cb_hobby)).setChecked(true);
        ((CheckBox) list.getAdapter().getView(6, null, list).findViewById(R.id.cb_hobby)).setChecked(true);
        ((EditText) hobby.findViewById(R.id.et_report)).setText("爱笑的人");
        // top_right finishes the hobby screen, and pausing and resuming the profile screen through
        // c imitates coming back to it.
        hobby.findViewById(R.id.top_right).performClick();
        assertTrue(hobby.isFinishing());
        c.pause().resume();
        // The checked options come first and the free text last, all joined with ，.
        assertEquals("成熟稳重型，幽默风趣型，爱笑的人", ((TextView) a.findViewById(R.id.tv_like)).getText().toString());
        a.findViewById(R.id.top_right).performClick();
        TestSupport.waitFor(a::isFinishing);
        assertEquals("成熟稳重型，幽默风趣型，爱笑的人", TestSupport.server().store.user("p4hobby").ilike);
        // the save connects the IM again: it is logged out here, so that nothing of it reaches the next test
        TestSupport.waitFor(() -> SDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS);
        TestSupport.logoutIm();
    }

    /** Completing the profile (the main screen's prompt opens it) saves name, sex, birthday, city. */
    @Test
    public void missingDetailsAreSaved() throws Exception {
        Screens.loginOwn("p9perfect");
        Store.User u = TestSupport.server().store.user("p9perfect");
        u.face = "/upload/wall/seed_lisi_1.png";
        final PerfectInfoActivity a = Robolectric.buildActivity(PerfectInfoActivity.class).setup().get();
        final EditText name = a.findViewById(R.id.et_name);
        // The name field filling means the profile has loaded before it is overwritten.
        TestSupport.waitFor(() -> name.getText().length() > 0);
        name.setText("完善者");
        a.findViewById(R.id.man).performClick();
        a.findViewById(R.id.tv_birthday).performClick();
        // Month 11 is saved as month 12, since DatePicker months count from zero.
        Screens.inDialog(DatePicker.class).updateDate(1995, 11, 24);
        TestSupport.clickInDialog("确定");
        a.findViewById(R.id.tv_city).performClick();
        // The city picker is only checked as started, not run; its answer is delivered straight to
        // the screen below.
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(SetLocationCityActivity.class.getName(), picker.getComponent().getClassName());
        // RESULT_FIRST_USER - 1 is 0, the value of RESULT_CANCELED; the saved 武汉市 checked below
        // shows the city extra is read with that code.
        shadowOf(a).receiveResult(picker, Activity.RESULT_FIRST_USER - 1, new Intent().putExtra("city", "武汉市"));
        a.findViewById(R.id.top_right).performClick();
        TestSupport.waitFor(a::isFinishing);
        // The four fields are joined into one string so a failure shows all of them together.
        assertEquals("完善者|男|1995-12-24|武汉市", u.nickName + "|" + u.sex + "|" + u.birthday + "|" + u.city);
    }
}
