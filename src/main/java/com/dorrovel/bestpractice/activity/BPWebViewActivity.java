/*
 * Shows a web page whose address comes from the launching intent's WEB_URL extra, with a title
 * bar, back, forward and refresh buttons and a progress bar. onCreate finds the views, enables
 * JavaScript and installs two callbacks. The chrome client swaps the progress bar and refresh
 * button as load progress changes, and copies the page title into the title view.
 * HelpWebViewClient loads tapped links itself and, after each finished page, re-enables or dims
 * the back and forward buttons from the WebView's history. The progress bar and refresh button are
 * toggled together, one shown while the other is hidden.
 */
package com.dorrovel.bestpractice.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrovel.bestpractice.R;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.activities.AppStudioActivity;

public class BPWebViewActivity extends AppStudioActivity {
  
  /**
   * Intent extra key under which the caller passes the address to load; it is read once, in
   * onCreate.
   */
  public static final String WEB_URL = "com.dorrovel.bestpractice.activity.BPWebViewActivity.url";

  protected WebView webView;
  protected ProgressBar progressBar;
  private TextView mTitleView;
  protected ImageView preImageView, forwardImageView;
  protected ImageView refreshImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_web_view);
        // A missing connection only shows a toast; the page load below still goes ahead.
        if (!AppStudioCore.getInstance().isConnected()) {
            Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        }
        webView = (WebView) findViewById(R.id.local_web_view_web_view);
        mTitleView = (TextView) findViewById(R.id.webview_title);
        preImageView = (ImageView) findViewById(R.id.pre);
        forwardImageView = (ImageView) findViewById(R.id.next);
        refreshImageView = (ImageView) findViewById(R.id.refresh);
        progressBar = (ProgressBar) findViewById(R.id.nav_bar_progress);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new HelpWebViewClient());
        String url = getIntent().getStringExtra(WEB_URL);
        webView.loadUrl(url);
        refreshImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // WebChromeClient reports 0 to 100, while Activity.setProgress takes 0 to 10000,
                // so 40 percent becomes 4000.
                BPWebViewActivity.this.setProgress(progress * 100);
                // At 100 the load is complete, so refresh is offered again. Any lower value brings
                // the spinner back, which also covers loads started by back, forward or reload.
                if(progress == 100){
                    progressBar.setVisibility(View.GONE);
                    refreshImageView.setVisibility(View.VISIBLE);
                }
                else{
                    progressBar.setVisibility(View.VISIBLE);
                    refreshImageView.setVisibility(View.GONE);
                }
            }
            
            @Override
            public void onReceivedTitle(WebView view, String title) { 
              // Null or empty titles are skipped, so the previous title stays shown.
              if(title != null && title.length() > 0){
                mTitleView.setText(title); 
              }
            }
          });
    }

    private class HelpWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The page is loaded here by hand, and the spinner replaces refresh straight away
            // instead of waiting for the first progress callback; true keeps the WebView from
            // loading it a second time.
            view.loadUrl(url);
            refreshImageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            return true;
        }
        
        @Override
        public void onPageFinished(WebView view, String url){
          super.onPageFinished(view, url);
          // Sets the same end state as a progress of 100.
          refreshImageView.setVisibility(View.VISIBLE);
          progressBar.setVisibility(View.GONE);
          // Button states are worked out again after every finished page, because the history
          // changes with each navigation. A click listener is attached only while the move is
          // possible, and removed otherwise, so a dimmed button does nothing.
          if(webView.canGoBack()){
              // Alpha is on the 0 to 255 scale: 255 is fully opaque, and 100 is the dimmed look
              // used for a direction that is not available.
              preImageView.setAlpha(255);
              preImageView.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      webView.goBack();
                  }
              });
            
          }else{
              preImageView.setAlpha(100);
              preImageView.setOnClickListener(null);
          }
          if(webView.canGoForward()){
              forwardImageView.setAlpha(255);
              forwardImageView.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      webView.goForward();
                  }
              });
          }else{
              forwardImageView.setAlpha(100);
              forwardImageView.setOnClickListener(null);
          }
        }
    }
}
