/*
 * Supplies a do-nothing implementation of the web view delegate callbacks: every void method
 * ignores its arguments and both getters return null. A subclass can therefore override only the
 * callbacks it needs and inherit empty behaviour for the rest.
 */
package com.bririlin.appstudio.view;

import com.bririlin.appstudio.db.Issue;

public class DefaultAppStudioWebViewDelegate
  implements AppStudioWebView.AppStudioWebViewDelegate
{
  public void audio(AppStudioWebView webView, String path)
  {
  }

  public void backToStorePage()
  {
  }

  public void geoLocation(AppStudioWebView webView, String geoPoint)
  {
  }

  /**
   * No article id is supplied by default, so a caller gets null unless a subclass overrides this.
   */
  public String getArticleId()
  {
    return null;
  }

  /**
   * Likewise yields no issue; a subclass must override this to expose the issue being shown.
   */
  public Issue getIssue()
  {
    return null;
  }

  public void handInlineVideo(String url)
  {
  }

  public void handleMailTo(String url)
  {
  }

  public void handleShoppingList(String json)
  {
  }

  public void handleTags(String tag)
  {
  }

  public void handleWebLink(String url)
  {
  }

  public void html5ReplacementVideo(String videoUrl)
  {
  }

  public void hyperlink(AppStudioWebView webView, String path)
  {
  }

  public void imageSlideShow(String json)
  {
  }

  public void inlineAudio(String data)
  {
  }

  public void localResource(AppStudioWebView webView, String path)
  {
  }

  public void navigateTo(String json)
  {
  }

  public void nextPage()
  {
  }

  public void openImage(AppStudioWebView webView, String path)
  {
  }

  public void pauseAudio(AppStudioWebView webView)
  {
  }

  public void previousPage()
  {
  }

  public void receivedJavascriptNotification(String message)
  {
  }

  public void setHardwareAccelerationState(boolean accelerate)
  {
  }

  public void startPhoneCall(String telephoneUrl)
  {
  }

  public void takeScreenShot()
  {
  }
}
