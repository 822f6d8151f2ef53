/*
 * Account-creation form built on BaseLoginView. It adds a repeat-password field, an opt-in box and
 * a country picker fed from a bundled JSON asset. Its login button validates the form before
 * asking the IcsManager to create the identity. Country data goes from readCountryList as raw text
 * through parseCountryList into a sorted list, which both backs the dropdown adapter and is
 * searched by getSelectedCountryCode. The result arrives through the base class's event handling.
 * Because expectingInstitutionCodeAuthorization returns false here, a login-state change with a
 * session id finishes the view at once.
 */
package com.dorrovel.bestpractice.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.db.Country;
import com.dorrovel.bestpractice.ics.IcsManager;
import com.dorrovel.bestpractice.ics.IcsProfile;
import com.dorrovel.bestpractice.util.OnPositiveButtonClickListener;
import com.bririlin.appstudio.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountView extends BaseLoginView {
    public static final String TAG = CreateAccountView.class.getSimpleName();

    protected EditText mRepeatPasswordText;
    protected AutoCompleteTextView mCountryListAutoComplete;
    protected CheckBox mOptInBox;

    /**
     * Filled by setupCountryList during inflation; getSelectedCountryCode assumes it is non-null.
     */
    protected List<Country> mCountries;

    public CreateAccountView(Context context) {
        super(context);
    }

    public CreateAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateAccountView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // These views must exist before super.onFinishInflate() calls setupView()
        mRepeatPasswordText = (EditText)findViewById(R.id.re_password);
        mCountryListAutoComplete = (AutoCompleteTextView)findViewById(R.id.country_list_auto_complete);
        mOptInBox = (CheckBox)findViewById(R.id.checkbox);

        Typeface normalTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/IF_Std_Rg.ttf");
        mCountryListAutoComplete.setTypeface(normalTypeface);

        super.onFinishInflate();
    }

    @Override
    public String getStartText() {
        return getResources().getString(R.string.account_create_reminder) + " ";
    }

    /**
     * Replaces the base setupView. The opt-in box and country list start from the stored
     * IcsProfile, and only the terms/privacy text is built, so the forgot-password and learn-more
     * links are not set up here.
     */
    @Override
    public void setupView() {
        IcsManager icsManager = BestPractice.getBestPractice().getIcsManager();
        IcsProfile profile = icsManager.getProfile();

        boolean optIn = profile.mOptIn;
        mOptInBox.setChecked(optIn);

        setupCountryList(profile.mCountryCode);
        setupTermsAndPrivacyText();

        // Checks run in order: network, email format, password length, repeat match, country. The
        // first failure shows its toast and stops the submit.
        setOnPositiveButtonClickListener(new OnPositiveButtonClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkUnavailable())
                {
                    return;
                }
                updateNetworkPreference();
                String username = mEmailText.getText().toString();
                if(!isValidEmail(username)){
                    showToast(R.string.invalid_email);
                    return;
                }
                String password = mPasswordText.getText().toString();
                // A minimum of five characters: abcd is rejected and abcde passes.
                if(password==null || password.length()<5){
                    showToast(R.string.ics_create_id_password_length_error);
                    return;
                }
                String repeatedPassword = mRepeatPasswordText.getText().toString();
                if (!password.equals(repeatedPassword)) {
                    showToast(R.string.ics_create_id_password_match_error);
                    return;
                }

                // Null when the field text is not exactly one of the listed country names.
                String countryCode = getSelectedCountryCode();
                if (countryCode == null) {
                    showToast(R.string.ics_create_id_country_error);
                    return;
                }

                String institutionCode = mInstitutionalNumberText.getText().toString();
                // An empty field becomes null, so no institution code is passed on.
                if (institutionCode != null && institutionCode.length() == 0) {
                    institutionCode = null;
                }

                boolean optIn = mOptInBox.isChecked();

                IcsManager icsManager = BestPractice.getBestPractice().getIcsManager();
                icsManager.executeCreateIdentity(username, password, countryCode, optIn, institutionCode);

                // hideProgressOverlay is called only on the failure paths of the base event
                // handling; the success paths leave the overlay up.
                CreateAccountView.this.showProgressOverlay();
            }
        });
    }

    /**
     * Reads and parses the asset on each call, and backs the adapter with the same list used for
     * code lookup.
     */
    public void setupCountryList(String countryCode) {

        mCountries = parseCountryList(readCountryList());

        ArrayAdapter<Country> adapter = new ArrayAdapter<>(getContext(), R.layout.country_row, mCountries);
        mCountryListAutoComplete.setAdapter(adapter);

        showDropDown();
    }

    // Opens the country list whenever the field is touched
    public void showDropDown(){
        mCountryListAutoComplete.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCountryListAutoComplete.showDropDown();
                mCountryListAutoComplete.requestFocus();
                // Returning false leaves the touch unconsumed, so the field's own touch handling
                // still runs.
                return false;
            }
        });
    }


    /**
     * Linear, case-sensitive search for an exact name that stops at the first hit. Text differing
     * only in case or with a trailing space yields null.
     */
    public String getSelectedCountryCode() {
        int ii;
        String countryCode=null;
        String selectedCountry = mCountryListAutoComplete.getText().toString();
        for (ii = 0; ii < mCountries.size() && countryCode == null; ii += 1) {
            Country country = mCountries.get(ii);

            if (country.getCountryName().equals(selectedCountry)) {
                countryCode = country.getCountryCode();
            }
        }

        return countryCode;
    }

    public void setDropDownListHeight(int height){
        mCountryListAutoComplete.setDropDownHeight(height);
    }

    /**
     * The lines are joined without separators, which still leaves valid JSON. On a read error the
     * text read so far is returned, possibly empty, and parseCountryList then logs a JSON error.
     */
    public String readCountryList() {
        StringBuilder ReturnString = null;
        InputStream fIn = null;
        InputStreamReader isr = null;
        BufferedReader input = null;
        try {

            ReturnString = new StringBuilder();
            fIn = getContext().getAssets()
                    .open("country_list.json", AssetManager.ACCESS_STREAMING);
            isr = new InputStreamReader(fIn);
            input = new BufferedReader(isr);
            String line = "";
            while ((line = input.readLine()) != null) {
                ReturnString.append(line);
            }
        } catch (Exception e) {
            Log.w(TAG, "readCountryList " + e);
        } finally {
            try {
                if (isr != null) {
                    isr.close();
                }
                if (fIn != null) {
                    fIn.close();
                }
                if (input != null) {
                    input.close();
                }

            } catch (Exception e2) {
                Log.w(TAG, "readCountryList " + e2);
            }
        }
        return ReturnString.toString();
    }

    /**
     * Expects an array of objects whose key field is the country code and whose string field is
     * the display name. A parse error keeps the countries added before it, and the list is then
     * sorted by Country's natural order.
     */
    public List<Country> parseCountryList(String countryArray) {

        List<Country> countryList = new ArrayList<Country>();

        try {
            JSONArray jsonArray = new JSONArray(countryArray);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Country country = new Country();
                country.setCountryCode(jsonObject.getString("key"));
                country.setCountryName(jsonObject.getString("string"));
                countryList.add(country);
            }
        } catch (JSONException e) {
            Log.w(TAG, "parseCountryList " + e);
        }

        Collections.sort(countryList);

        return countryList;
    }

    @Override
    protected boolean expectingInstitutionCodeAuthorization() {
        // The institution field is ignored on account creation
        return false;
    }

    @Override
    protected int getInvalidInstitutionCodeMessageId () {
        // Account creation shows its own message for a rejected institution code.
        return R.string.ics_institution_code_invalid_create;
    }
}
