/*
 * Shows ad pages in a WebView and reports their lifecycle to a ReportCallback host: load starts,
 * progress, finish, errors and every navigation. onPageStarted clears pageLoaded and hasError and
 * blocks network images. onPageFinished unblocks the images and then either calls host.onEnd once
 * per load or, when an error was flagged earlier, reports it through reportError. Errors come from
 * main-frame load failures, from exceptions in loadHtml and from a page title containing both
 * "404" and "error". With a host present, navigations go to host.onResponse instead of loading,
 * and downloads are handed to another app.
 */
package ads.redirect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Objects;

@SuppressLint("SetJavaScriptEnabled")
public final class BrowserWebView extends WebView implements DownloadListener {

    /**
     * Taken from the Context in configureSettings when it implements ReportCallback, or set
     * through setWebViewHost; every host call is skipped while it is null.
     */
    public ReportCallback host;

    /**
     * Guards host.onEnd so that it fires once per load; onPageStarted resets it.
     */
    public boolean pageLoaded = false;
    /**
     * Set by reportError and by the 404 title check, and read in onPageFinished; loadUrl, reload
     * and onPageStarted clear it.
     */
    public boolean hasError;

    public BrowserWebView(Context context) {
        super(context);
        configureSettings();
    }

    public final void configureSettings() {
        WebSettings settings = getSettings();
        settings.setLoadWithOverviewMode(false);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setLoadsImagesAutomatically(true);
        // Installing the clients and the download listener here routes every constructed view's
        // callbacks through the inner classes below.
        setWebViewClient(new BrowserViewClient());
        setWebChromeClient(new BrowserChromeClient());
        setDownloadListener(this);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        if (getContext() instanceof ReportCallback) {
            host = (ReportCallback) getContext();
        }
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starting an activity from a non-Activity Context requires FLAG_ACTIVITY_NEW_TASK;
        // otherwise startActivity throws.
        if (!(getContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            NetAdManager.getInstance();
        }
    }

    @Override
    public final void loadUrl(String url) {
        // Null or empty URLs are ignored without notifying the host.
        if (!TextUtils.isEmpty(url)) {
            hasError = false;
            if (host != null) {
                host.onRetry();
            }
            NetAdManager.getInstance();
            super.loadUrl(url);
        }
    }

    @Override
    public final void reload() {
        super.reload();
        hasError = false;
        NetAdManager.getInstance();
    }

    public final void loadHtml(String html) {
        try {
            // Empty markup is skipped. If loading throws, the failure is reported the same way
            // reportError reports it.
            if (!TextUtils.isEmpty(html)) {
                loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            }
        } catch (Exception e) {

            String errorInfo = e.getMessage();

            hasError = true;
            stopLoading();
            if (host != null) {
                host.send(errorInfo);
            }

            NetAdManager.getInstance();
        }
    }

    /**
     * Marks the load as failed, stops it and forwards the message to the host. It is static with
     * an explicit view so that both inner clients can share it.
     */
    public static void reportError(BrowserWebView self, String errorInfo) {
        self.hasError = true;
        self.stopLoading();
        if (self.host != null) {
            self.host.send(errorInfo);
        }
    }

    /**
     * Returning true tells the WebView not to load the URL itself, so with a host every navigation
     * is handed to host.onResponse. Without a host, or while the hosting Activity is finishing, it
     * returns false and the WebView loads the URL normally.
     */
    public static boolean handleUrl(BrowserWebView self, String url) {
        if (!(self.getContext() instanceof Activity)
                || !((Activity) self.getContext()).isFinishing()) {
            NetAdManager.getInstance();
            if (self.host != null) {
                self.host.onResponse(url);
                return true;
            }
        }
        return false;
    }

    public final class BrowserChromeClient extends WebChromeClient {
        @Override
        public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            NetAdManager.getInstance();
            if (result != null) {
                // Cancelling the result and returning true dismisses the alert without showing a
                // dialog.
                result.cancel();
            }
            return true;
        }

        @Override
        public final void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            if (BrowserWebView.this.host != null) {
                // Called on every progress step, not once per load.
                BrowserWebView.this.host.onStart();
            }
        }

        @Override
        public final void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (BrowserWebView.this.host != null
                    && !TextUtils.isEmpty(title) && !view.getUrl().contains(title)) {
                BrowserWebView.this.host.onCancel();
            }
            // A title such as "404 Error" flags the load as failed; the report is sent by the next
            // onPageFinished.
            if (title != null && title.contains("404") && title.toLowerCase().contains("error")) {
                hasError = true;
            }
        }
    }

    public final class BrowserViewClient extends WebViewClient {
        @Override
        public final void onPageFinished(WebView view, String url) {
            view.getSettings().setBlockNetworkImage(false);
            // Only the first finish of an error-free load reaches onEnd. A later finish for the
            // same load does nothing unless hasError is set.
            if (pageLoaded || hasError) {
                if (hasError) {
                    reportError(BrowserWebView.this, "PageFinshed，but mHasError = true");
                }
            } else {
                pageLoaded = true;
                if (BrowserWebView.this.host != null) {
                    BrowserWebView.this.host.onEnd();
                }
                NetAdManager.getInstance();
            }

            NetAdManager.getInstance();
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Network images stay blocked until onPageFinished turns them back on.
            view.getSettings().setBlockNetworkImage(true);

            NetAdManager.getInstance();

            pageLoaded = false;
            hasError = false;
        }

        @Override
        @SuppressLint("NewApi")
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            try {
                // Only main-frame failures are reported; a failed sub-resource such as an image
                // leaves the page running.
                if (request.isForMainFrame()) {
                    reportError(BrowserWebView.this, error.getDescription().toString());
                }

                request.getUrl().toString();
                Objects.toString(error.getDescription());
                error.getErrorCode();
                NetAdManager.getInstance();
            } catch (Exception e) {
                NetAdManager.getInstance();
            }

        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // This older callback has no frame information, so every error it receives is
            // reported.
            reportError(BrowserWebView.this, description);
            NetAdManager.getInstance();
        }

        @Override
        public final void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        @SuppressLint("NewApi")
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(BrowserWebView.this, request.getUrl().toString());
        }

        /**
         * Both overloads delegate to handleUrl, covering the older and newer WebView callbacks.
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(BrowserWebView.this, url);
        }
    }

    public void setWebViewHost(ReportCallback host) {
        this.host = host;
    }
}
