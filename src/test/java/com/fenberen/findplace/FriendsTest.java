/*
 * Covers the friend features of the main screen against the test server: friend markers and the
 * friend panel, the add-friend dialog, and answering friend requests. Accounts, friend requests
 * and track points are set up through direct backend posts. loginAs is called last for the app's
 * own user, because each call overwrites the stored user. Small helpers read a user's message
 * page, launch MainActivity, find a showing dialog of a given class and count the friends in the
 * list adapter.
 */
package com.fenberen.findplace;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps2d.MapView;
import com.fenberen.findplace.app.AppHelper;
import com.fenberen.findplace.service.TrackService;
import com.fenberen.findplace.ui.MainActivity;
import com.fenberen.findplace.ui.activity.LoginActivity;
import com.fenberen.findplace.ui.activity.TrackActivity;
import com.fenberen.findplace.ui.dialog.FriendAddDialog;
import com.fenberen.findplace.ui.dialog.FriendAgreeDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import start.Phone;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FriendsTest extends AppTestBase {

    /**
     * Returns the raw message page body for the user, which the tests search with regexes and
     * contains.
     */
    static String messages(String userId) {
        return TrackTest.ask("/qingbaofeng/message/pageMessage", "userId", userId);
    }

    static Activity launchMain() throws Exception {
        return Phone.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * ShadowDialog lists every dialog ever shown, so the isShowing check skips those already
     * dismissed; the first match is returned, or null if there is none.
     */
    static Dialog shown(Class<?> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Uses the adapter's item count, which is set before the list lays out any row.
     */
    static int friendsShown(Activity main) {
        return ((RecyclerView) main.findViewById(R.id.rv_friend)).getAdapter().getItemCount();
    }

    @Test
    public void homeShowsFriendsAtTheirLastPointAndSendsLoggedOutUsersToLogin() throws Exception {
        // The last loginAs call decides who the app is logged in as, here the second phone.
        String friend = loginAs("13900000005"), me = loginAs("13900000004");
        post("/qingbaofeng/friend/applyFriend", "userId", friend, "phone", "13900000004");
        // The lazy .*? with \d+ takes the first numeric id in the page, which is the friend
        // request just sent.
        String message = messages(me).replaceAll(".*?\"id\":\"(\\d+)\".*", "$1");
        post("/qingbaofeng/friend/addFriend", "userId", me, "meesageId", message, "friendId", friend);
        // Gives the friend a last point that is one minute old.
        TrackTest.track(friend, "121.45,31.22", System.currentTimeMillis() - 60000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        Robolectric.buildService(TrackService.class).create();
        Activity main = launchMain();
        // The app's own location is set 0.001 degrees away from the friend's point, so the marker
        // match below cannot be the app's own position.
        Phone.setLocation(31.221, 121.451);
        com.amap.api.maps2d.AMap map = ((MapView) main.findViewById(R.id.mMapView)).getMap();
        // A friend marker is one with no attached object at the friend's point, where the summed
        // latitude and longitude error is below 1e-4 degrees.
        assertTrue(await(() -> map.getMapScreenMarkers().stream().anyMatch(marker -> marker.getObject() == null
                && Math.abs(marker.getPosition().latitude - 31.22) + Math.abs(marker.getPosition().longitude - 121.45) < 1e-4)));
        assertEquals(1, friendsShown(main));
        View panel = main.findViewById(R.id.sl_people_desc);
        main.findViewById(R.id.sl_people).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // 100 ms of looper time lets the list lay out its rows, so getChildAt(0) is not null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View item = ((RecyclerView) main.findViewById(R.id.rv_friend)).getChildAt(0);
        assertEquals("13900000005", ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
        item.performClick();
        // Tapping the row starts TrackActivity with the friend's phone as the friendPhone extra.
        Intent track = shadowOf(main).getNextStartedActivity();
        assertEquals(TrackActivity.class.getName(), track.getComponent().getClassName());
        assertEquals("13900000005", track.getStringExtra("friendPhone"));
        main.findViewById(R.id.sl_people).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // Once the user info is cleared, each of the three entries sends the user to
        // LoginActivity, and each check consumes its own started intent.
        AppHelper.cleanUserInfo();
        for (int id : new int[]{R.id.sl_people, R.id.sl_add_friend, R.id.sl_my_track}) {
            main.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void addFriendDialogRefusesAShortPhoneAndSendsTheRequest() throws Exception {
        String friend = loginAs("13900000007");
        // This phone is logged in last, so it is the app user and the sender of the request below.
        loginAs("13900000006");
        Activity main = launchMain();
        main.findViewById(R.id.sl_people).performClick();
        // With no friends, opening the panel shows a toast instead.
        assertEquals("暂无关心的人", toast());
        main.findViewById(R.id.sl_add_friend).performClick();
        Dialog dialog = shown(FriendAddDialog.class);
        EditText input = dialog.findViewById(R.id.et_info);
        // Ten digits are rejected with a toast.
        input.setText("1390000000");
        dialog.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入正确的手机号码", toast());
        input.setText("13900000007");
        dialog.findViewById(R.id.btn_save).performClick();
        // A valid number closes the dialog, and the request reaches the friend's messages with
        // this phone as the sender.
        assertFalse(dialog.isShowing());
        assertTrue(await(() -> messages(friend).contains("\"senderPhone\":\"13900000006\"")));
    }

    @Test
    public void friendRequestIsAgreedAtStartAndRefusedAfterLogin() throws Exception {
        String friend = loginAs("13900000009"), other = loginAs("13900000010"), me = loginAs("13900000008");
        post("/qingbaofeng/friend/applyFriend", "userId", friend, "phone", "13900000008");
        Activity main = launchMain();
        Phone.startServices();
        // A request made before launch is offered in the agree dialog, titled with the applicant's
        // phone.
        assertTrue(await(() -> shown(FriendAgreeDialog.class) != null));
        Dialog dialog = shown(FriendAgreeDialog.class);
        assertEquals("13900000009", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.btn_agree).performClick();
        // Agreeing adds the friend both to the list on screen and to the backend's friend list.
        assertTrue(await(() -> friendsShown(main) == 1));
        assertTrue(TrackTest.ask("/qingbaofeng/friend/friendList", "userId", me).contains("\"friendPhone\":\"13900000009\""));
        post("/qingbaofeng/friend/applyFriend", "userId", other, "phone", "13900000008");
        // Broadcasting the login action brings up the dialog for the second request, which was
        // made after launch.
        AppHelper.sendBroadcast("android.findplace.action.login_app");
        assertTrue(await(() -> shown(FriendAgreeDialog.class) != null));
        shown(FriendAgreeDialog.class).findViewById(R.id.btn_refuse).performClick();
        // Refusing leaves the request stored with state 2 and that sender's id.
        assertTrue(await(() -> messages(me).contains("\"state\":2,\"senderId\":\"" + other + "\"")));
    }
}
