/*
 * An ArrayAdapter that lists issue synonyms under alphabetical section headers and gives each row
 * a status: installing, removing, available, or a subscribe/download button. The constructor and
 * refreshList both run assignSeparatorPositions, which builds per-row header flags and a
 * letter-to-first-position index from each title's accent-stripped first character; getView reads
 * the flags, and the SectionIndexer methods serve the sorted letters. Row state comes from the
 * issue's downloaded date, mPurchasedMap and the download manager's queues. mPurchasedMap starts
 * empty until initializePurchasedMap runs, so until then no issue counts as available or
 * installing. Tapping the row button opens the store activity, searching for the issue title.
 */
package com.dorrovel.bestpractice.tablet.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.db.Bundle;
import com.dorrovel.bestpractice.db.IssueSynonyms;
import com.dorrovel.bestpractice.ics.IcsManager;
import com.dorrovel.bestpractice.view.BaseLoginView;
import com.dorrovel.bestpractice.view.CreateAccountView;
import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class TopicSynonymsListAdapter extends ArrayAdapter<IssueSynonyms> implements SectionIndexer {
    private int mLayoutId;
    private List<IssueSynonyms> mRecordList;
    /**
     * Maps an upper-cased, accent-stripped first letter to the position of the first record
     * starting with it, e.g. titles "apple", "Avocado", "Éclair" give {A=0, E=2}.
     */
    private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
    protected HashMap<String, Boolean> mPurchasedMap = new HashMap<String, Boolean>();
    private String[] mSections;
    /**
     * One flag per record, sized at the last assignSeparatorPositions call; getView indexes it by
     * row position.
     */
    private boolean[] mSeparatorAtIndex;
    private boolean mIsLogin = false;

    /**
     * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private class ViewHolder {
        TextView sectionTitle;
        TextView issueTitle;
        Button subscribeButton;
        TextView issueState;
        ImageView flagImageView;
    }

    public TopicSynonymsListAdapter(Context context, int textViewResourceId, List<IssueSynonyms> records) {
        super(context, textViewResourceId, records);
        mRecordList = records;
        mLayoutId = textViewResourceId;
        assignSeparatorPositions(mRecordList);
        mIsLogin = BestPractice.getBestPractice().getIcsManager().isLoggedIn();
    }

    /**
     * Replaces the map that isIssueAvailable and isIssueInstalling read; the rows only show
     * purchase state after this has been called.
     */
    public void initializePurchasedMap() {
        mPurchasedMap = BestPractice.getBestPractice().getCurrentPurchasedMap();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            convertView = vi.inflate(mLayoutId, parent, false);
            vh = new ViewHolder();
            vh.sectionTitle = (TextView)convertView.findViewById(R.id.section_title);
            vh.issueTitle = (TextView)convertView.findViewById(R.id.article_title);
            vh.subscribeButton = (Button)convertView.findViewById(R.id.subscribe_button);
            vh.issueState = (TextView)convertView.findViewById(R.id.topic_installing);
            vh.flagImageView = (ImageView)convertView.findViewById(R.id.country_flag);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder)convertView.getTag();
        }

        // Rows past the end of mRecordList are returned without rebinding, keeping whatever the
        // recycled view last showed.
        if (position < mRecordList.size()) {

            //Populate the record
            IssueSynonyms synonyms = mRecordList.get(position);
            if (mSeparatorAtIndex[position]) {
                // Takes the first character of the title, so a title must not be empty; the header
                // text matches the accent-stripped, upper-cased key used in alphaIndexer.
                String sectionStr = synonyms.synonymsTitle.substring(0, 1).toUpperCase();
                String sectionString = StringUtils.stripAccents(sectionStr);
                vh.sectionTitle.setText(sectionString);
                vh.sectionTitle.setVisibility(View.VISIBLE);
            } else {
                vh.sectionTitle.setVisibility(View.GONE);
            }

            vh.issueTitle.setText(synonyms.synonymsTitle);
            // The flag is hidden before setIssueState runs, so the alpha step at the end of
            // setIssueState is skipped for rows bound here.
            vh.flagImageView.setVisibility(View.GONE);
            setIssueState(synonyms, vh);
            // The Issue travels in the button's tag so that one shared listener can serve every
            // row.
            vh.subscribeButton.setTag(synonyms.issue);
            vh.subscribeButton.setOnClickListener(mSubscribeClickListener);
        }

        return convertView;
    }

    /**
     * The states are checked in priority order: installing, then removing, then available, and
     * each check runs only if the earlier ones are false. When none match, the issue is refreshed
     * from the readable database, but the state is not computed again, so the refreshed data only
     * shows on the next bind.
     */
    public void setIssueState(IssueSynonyms record, ViewHolder vh) {
        boolean isInstalling = false;
        boolean isUninstalling = false;
        boolean isAvailable = false;
        float flagAlpha = 0.5f;

        Issue issue = record.issue;
        // isIssueInstalling loads a lazy issue first, so the later checks see its downloaded date.
        isInstalling = isIssueInstalling(issue);
        if (!isInstalling) {
            isUninstalling = isIssueUnInstalling(issue);
            if (!isUninstalling) {
                isAvailable = isIssueAvailable(issue);
                if (!isAvailable) {
                    try {
                        issue.refresh(BestPractice.getInstance().getReadableDatabase());
                    } catch (DatabaseException e) {
                        com.bririlin.appstudio.util.Log.e("TopicSynonymsListAdapter", "refresh error " + e);
                    }
                }
            }
        }
        if (isInstalling) {
            vh.issueTitle.setTextColor(getContext().getResources().getColor
                    (R.color.article_list_item_text_disabled));
            vh.subscribeButton.setVisibility(View.GONE);
            vh.issueState.setVisibility(View.VISIBLE);
            vh.issueState.setText(R.string.installing);
        } else if (isUninstalling) {
            vh.issueTitle.setTextColor(getContext().getResources().getColor
                    (R.color.article_list_item_text_disabled));
            vh.subscribeButton.setVisibility(View.GONE);
            vh.issueState.setVisibility(View.VISIBLE);
            vh.issueState.setText(R.string.removing);
        } else if (isAvailable) {
            vh.issueTitle.setTextColor(Color.BLACK);
            vh.subscribeButton.setVisibility(View.GONE);
            vh.issueState.setVisibility(View.GONE);
            flagAlpha = 1F;
        } else {
            vh.issueTitle.setTextColor(getContext().getResources().getColor
                    (R.color.article_list_item_text_disabled));
            vh.issueState.setVisibility(View.GONE);
            vh.subscribeButton.setVisibility(View.VISIBLE);
            // If any bundle is subscribed under all topics, the button offers a download instead
            // of a subscription.
            if (isAllTopicsPurchased()) {
                vh.subscribeButton.setText(R.string.download);
            } else {
                vh.subscribeButton.setText(R.string.subscribe);
                // outside the ROW app, logged-in users don't get the subscribe button
                if (!BestPractice.getBestPractice().isROWApp() &&
                        BestPractice.getBestPractice().getIcsManager().isLoggedIn()) {
                    vh.subscribeButton.setVisibility(View.GONE);
                }
            }
        }

        // The null check covers layouts that have no country_flag view.
        if (vh.flagImageView != null && vh.flagImageView.getVisibility() == View.VISIBLE) {
            vh.flagImageView.setAlpha(flagAlpha);
        }
    }

    /**
     * Available means downloaded and marked true in mPurchasedMap; the containsKey test keeps get
     * from unboxing a missing entry.
     */
    public boolean isIssueAvailable(Issue issue) {
        return ((null != issue.getDownloadedDate()) &&
                mPurchasedMap.containsKey(issue.getIdentifier()) &&
                mPurchasedMap.get(issue.identifier));
    }

    /**
     * Installing means not yet downloaded, purchased, and queued for download, so a purchased
     * issue that is not queued falls through to the subscribe/download branch.
     */
    public boolean isIssueInstalling(Issue issue) {
        refreshIssueIfLazy(issue);
        return ((null == issue.getDownloadedDate()) &&
                mPurchasedMap.containsKey(issue.getIdentifier()) &&
                mPurchasedMap.get(issue.identifier) &&
                isIssueDownloading(issue));
    }

    public boolean isIssueUnInstalling(Issue issue) {
        return BestPractice.getBestPractice().getBPDownloadManager().isIssueQueuedForRemoval(issue);
    }

    public boolean isIssueDownloading(Issue issue) {
        return BestPractice.getBestPractice().getBPDownloadManager().isIssueQueuedForDownload(issue);
    }

    /**
     * Returns at the first bundle subscribed under all topics; an empty bundle list gives false.
     */
    public boolean isAllTopicsPurchased() {
        boolean purchased = false;
        List<Bundle> bundles = BestPractice.getBestPractice().getAllBundles();
        for (Bundle bundle : bundles) {
            purchased = bundle.isSubscribedUnderAllTopics();
            if (purchased) {
                break;
            }
        }
        return purchased;
    }

    /**
     * The tag set in getView holds the row's Issue; a button without one is ignored.
     */
    private View.OnClickListener mSubscribeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Issue issue = (Issue)v.getTag();
            if (issue != null) {
                handleSubscribeClickEvent(issue);
            }
        }
    };

    public Object[] getSections() {
        return mSections;
    }

    /**
     * Returns the first row for the section's letter; a section index outside mSections throws.
     */
    public int getPositionForSection(int section) {
        return alphaIndexer.get(mSections[section]);
    }

    /**
     * Always reports section 0 for any position.
     */
    public int getSectionForPosition(int position) {
        return 0;
    }

    /**
     * Computes the header flags and the letter index in one pass over the records, then sorts the
     * letters into mSections.
     */
    private void assignSeparatorPositions(List<IssueSynonyms> records) {
        //figure out where to put separators
        mSeparatorAtIndex = new boolean[records.size()];

        String lastChar = null;
        if (!alphaIndexer.isEmpty()) {
            alphaIndexer.clear();
        }
        for (int i=0; i < records.size(); ++i) {
            String synonymsTitle = StringUtils.stripAccents(records.get(i).synonymsTitle.substring(0, 1));
            // Stays null for the first record, so equalsIgnoreCase(null) is false and row 0 always
            // gets a header.
            lastChar = lastChar ==  null ? lastChar : StringUtils.stripAccents(lastChar);
            // A header appears wherever the letter changes, ignoring case, e.g. "apple" then
            // "Avocado" gives no header on the second row, while "Éclair" after them gives one,
            // because its letter strips to "E".
            mSeparatorAtIndex[i] = !synonymsTitle.equalsIgnoreCase(lastChar);
            lastChar = synonymsTitle;

            String key = ""+lastChar;
            // Only the first row with each letter is recorded, so the index points at the row that
            // shows the header, provided equal letters sit next to each other.
            if (!alphaIndexer.containsKey(key.toUpperCase())) {
                alphaIndexer.put(lastChar.toUpperCase(), i);
            }
        }

        Set<String> sectionLetters = alphaIndexer.keySet();
        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
        // Natural String order, so the fast-scroll letters come out alphabetised whatever order
        // the records are in.
        Collections.sort(sectionList);
        mSections = new String[sectionList.size()];
        sectionList.toArray(mSections);
    }

    /**
     * Loads a lazy issue before checking it, because isIssueAvailable(Issue) reads the downloaded
     * date directly.
     */
    public boolean isIssueAvailable(IssueSynonyms synonyms) {
        refreshIssueIfLazy(synonyms.issue);
        return isIssueAvailable(synonyms.issue);
    }

    public void refreshIssueIfLazy(Issue issue) {
        try {
            issue.refreshIfLazy(BestPractice.getInstance().getReadableDatabase());
        } catch (DatabaseException e) {
            // A failed refresh is only logged; the checks then run on whatever the issue already
            // holds.
            Log.w("TopicSynonymsListAdapter", "fail to refresh " + e);
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Only available issues respond to row taps; the others act through their button.
        return isIssueAvailable(mRecordList.get(position));
    }

    /**
     * The adapter's contents and mRecordList are both replaced, and the separators are rebuilt
     * before notifyDataSetChanged, so getView's array lookups match the new size.
     */
    public void refreshList(List<IssueSynonyms> records) {
        mRecordList = records;

        clear();
        // addAll needs API 11; older devices add the records one at a time.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            addAll(records);
        } else {
            for (IssueSynonyms record : records) {
                add(record);
            }
        }
        assignSeparatorPositions(records);
        notifyDataSetChanged();
    }

    public void updateLoginState() {
        mIsLogin = BestPractice.getBestPractice().getIcsManager().isLoggedIn();
        notifyDataSetChanged();
    }

    public void notifyTopicStateChange() {
        notifyDataSetChanged();
    }

    /**
     * The store opens with the issue title as its search text and asks it to show login when the
     * user is not logged in.
     */
    public void handleSubscribeClickEvent(Issue issue) {
        Intent intent = new Intent(getContext(), BestPractice.getBestPractice().getStoreActivity());
        intent.putExtra("EXTRA_KEY_SEARCH_TEXT", issue.title);
        intent.putExtra("EXTRA_KEY_SHOW_LOGIN", !BestPractice.getBestPractice().getIcsManager().isLoggedIn());
        getContext().startActivity(intent);
    }

    /**
     * Login dismisses this dialog and opens the tablet login dialog; create account first clears
     * IcsManager.ATTEMPT_SUBSCRIPTION_ID, then opens the create-account dialog.
     */
    public void openBMJAccountDialog() {
        final Dialog dialog = DialogManager.openBMJAccountDialog(getContext());
        Button loginButton = (Button)dialog.findViewById(R.id.login_button);
        Button createAcctButton = (Button)dialog.findViewById(R.id.create_account_button);

        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                DialogManager.openTabletLoginDialog(getContext());
            }
        });

        createAcctButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                IcsManager.ATTEMPT_SUBSCRIPTION_ID = null;
                openCreateAccountDialog();
            }
        });
    }

    /**
     * The dialog is dismissed when the create-account view finishes, whether or not it succeeded.
     */
    public void openCreateAccountDialog() {
        final Dialog dialog = DialogManager.openCreateAccountDialog(getContext());
        CreateAccountView createAccountView = (CreateAccountView)dialog.findViewById(R.id.create_account_view);
        createAccountView.setOnLoginViewFinishedCallback(new BaseLoginView.OnLoginViewFinishedCallback() {
            @Override
            public void viewFinished(BaseLoginView view, boolean success) {
                dialog.dismiss();
            }
        });
    }
}
