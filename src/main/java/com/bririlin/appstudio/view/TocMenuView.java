/*
 * Builds the row of navigation icons for a side menu and turns each tap into a move to another
 * top-level screen. onFinishInflate looks up the icons, decides which ones show, sizes the row and
 * wires the click listeners. Each open method asks the registered listener to close the menu.
 * After CLOSE_DRAWER_ANIMATION_TIME milliseconds it starts the target activity and finishes the
 * current one, or only finishes when the target is already the current top-level screen. When too
 * many icons are enabled, account and settings move into a popup under the more icon, which reuses
 * their two click listeners.
 */
package com.bririlin.appstudio.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.activities.AppStudioSettingsActivity;
import com.bririlin.appstudio.activities.DownloadedActivity;
import com.bririlin.appstudio.activities.TabletNoteActivity;
import com.bririlin.appstudio.constants.PageOrientation;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.theme.ThemedLinearLayout;
import com.bririlin.appstudio.util.ActivityConstants;
import com.bririlin.appstudio.util.Constants;
import com.bririlin.appstudio.util.OnCloseLeftMenuListener;
import com.bririlin.appstudio.util.subscription.SubscriptionAccountHelper;

public class TocMenuView extends ThemedLinearLayout
{
    
    /**
     * Delay in milliseconds between asking the menu to close and acting on the tap, so the next
     * screen or dialog appears after the drawer animation.
     */
    public static final int CLOSE_DRAWER_ANIMATION_TIME = 500;
    /**
     * Popup width in dip; it is converted to pixels both when the popup is created and when its
     * horizontal offset is computed, so the two stay in step.
     */
    public static final int MORE_MENU_ITEM_WIDTH = 200;
    
    /**
     * Number of slots the row is laid out for: configureMenu fills unused slots with spacers, and
     * getMoreMenuXOff divides the row width by it to get one icon's width.
     */
    private static final int MAX_VISIBLE_ITEMS = 5;
    
    private ImageView mBookmarksImage;
    private ImageView mNotesImage;
    private ImageView mAccountImage;
    private ImageView mSettingsImage;
    private ImageView mMoreImage;
    
    private AppStudioCore mAppStudioCore;
    
    /**
     * Holds the popup from the most recent tap on the more icon, so the account and settings
     * listeners can dismiss it; it stays non-null after dismissal.
     */
    private PopupWindow mMoreWindow;
    
    /**
     * Optional: when unset, the open methods still wait out the delay but nothing asks the menu to
     * close.
     */
    private OnCloseLeftMenuListener mCloseMenuListener;
    
    public TocMenuView(Context context)
    {
        super(context);
    }
    
    public TocMenuView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public TocMenuView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // The store and downloaded icons are always visible and only need listeners, so they get
        // no fields; the others are toggled by configureMenu or used as the popup anchor.
        ImageView storeImage = (ImageView)findViewById(R.id.menu_store);
        mBookmarksImage = (ImageView)findViewById(R.id.menu_bookmarks);
        mNotesImage = (ImageView)findViewById(R.id.menu_notes);
        ImageView downloadedImage = (ImageView)findViewById(R.id.menu_downloaded);
        mAccountImage = (ImageView)findViewById(R.id.menu_account);
        mSettingsImage = (ImageView)findViewById(R.id.menu_settings);
        mMoreImage = (ImageView)findViewById(R.id.menu_more);
        // The core instance must be set before configureMenu and configureWidth run, since both
        // read it.
        mAppStudioCore = AppStudioCore.getInstance();
        
        configureMenu();
        configureWidth();
        
