/*
 * Walks the account screens against the test server: SMS login from the Mine tab, logout from a
 * fully set-up main screen, and account deletion. The helpers fill in the phone and code fields
 * and click buttons. Codes are read back from the server log through codeFor and counted through
 * codes(). Each async step is waited for with await, and the main looper is idled before the test
 * checks the screens, the stored preferences and the started service.
 */
package com.fenberen.findplace;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.fenberen.findplace.app.AppHelper;
import com.fenberen.findplace.service.TrackService;
import com.fenberen.findplace.ui.MainActivity;
import com.fenberen.findplace.ui.activity.LoginActivity;
import com.fenberen.findplace.ui.activity.WriteoffActivity;
import com.selvivik.media.PrefsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import start.Phone;

import static android.os.Looper.getMainLooper;
import static com.fenberen.findplace.MainScreenTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestBase {

    /** Opens the main screen on its Mine tab. */
    private static MainActivity mine() throws Exception {
        MainActivity main = MainScreenTest.main();
        MainScreenTest.tab(main, R.id.mIconText2);
        return main;
    }

    /**
     * Counts the server log lines that begin with the phone and a space (the lines codeFor reads),
     * which gives the number of codes sent to that phone.
     */
    private static long codes(String phone) {
        return SERVER.log().stream().filter(line -> line.startsWith(phone + " ")).count();
    }

    /** Types into the screen's phone and code fields and taps the given button. */
    private static void tap(Activity a, String phone, String code, int button) {
        ((EditText) a.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.et_code)).setText(code);
        // performClick runs the click handler at once; any network work it starts must still be
        // waited for.
        a.findViewById(button).performClick();
    }

    @Test
    public void loginWithTheSmsCodeStoresTheUserStartsTrackingAndShowsThePhoneOnMine() throws Exception {
        String phone = "13800000041";
        MainActivity main = mine();
        main.findViewById(R.id.ll_head).performClick();
        Activity login = next(main);
        assertTrue(login instanceof LoginActivity);
        View sms = login.findViewById(R.id.btn_sms);
        // Dropping the first digit leaves ten digits, which fails the phone check with a toast.
        // The SMS button is expected to stay disabled while the field holds no valid number and to
        // be enabled once it does.
        tap(login, phone.substring(1), "", R.id.btn_login);
        assertFalse(sms.isEnabled());
        assertEquals("请输入正确的手机号码", toast());
        tap(login, phone, "", R.id.btn_login);
        assertEquals("请输入验证码", toast());
        assertTrue(sms.isEnabled());
        sms.performClick();
        assertTrue(await(() -> codeFor(phone) != null));
        assertFalse(sms.isEnabled());
        // Right after the send the button text starts at 60, and after one second of looper time
        // it starts at 59.
        assertTrue(text(login, R.id.btn_sms).startsWith("60"));
        // Advances Robolectric's paused main-looper clock by one second, which runs the
        // countdown's delayed post.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(login, R.id.btn_sms).startsWith("59"));
        // A wrong code is answered with an error toast and leaves the app logged out.
        tap(login, phone, "x", R.id.btn_login);
        assertTrue(await(() -> "验证码错误".equals(toast())));
        assertFalse(AppHelper.isLogin());

        tap(login, phone, codeFor(phone), R.id.btn_login);
        // On success the login screen finishes itself, after storing the phone, the user id and
        // the service id.
        assertTrue(await(login::isFinishing));
        assertEquals(phone, PrefsUtils.getString("key_sp_mobile"));
        assertFalse(PrefsUtils.getString("key_sp_userid").isEmpty());
        assertFalse(PrefsUtils.getString("key_sp_serviceId").isEmpty());
        // Runs pending main-looper work before checking that the tracking service was the next
        // service started.
        shadowOf(getMainLooper()).idle();
        assertEquals(TrackService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService().getComponent().getClassName());
        assertEquals(phone, text(main, R.id.tv_phone));
    }

    @Test
    public void logoutClearsTheUserTheMapAndTheAccountRows() throws Exception {
        // The friend is registered and linked through direct backend posts, so only the main
        // screen is driven through the UI.
        String phone = "13800000051", friend = "13800000052", id = loginAs(phone);
        post("/qingbaofeng/base/sendVerifyCode", "phone", friend);
        String friendId = post("/qingbaofeng/user/loginByPhone", "phone", friend, "verifyCode", codeFor(friend))
                .replaceAll(".*\"id\":\"([^\"]*)\".*", "$1");
        post("/qingbaofeng/friend/applyFriend", "phone", phone, "userId", friendId);
        String message = post("/qingbaofeng/message/pageMessage", "userId", id)
                .replaceAll(".*\"id\":\"([^\"]*)\".*", "$1");
        post("/qingbaofeng/friend/addFriend", "meesageId", message, "friendId", friendId, "userId", id);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        // On a phone the tracking service is up before the friend list answers.
        ServiceController<TrackService> tracking = Robolectric.buildService(TrackService.class).create();
        MainActivity main = mine();
        RecyclerView friends = main.findViewById(R.id.rv_friend);
        // Waits until the friend list from the backend holds the single friend.
        assertTrue(await(() -> friends.getAdapter().getItemCount() == 1));
        main.findViewById(R.id.sl_people).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.sl_people_desc).getVisibility());
        // Setting a location and idling puts exactly one marker on the map.
        Phone.setLocation(31.2304, 121.4737);
        shadowOf(getMainLooper()).idle();
        AMap map = ((MapView) main.findViewById(R.id.mMapView)).getMap();
        assertEquals(1, map.getMapScreenMarkers().size());
        assertEquals(phone, text(main, R.id.tv_phone));
        main.findViewById(R.id.tv_logout).performClick();
        // Logout asks for confirmation; the positive button of the latest alert dialog confirms
        // it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(AppHelper.isLogin());
        // After logout the stored phone is empty and the Mine tab shows the logged-out label. The
        // account rows and the friend panel are hidden, and the map has no markers.
        assertEquals("", PrefsUtils.getString("key_sp_mobile"));
        assertEquals("未登录", text(main, R.id.tv_phone));
        assertEquals(View.GONE, main.findViewById(R.id.tv_logout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_destroy_account).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.sl_people_desc).getVisibility());
        assertEquals(0, map.getMapScreenMarkers().size());
        tracking.destroy();
    }

    @Test
    public void deletingTheAccountNeedsTheSmsCodeThenLogsOut() throws Exception {
        String phone = "13800000061";
        // loginAs already sent one code, so the resend from this screen makes two log lines for
        // the phone.
        String id = loginAs(phone);
        MainActivity main = mine();
        main.findViewById(R.id.tv_destroy_account).performClick();
        Activity writeoff = next(main);
        assertTrue(writeoff instanceof WriteoffActivity);
        tap(writeoff, phone, "", R.id.btn_sms);
        assertTrue(await(() -> codes(phone) == 2));
        // A wrong code keeps the account logged in.
        tap(writeoff, phone, "x", R.id.btn_login);
        assertTrue(await(() -> "验证码错误".equals(toast())));
        assertTrue(AppHelper.isLogin());

        // The correct code deletes the account, shows a toast, finishes the screen and logs the
        // app out.
        tap(writeoff, phone, codeFor(phone), R.id.btn_login);
        assertTrue(await(() -> "注销成功".equals(toast())));
        assertTrue(writeoff.isFinishing());
        assertFalse(AppHelper.isLogin());
        shadowOf(getMainLooper()).idle();
        assertEquals("未登录", text(main, R.id.tv_phone));
        // The backend now answers the deleted user's id with the error text the test expects.
        assertTrue(post("/qingbaofeng/friend/friendList", "userId", id).contains("用户不存在"));
    }
}
