/*
 * Shows a web page in an embedded WebView. start() puts a title and URL into the intent. onCreate
 * finds the views, wires the back button and configures the settings, and configureWebSettings
 * ends by calling loadIntentData, which loads the URL and installs the progress client, page
 * client, download listener and JavaScript bridge. When a page finishes, its HTML is passed back
 * through the bridge; if the title bar is still empty, the text of the page's <title> element is
 * posted to messageHandler, which sets it on the title bar. The title view is the state that the
 * bridge reads and the handler writes.
 */
package cc.caltevo.major.alienUI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.caltevo.major.AlienBaseActivity;
import cc.caltevo.major.R;
import cc.caltevo.major.common.util.AppConstants;
import cc.caltevo.major.common.util.DeviceInfo;
import cc.caltevo.major.common.util.LogUtil2;

import java.util.HashMap;
import java.util.Map;

public class AlienWebActivity extends AlienBaseActivity implements View.OnClickListener {
    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleView;
    private View backButton;
    /**
     * Created during field setup on the activity's thread, so the title is changed there and not
     * on the bridge's thread. Only messages with what 0x1001 and a non-null obj change the title,
     * and every message is reported as handled.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0x1001 && msg.obj != null) {
                titleView.setText(String.valueOf(msg.obj));
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initViews();
        bindListeners();
        // Must come after initViews, because it uses webView and ends by loading the intent's
        // page, which may set titleView.
        configureWebSettings();
    }

    /**
     * Returns without doing anything when context is null. The title and URL travel as the
     * web_title and web_url extras that loadIntentData reads back.
     */
    public static void start(Context context, String title, String url) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, AlienWebActivity.class);
        intent.putExtra("web_title", title);
        intent.putExtra("web_url", url);
        context.startActivity(intent);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.actionbar_title);
        backButton = findViewById(R.id.actionbar_back_btn);
        progressBar = (ProgressBar) findViewById(R.id.web_activity_pb);
        webView = (WebView) findViewById(R.id.web_activity_wb);
        // The title starts empty so that showHTML, which acts only while the title is empty, can
        // fill it from the page when no title was passed in.
        titleView.setText("");
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void configureWebSettings() {
        webView.getSettings().setJavaScriptEnabled(true);
        // A non-empty network type keeps the normal cache rules. An empty one prefers cached
        // content and goes to the network only when nothing is cached.
        if (!TextUtils.isEmpty(DeviceInfo.getNetworkType())) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        // Servers receive the default user agent followed by a space and
        // AppConstants.formattedConst.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " " + AppConstants.formattedConst);
        // Loading starts only here, so every setting above is in place before the first request.
        loadIntentData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;
        }
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("web_title");
            String webUrl = intent.getStringExtra("web_url");
            LogUtil2.e(this.logTag, "web  Url" + webUrl + ",title:" + title);
            // Without a URL nothing is loaded, and no clients, listener or bridge are installed.
            if (TextUtils.isEmpty(webUrl)) {
                return;
            }
            LogUtil2.d("AlienWebActivity", "AlienWebActivity 加载的title === " + title + " 加载的URL === " + webUrl);
            // A supplied title is shown at once; an empty one leaves the bar blank for showHTML to
            // fill from the page.
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            // The screen-view event carries the page title, or an empty string when it is null,
            // together with the URL.
            Map<String, Object> trackingData = new HashMap();
            trackingData.put("page_title", title == null ? "" : title);
            trackingData.put("webpage_url", webUrl);
            trackEvent("$AppViewScreen", trackingData);
            webView.loadUrl(webUrl);
            webView.getSettings().setJavaScriptEnabled(true);
            // Exposes HtmlBridge to page script as window.HtmlViewer, the name that the script in
            // onPageFinished calls.
            webView.addJavascriptInterface(new HtmlBridge(), "HtmlViewer");
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // At 100 the bar is hidden. Any lower value shows it again if it was hidden
                    // and sets its progress, so each new navigation brings the bar back.
                    if (progress == 100) {
                        progressBar.setVisibility(View.INVISIBLE);
                    } else {
                        if (View.INVISIBLE == progressBar.getVisibility()) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        progressBar.setProgress(progress);
                    }
                    super.onProgressChanged(view, progress);
                }
            });
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url == null) {
                        return false;
                    }
                    // Any URL starting with http, which also covers https, loads in this same
                    // WebView. Returning true tells the WebView that the load was handled here.
                    if (url.startsWith("https") || url.startsWith("http")) {
                        view.loadUrl(url);
                        return true;
                    }
                    // Other schemes, such as mailto:, are passed to whatever app handles the URI.
                    // When none does, the exception is swallowed and the WebView still skips the
                    // URL.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        // no app can handle this scheme; ignore it
                    }
                    return true;
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Cancels on every certificate error, so a page with an invalid certificate
                    // does not load.
                    handler.cancel();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Runs script in the finished page that wraps the html element's inner HTML in
                    // html tags and passes it to HtmlBridge.showHTML, which may take the title
                    // from it.
                    webView.loadUrl("javascript:window.HtmlViewer.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                    super.onPageFinished(view, url);
                }
            });
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String urlstr, String arg1, String arg2, String arg3, long arg4) {
                    // The WebView does not save downloads itself; the URL is opened with
                    // ACTION_VIEW for another app. The user agent, disposition, MIME type and
                    // length arguments are ignored.
                    Uri uri = Uri.parse(urlstr);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity itself is torn down.
        webView.destroy();
        super.onDestroy();
    }

    /**
     * Returns the text between the first startPattern and the first endPattern at or after it,
     * either with or without the patterns themselves. Any empty argument, a missing pattern or
     * patterns in the wrong order gives an empty string. Example: for "<title>Hi</title>" with
     * exclusive mode, start is 0 and end is 9; 0+7 < 9, so substring(7, 9) gives "Hi".
     */
    public String extractBetween(String pageContent, String startPattern, String endPattern, boolean includePatterns) {
        if (!TextUtils.isEmpty(pageContent) && !TextUtils.isEmpty(startPattern) && !TextUtils.isEmpty(endPattern)) {
            int start = pageContent.indexOf(startPattern);
            // When startPattern is absent, start is -1 and indexOf searches from the beginning;
            // the start >= 0 checks below then reject the result.
            int end = pageContent.indexOf(endPattern, start);
            if (includePatterns) {
                // Compares where each pattern ends. The substring runs from the first character of
                // startPattern through the last character of endPattern.
                if (start >= 0 && startPattern.length() + start < endPattern.length() + end) {
                    return pageContent.substring(start, endPattern.length() + end);
                }
            } else if (start >= 0 && startPattern.length() + start < end) {
                return pageContent.substring(startPattern.length() + start, end);
            }
        }
        return "";
    }

    private class HtmlBridge {
        HtmlBridge() {
        }

        @JavascriptInterface
        public void showHTML(String htmlSource) {
            LogUtil2.e(AlienWebActivity.this.logTag, "a:" + titleView.getText());
            // Returns early when a title is already shown, whether passed in or taken from an
            // earlier page, or when no HTML arrived. Once the title is set, later pages in this
            // WebView never replace it.
            if (!TextUtils.isEmpty(titleView.getText()) || TextUtils.isEmpty(htmlSource)) {
                return;
            }
            // Takes the text inside the first <title> element, without the tags.
            String titleText = AlienWebActivity.this.extractBetween(htmlSource, "<title>", "</title>", false);
            LogUtil2.e(AlienWebActivity.this.logTag, "c:" + titleText);
            if (!TextUtils.isEmpty(titleText)) {
                LogUtil2.e(AlienWebActivity.this.logTag, "\u8bbe\u7f6etitle");
                // The message is bound to messageHandler; 0x1001 is the code that the handler
                // checks before setting the title.
                Message msg = messageHandler.obtainMessage();
                msg.what = 0x1001;
                msg.obj = titleText;
                messageHandler.sendMessage(msg);
            }
        }
    }
}