        storeImage.setOnClickListener(storeClickListener);
        mBookmarksImage.setOnClickListener(bookmarkClickListener);
        mNotesImage.setOnClickListener(noteClickListener);
        downloadedImage.setOnClickListener(libraryClickListener);
        mAccountImage.setOnClickListener(accountClickListener);
        mSettingsImage.setOnClickListener(settingClickListener);
        mMoreImage.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                createPopupWindow();
            }
        });
    }
    
    public void setOnCloseLeftMenuListener(OnCloseLeftMenuListener listener)
    {
        mCloseMenuListener = listener;
    }
    
    /**
     * Only a phone in portrait gets an explicit size: width from getEightyPercentWidth and height
     * from the left_menu_item_height dimension. Otherwise the inflated layout params stay, and
     * getMoreMenuXOff reads their width.
     */
    public void configureWidth()
    {
        if (mAppStudioCore.isSmartPhone() && isPortrait())
        {
            int distance = mAppStudioCore.getEightyPercentWidth();
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(distance, (int)getResources().getDimension(R.dimen.left_menu_item_height));
            setLayoutParams(lParams);
        }
    }
    
    protected boolean isPortrait()
    {
        // Any configuration orientation that does not map to PORTRAIT makes this return false.
        PageOrientation orientation = PageOrientation.getPageOrientation(getResources().getConfiguration().orientation);
        return orientation == PageOrientation.PORTRAIT;
    }
    
    /**
     * Keeps the row at five slots. Counting starts at 4 for store, downloaded, account and
     * settings, and each enabled bookmark or note feature adds one. With both enabled the count is
     * 6, so account and settings hide and the more icon shows, leaving store, bookmarks, notes,
     * downloaded and more. With one enabled the count is exactly 5 and all fixed icons show. With
     * neither, the count is 4 and one spacer is added.
     */
    public void configureMenu()
    {
        int activeItems = 4;
        if (isBookmarkEnabled())
        {
            ++activeItems;
        }
        else
        {
            mBookmarksImage.setVisibility(GONE);
        }
        if (isNoteEnabled())
        {
            ++activeItems;
        }
        else
        {
            mNotesImage.setVisibility(GONE);
        }
        if (activeItems > MAX_VISIBLE_ITEMS)
        {
            //combine the account and the settings into the more window
            mMoreImage.setVisibility(VISIBLE);
            mAccountImage.setVisibility(GONE);
            mSettingsImage.setVisibility(GONE);
        }
        else
        {
            mMoreImage.setVisibility(GONE);
            mAccountImage.setVisibility(VISIBLE);
            mSettingsImage.setVisibility(VISIBLE);
        }
        
        // When there are less than 5 items, we need to add blank
        // spaces to ensure the items are the correct width.
        if (activeItems < MAX_VISIBLE_ITEMS)
        {
            for(int i = 0; i < (MAX_VISIBLE_ITEMS - activeItems); i++)
            {
                View space = new View(getContext());
                // Zero width with weight 1 makes each spacer take an equal share of the leftover
                // width.
                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,1);
                space.setLayoutParams(lParams);
                addView(space);
            }
        }
    }
    
    /**
     * Phones and tablets have separate bookmark flags.
     */
    public boolean isBookmarkEnabled()
    {
        boolean ret;
        if (mAppStudioCore.isSmartPhone())
        {
            ret = Constants.ENABLE_PHONE_BOOKMARK;
        }
        else
        {
            ret = Constants.ENABLE_TABLET_BOOKMARK;
        }
        return ret;
    }
    
    /**
     * Notes use the tablet flag on every device type.
     */
    public boolean isNoteEnabled()
    {
        return Constants.ENABLE_TABLET_NOTE;
    }
    
    /**
     * Inflates a new popup on every tap and shows it below the more icon. Its account and setting
     * sections share the row's listeners, which dismiss this popup before acting. The final true
     * makes the popup focusable, so it takes input while shown.
     */
    public PopupWindow createPopupWindow()
    {
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        
        // inflate the popup window from a layout
        View popupView = inflater.inflate(R.layout.toc_more_menu_view, null);
        
        mMoreWindow = new PopupWindow(popupView, mAppStudioCore.convertDipToPixels(MORE_MENU_ITEM_WIDTH), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        
        // Closes the popup window when touch outside of it - when looses focus
        mMoreWindow.setBackgroundDrawable(new BitmapDrawable());
        mMoreWindow.setOutsideTouchable(true);
        mMoreWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        
        // Show anchored to button
        mMoreImage.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The -7 dip vertical offset pulls the popup up over the bottom of the icon.
                mMoreWindow.showAsDropDown(mMoreImage, getMoreMenuXOff(), mAppStudioCore.convertDipToPixels(-7));
            }
        });
        
        View accountSection = popupView.findViewById(R.id.account_section);
        accountSection.setOnClickListener(accountClickListener);
        
        View settingsSection = popupView.findViewById(R.id.setting_section);
        settingsSection.setOnClickListener(settingClickListener);
        return mMoreWindow;
    }
    
    public int getMoreMenuXOff()
    {
        // Example: a 1000 px row gives 200 px per icon. At a density of 2 the popup is 400 px
        // wide, so xOff is 200, and shifting left by 200 lines the popup's right edge up with the
        // icon's right edge. If the width is MATCH_PARENT (-1), integer division gives 0 and the
        // shift is the whole popup width.
        int itemWidth = getLayoutParams().width / MAX_VISIBLE_ITEMS;
        int xOff = mAppStudioCore.convertDipToPixels(MORE_MENU_ITEM_WIDTH) - itemWidth;
        return -xOff;
    }
    
    /**
     * Reports RESULT_OK with an empty intent before finishing, so an activity that started this
     * one for a result sees success.
     */
    public void setActivityResult()
    {
        Intent intent = new Intent();
        ((Activity)getContext()).setResult(Activity.RESULT_OK, intent);
        finishActivity();
    }
    
    /**
     * The store class comes from getIssueManagerActivityClass, and the switch uses a fade.
     * openBookmark, openNote, openLibrary and openSetting follow the same sequence: close, wait,
     * compare the top-level index, then start and finish, or only finish.
     */
    public void openStore()
    {
        closeLeftMenu();
        // wait until the menu has closed before going to the next page
        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The top-level index is read when the delay ends, not at tap time.
                if(AppStudioCore.mCurrentTopLevelActivityIndex != ActivityConstants.STORE_INDEX)
                { // only start manager activity if current is not manager
                    Class managerClass = AppStudioCore.getInstance().getIssueManagerActivityClass();
                    Intent intent = new Intent(getContext(), managerClass );
                    getContext().startActivity(intent);
                    ((Activity)getContext()).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    setActivityResult();
                }
                else
                {
                    finishActivity();
                }
            }
        }, CLOSE_DRAWER_ANIMATION_TIME);
    }
    
    public void openBookmark()
    {
        closeLeftMenu();
        // wait until the menu has closed before going to the next page
        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if(AppStudioCore.mCurrentTopLevelActivityIndex != ActivityConstants.BOOKMARK_INDEX)
                { // only start bookmark activity if current is not bookmark
                    Intent intent = new Intent(getContext(), AppStudioCore.getInstance().getBookmarkActivityClass());
                    getContext().startActivity(intent);
                    setActivityResult();
                }
                else
                {
                    finishActivity();
                }
            }
        }, CLOSE_DRAWER_ANIMATION_TIME);
    }
    
    public void openNote()
    {
        closeLeftMenu();
        // wait until the menu has closed before going to the next page
        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if(AppStudioCore.mCurrentTopLevelActivityIndex != ActivityConstants.NOTE_INDEX)
                { // only start note activity if current is not note
                    Intent intent = new Intent(getContext(), TabletNoteActivity.class);
                    getContext().startActivity(intent);
                    setActivityResult();
                }
                else
                {
                    finishActivity();
                }
            }
        }, CLOSE_DRAWER_ANIMATION_TIME);
    }
    
    public void openLibrary()
    {
        closeLeftMenu();
        // wait until the menu has closed before going to the next page
        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if(AppStudioCore.mCurrentTopLevelActivityIndex != ActivityConstants.DOWNLOADED_INDEX)
                { // only start downloaded activity if current is not downloaded
                    Intent intent = new Intent(getContext(), DownloadedActivity.class);
                    getContext().startActivity(intent);
                    // Opening the downloaded screen also clears the history manager, after the
                    // start is requested and before this activity finishes.
                    AppStudioCore.getInstance().getHistoryManager().clearHistory();
                    setActivityResult();
                }
                else
                {
                    finishActivity();
                }
            }
        }, CLOSE_DRAWER_ANIMATION_TIME);
    }
    
    /**
     * Unlike the other open methods, this starts no activity and does not finish the current one.
     * After the delay it shows a logout confirmation when logged in, otherwise a login dialog.
     */
    public void openAccount()
    {
        closeLeftMenu();
        // wait until the menu has closed before showing the dialog
        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if(SubscriptionAccountHelper.isLoggedIn(getContext()))
                {
                    SubscriptionAccountHelper.showLogoutConfirmDialog(getContext() , null); 
                }
                else
                {
                    SubscriptionAccountHelper.showLoginDialog(getContext());
                }
            }
        }, CLOSE_DRAWER_ANIMATION_TIME);
    }
    
    public void openSetting()
    {
        closeLeftMenu();
        // wait until the menu has closed before going to the next page
        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if(AppStudioCore.mCurrentTopLevelActivityIndex != ActivityConstants.SETTINGS_INDEX)
                { // only start settings activity if current is not settings
                    Intent intent = new Intent(getContext(), AppStudioSettingsActivity.class);
                    getContext().startActivity(intent);
                    setActivityResult();
                }
                else
                {
                    finishActivity();
                }
            }
        }, CLOSE_DRAWER_ANIMATION_TIME);
    }
    
    public void closeLeftMenu()
    {
        if(mCloseMenuListener != null)
        {
            mCloseMenuListener.notifyCloseLeftMenu();
        }
    }
    
    /**
     * The cast throws ClassCastException if the view was inflated with a context that is not an
     * Activity.
     */
    public void finishActivity()
    {
        ((Activity)getContext()).finish();
    }
    
    private View.OnClickListener storeClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            openStore();
        }
    };
    
    private View.OnClickListener bookmarkClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            openBookmark();
        }
    };
    
    private View.OnClickListener noteClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            openNote();
        }
    };
    
    private View.OnClickListener libraryClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            openLibrary();
        }
    };
    
    /**
     * Shared by the account icon and the popup's account section. Dismissing first closes the
     * popup when the tap came from it, and this step is skipped if no popup was ever created.
     */
    private View.OnClickListener accountClickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            
            if (mMoreWindow != null)
            {
                mMoreWindow.dismiss();
            }
            
            openAccount();
        }
    };
    
    /**
     * Shared with the popup's setting section in the same way as the account listener.
     */
    private View.OnClickListener settingClickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            if (mMoreWindow != null)
            {
                mMoreWindow.dismiss();
            }
            
            openSetting();
        }
    };
    
}
