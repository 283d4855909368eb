/*
 * Hosts a page in a WebView that is built in code inside a container, with a title bar, a progress
 * bar and a JavaScript bridge named HostApp. initData creates and configures the WebView and
 * initView loads the URL from the intent, so initData must run first. A file input on the page
 * stores its callback in mUploadMessage or mValueCallback and opens a MediaPicker chooser; the
 * callback is answered from onActivityResult, or cleared if the chooser is cancelled. Links are
 * routed by scheme, SSL errors cancel the load, and back navigation walks the page history before
 * closing.
 */
package com.fenberen.findplace.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.selvivik.BaseActivity;
import com.selvivik.listener.DialogConfirmListener;
import com.selvivik.media.DialogUtil;
import com.selvivik.media.MediaPicker;
import com.selvivik.media.StatusBarUtil;
import com.selvivik.media.ToastUtils;
import com.selvivik.widget.group.TitleBar;
import com.orhanobut.logger.Logger;
import com.fenberen.findplace.R;

import java.util.List;

/**
 * Loads a web page in a WebView.
 */
public class WebViewActivity extends BaseActivity {
    private FrameLayout webContainer;
    private WebView webView;
    private TitleBar titleBar;
    private ProgressBar progressBar;

    /**
     * Title shown in the title bar instead of the page's own title.
     */
    private String pageTitle;


