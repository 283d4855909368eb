/*
 * Tests the in-app web page, the About screen and the feedback screen. The web test opens the page
 * from AboutActivity through WebViewActivity.start, then calls the shadow WebView's client
 * callbacks by hand. Each prompt is answered with confirm, and one-slot arrays capture what the
 * callbacks deliver. Order matters, because every getNextStartedActivity call takes an intent off
 * the queue of started activities.
 */
package com.fenberen.findplace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenberen.findplace.ui.activity.AboutActivity;
import com.fenberen.findplace.ui.activity.Activity_Setting_Feedback;
import com.fenberen.findplace.ui.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTestBase {

    /**
     * Taps the positive button of the newest dialog, which must be an AlertDialog. It then idles
     * the main looper so work posted by the click runs.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds minimal chooser parameters whose only real content is the accept type and an intent
     * of that type. Mode 0 is the platform's single-file open mode.
     */
    static WebChromeClient.FileChooserParams accepting(String type) {
        return new WebChromeClient.FileChooserParams() {
            public Intent createIntent() { return new Intent().setType(type); }
            public int getMode() { return 0; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
        };
    }

    @Test
    public void webPageShowsTheTitleGoesBackAsksBeforeFilesLocationAndOtherAppsAndStopsOnSslErrors() throws Exception {
        Activity about = Robolectric.setupActivity(AboutActivity.class);
        WebViewActivity.start(about, "https://example.com/agreement", "用户协议");
        Activity page = next(about);
        // The WebView is the first child of the view_web container.
        WebView web = (WebView) ((FrameLayout) page.findViewById(R.id.view_web)).getChildAt(0);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://example.com/agreement", shadow.getLastLoadedUrl());
        WebViewClient client = shadow.getWebViewClient();
        // The title is only set in onPageFinished. Robolectric loads nothing, so the callback is
        // invoked directly.
        client.onPageFinished(web, "https://example.com/agreement");
        assertEquals("用户协议", ((TextView) page.findViewById(R.id.tv_titlebar_title)).getText().toString());

        Uri[][] files = new Uri[1][];
        shadow.getWebChromeClient().onShowFileChooser(web, (ValueCallback<Uri[]>) value -> files[0] = value,
                accepting("image/*"));
        // For an image type a chooser dialog appears. Clicking its view with id 1 makes the page
        // start a gallery intent.
        ShadowDialog.getLatestDialog().findViewById(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent gallery = shadowOf(page).getNextStartedActivity();
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Returning the result through the page hands the picked URI to the callback as a
        // one-element array.
        shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, files[0]);
        // Any other type opens the file picker, and backing out of it answers the page with null.
        shadow.getWebChromeClient().onShowFileChooser(web, (ValueCallback<Uri[]>) value -> files[0] = value,
                accepting("*/*"));
        Intent any = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, any.getAction());
        shadowOf(page).receiveResult(any, Activity.RESULT_CANCELED, null);
        assertNull(files[0]);

        boolean[] answers = new boolean[3];
        shadow.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com",
                (origin, allow, retain) -> answers[0] = allow && origin.equals("https://example.com"));
        confirm();
        client.onReceivedSslError(web, new SslErrorHandler() {
            public void proceed() { answers[1] = true; }
            public void cancel() { answers[2] = true; }
        }, null);
        confirm();
        // Geolocation was allowed. Confirming the SSL dialog still cancels the load and never
        // calls proceed.
        assertArrayEquals(new boolean[]{true, false, true}, answers);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        // tel: links start an intent with that URI straight away, without a prompt.
        client.shouldOverrideUrlLoading(web, "tel:10086");
        assertEquals(Uri.parse("tel:10086"), shadowOf(page).getNextStartedActivity().getData());
        client.shouldOverrideUrlLoading(web, "weixin://dl/chat");
        // Other schemes such as weixin: first ask; nothing starts until the prompt is confirmed,
        // and then an ACTION_VIEW intent starts.
        assertNull(shadowOf(page).getNextStartedActivity());
        confirm();
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
        // With checkActivities on, starting an activity that nothing resolves fails, which
        // triggers the no-app toast. The check is switched off again afterwards.
        shadowOf(page.getApplication()).checkActivities(true);
        client.shouldOverrideUrlLoading(web, "nohandler://open");
        assertEquals("未找到可以打开此链接的应用", toast());
        shadowOf(page.getApplication()).checkActivities(false);

        // HostApp is the name the bridge is exposed under to page script. startLogin is called by
        // reflection as page script would call it, and its toast appears only after the main
        // looper runs.
        Object bridge = shadow.getJavascriptInterface("HostApp");
        Method login = bridge.getClass().getMethod("startLogin");
        login.setAccessible(true);
        login.invoke(bridge);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("开启登录界面", toast());

        // When there is history, back goes back inside the WebView and leaves the page open.
        // Without history, the title bar's back button finishes the page.
        shadow.setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadow.setCanGoBack(false);
        page.findViewById(R.id.iv_titlebar_left).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aboutShowsVersionNameAndCode() {
        Activity about = Robolectric.setupActivity(AboutActivity.class);
        // The text is "V", the version name, two spaces, then the build code in parentheses.
        assertEquals("V1.0.0  (build:1)", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void feedbackCountsToTheLimitCopiesTheHandleAndRefusesEmptyText() {
        Activity feedback = Robolectric.setupActivity(Activity_Setting_Feedback.class);
        EditText input = feedback.findViewById(R.id.ed_input);
        TextView count = feedback.findViewById(R.id.tv_edit_num);
        input.append("意见");
        assertEquals("2/200", count.getText().toString());
        // Adding 250 characters after the first 2 stops at 200, so the input is capped and the
        // counter reads length/200.
        input.append("x".repeat(250));
        assertEquals("200/200", count.getText().toString());
        feedback.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = feedback.getSystemService(ClipboardManager.class);
        // The copy button puts the support handle text on the clipboard.
        assertEquals("example_support", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Text made only of spaces counts as empty: it is refused with a toast and the screen
        // stays open.
        input.setText("   ");
        feedback.findViewById(R.id.btn_submit_feedback).performClick();
        assertEquals("请输入反馈内容", toast());
        assertFalse(feedback.isFinishing());
        input.setText("地图很好用");
        feedback.findViewById(R.id.btn_submit_feedback).performClick();
        assertEquals("反馈成功", toast());
        assertTrue(feedback.isFinishing());
    }
}
