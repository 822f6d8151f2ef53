/*
 * Holds one bundle row's child widgets, found once by the adapter and kept as the row's tag;
 * progressTextSize is the progress text's starting size in dip.
 */
package com.dorrovel.bestpractice.tablet.view;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SubscriptionBundleViewHolder 
{
	public TextView subscribeTitleText;
	public TextView topicsNumberText;
	public Button topicButton;
	public Button subscribeButton;
	public ProgressBar progressBar;
	public TextView progressText;
	public float progressTextSize;

	public ViewGroup actionProgressParent;
	
	public TextView institutionNameText;
	public TextView expireText;
}