    /**
     * Pending file-chooser callbacks. Each result answers at most one of them, checking the
     * single-Uri one first, and a callback is set to null once answered so later results are
     * ignored.
     */
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mValueCallback;
    /**
     * Passes the URL and an optional title as extras for initView to read; an empty URL leaves the
     * page blank.
     */
    public static void start(Context context, String appUri, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("loadUrl", appUri);
        intent.putExtra("webTitle", title);
        context.startActivity(intent);
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view;
    }
    @Override
    public void onBaseClick(View v) {
    }
    /**
     * Needs the webView built by setupWebView in initData. pageTitle is stored before loadUrl is
     * called so that the title callbacks already see it; an empty loadUrl skips loading
     * altogether.
     */
    @Override
    protected void initView() {
        Intent intent = getIntent();
        String loadUrl = intent.getStringExtra("loadUrl");
        pageTitle = intent.getStringExtra("webTitle");
        if (!TextUtils.isEmpty(loadUrl)) {
            webView.loadUrl(loadUrl);
        }
    }
    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar = findViewById(R.id.title);
        // The bar's return button behaves the same as the back key.
        titleBar.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrExit(webView);
            }
        });
        webContainer = findViewById(R.id.view_web);
        progressBar = findViewById(R.id.progressBar_web);
        setupWebView();
    }

    /**
     * Every activity result is passed to MediaPicker, and its list (or null) answers whichever
     * file callback is pending.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        List<Uri> files = MediaPicker.onFileResult(activity, requestCode, resultCode, intent);
        onFilesChosen(files);
    }
    @Override
    public void onBackPressed() {
        goBackOrExit(webView);
    }

    /**
     * Steps back through the page history first and closes the screen only when no history
     * remains. After onDestroy, webView is null and this does nothing.
     */
    private void goBackOrExit(WebView webView) {
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    /**
     * The WebView is detached from the container before being stopped and destroyed. Nulling both
     * fields makes goBackOrExit a no-op from then on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != webContainer) {

            webContainer.removeAllViews();
            if (null != webView) {
                webView.clearHistory();
                webView.stopLoading();
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
            webContainer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        webView.onResume();
        super.onResume();
    }

    @Override
    protected void setStatusBarColor() {
        StatusBarUtil.setColorForSwipeBack(activity, ContextCompat.getColor(this, R.color.ang_white), 0);
    }


    /**
     * Answers the pending callback with null, which cancels the page's file request. Only one
     * callback is cleared per call, the single-Uri one first.
     */
    private void clearFileCallbacks() {
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        } else if (mValueCallback != null) {
            mValueCallback.onReceiveValue(null);
            mValueCallback = null;
        }
    }

    /**
     * Any previous WebView is destroyed first. The new one uses the application context, fills the
     * container, and exposes JsBridge to page scripts as window.HostApp. It also gets the chrome
     * and view clients that drive the progress bar, the title, the file chooser and link routing.
     */
    @SuppressLint({"SetJavaScriptEnabled"})
    private void setupWebView() {
        if (null != webView) {
            webView.destroy();
        }
        webView = new WebView(getApplicationContext());
        webContainer.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webView.addJavascriptInterface(new JsBridge(),"HostApp");
        webView.setWebChromeClient(new PageChromeClient());
        webView.setWebViewClient(new PageWebViewClient());
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        WebSettings settings = webView.getSettings();
        String userAgentString = settings.getUserAgentString();
        Logger.d(userAgentString);
        // Pages see the stock agent string followed by " AndroidAPP/1.0.0".
        userAgentString = userAgentString + " AndroidAPP/1.0.0";
        settings.setUserAgentString(userAgentString);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(false);
        settings.setSupportMultipleWindows(true);
        // enable app cache
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Mixed content mode exists only from Lollipop on; there it is set so that HTTP
        // subresources are not loaded on HTTPS pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setDatabaseEnabled(true);
        // Geolocation permissions are stored under the app's private "database" directory, which
        // getDir creates if it does not exist.
        String dir =  getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setGeolocationDatabasePath(dir);
        settings.setSavePassword(false);
    }

    /**
     * Type 1 opens the picture picker and type 2 the video picker, both as dialogs. Any other
     * value opens a generic file chooser with no dialog, so no cancel listener is attached and the
     * pending callback is answered only through onActivityResult.
     */
    public void showDialogPhoto(int type ) {
            Dialog dialog = null;
            if (type == 1) {//图片
                dialog = MediaPicker.showPicturePicker(activity, false);
            }else if(type == 2) {//视频
                dialog = MediaPicker.showVideoPicker(activity);
            }else {//其他文件
                MediaPicker.openFile(activity);
            }
            if(dialog != null) {
                // Cancelling the dialog answers the page with null, so the file input is not left
                // waiting for a result that will never come.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        clearFileCallbacks();
                    }
                });
            }
    }

    /**
     * Only the first Uri is passed on: the older callback receives it directly, the newer one as a
     * one-element array. A null list answers null; a non-null list must hold at least one Uri, or
     * get(0) throws.
     */
    private void onFilesChosen(List<Uri> list) {
        if (null != mUploadMessage) {
            if (list != null) {
                mUploadMessage.onReceiveValue(list.get(0));
            } else {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = null;
        } else if (null != mValueCallback) {
            if (list != null) {
                Uri[] results = new Uri[1];
                results[0] = list.get(0);
                Logger.t("BaseActivity").d("上传路径：" + results[0].getPath());
                mValueCallback.onReceiveValue(results);
            } else {
                mValueCallback.onReceiveValue(null);
            }
            mValueCallback = null;
        }
    }


    /**
     * 供网页JS调用的接口
     *
     */
    private class JsBridge{
        @JavascriptInterface
        public void startWeiXin(final String weixinParam ){
            runOnUiThread(new Runnable() {
               public void run() {
                   ToastUtils.makeToast("调用微信支付：" +weixinParam);
                }
            });
        }

        @JavascriptInterface
        public void jsFunc(final String message ){
            runOnUiThread(new Runnable() {
                public void run() {
                }
            });
        }

        @JavascriptInterface
        public void startLogin(){
            runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.makeToast("开启登录界面");
                }
            });
        }
        
    }

    private class PageChromeClient extends WebChromeClient {

        private void openPhotoPicker(String acceptType) {
            int mode = 0;
            Logger.t("BaseActivity").d("进入系统图库");
            if (acceptType.contains("image")) {
                mode = 1;
            } else if (acceptType.contains("video")) {
                mode = 2;
            }

            showDialogPhoto(mode);
        }

        /**
         * Each answer passes retain=false, so the choice is not remembered and the origin is asked
         * again next time. Dismissing the dialog counts as a refusal.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // ask the user before sharing the location with the requesting origin
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialog);
            builder.setMessage(origin + " 请求获取您的位置信息");
            builder.setPositiveButton("允许", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.invoke(origin, true, false);
                }
            });
            builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.invoke(origin, false, false);
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    callback.invoke(origin, false, false);
                }
            });
            builder.create().show();
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }


        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setProgress(newProgress);
            if(newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if(!TextUtils.isEmpty(pageTitle)) {
                titleBar.setTitle(pageTitle);
            }else {
                if(title.contains("about:blank") || title.contains("text/html") || title.contains("找不到网页")) {
                    titleBar.setTitle("");
                }else {
                    titleBar.setTitle(title);
                }
            }
        }

        // For Android 5.0+
        @Override
        @TargetApi(21)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // The callback is stored before the picker opens so that onFilesChosen or
            // clearFileCallbacks can answer it, and returning true tells WebView the app owns the
            // request. A new request replaces any callback that is still pending.
            String acceptType = fileChooserParams.createIntent().getType();
            Logger.t("BaseActivity").d("文件类型For Android 5.0+:" + acceptType);
            mValueCallback = filePathCallback;
            openPhotoPicker(acceptType);
            return true;
        }

        // For Android 4.1+
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Logger.t("BaseActivity").d("文件类型For Android 4.1:" + acceptType);

            // Stored in the single-Uri field, which onFilesChosen and clearFileCallbacks check
            // before the array callback.
            mUploadMessage = uploadMsg;

            openPhotoPicker(acceptType);
        }
    }

    private class PageWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (view != null) {
                if(!TextUtils.isEmpty(pageTitle)) {
                    titleBar.setTitle(pageTitle);
                }else {
                    String title = view.getTitle();
                    if(title.contains("about:blank") || title.contains("text/html")
                            || title.contains("找不到网页")) {
                        titleBar.setTitle("");
                    }else {
                        titleBar.setTitle(title);
                    }
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // An untrusted certificate is never passed: the load stops and the user is told.
            handler.cancel();
            // The dialog's only button has no listener, so pressing it just dismisses the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialog);
            builder.setMessage("ssl证书验证失败");
            builder.setPositiveButton(getString(R.string.ang_determine), null);
            final AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            if(view!=null){
                if(url.startsWith("http:") || url.startsWith("https:")){
                    view.loadUrl(url);
                }else if(url.startsWith("weixin://")){
                    DialogUtil.showAlert(activity,"","复制微信号成功！快打开微信进行搜索并添加客服参与活动吧！",new String[]{getString(R.string.ang_cancel),getString(R.string.ang_determine)},
                            new int[]{getResources().getColor(R.color.ang_007AFF),getResources().getColor(R.color.ang_007AFF)}, new DialogConfirmListener() {
                                @Override
                                public void cancel() {
                                    // Cancelling only plays the click sound; the URL is not
                                    // opened.
                                    playClickSound();
                                }

                                @Override
                                public void confirm(Dialog dialog) {
                                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                    try {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        ToastUtils.makeToast("未找到可以打开此链接的应用");
                                    }
                                    // The dialog is dismissed whether or not an app was found.
                                    dialog.dismiss();
                                }
                            });

                }else {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.makeToast("未找到可以打开此链接的应用");
                    }
                }
            }
            return true;
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }
    }
}
