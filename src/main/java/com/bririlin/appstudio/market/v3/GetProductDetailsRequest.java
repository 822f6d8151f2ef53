/*
 * Fetches product details for a list of IDs in chunks of at most five, saves each parsed detail to
 * the app database, and notifies the core after each chunk that returned details.
 */
package com.bririlin.appstudio.market.v3;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.RemoteException;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.billing.ProductDetail;
import com.bririlin.appstudio.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GetProductDetailsRequest extends AbstractBillingRequest {
    private static final String TAG = GetProductDetailsRequest.class.getSimpleName();
    /**
     * Maximum number of IDs sent in one getSkuDetails call.
     */
    private static final int BUNDLE_SIZE = 5;

    private ArrayList<String> mIds;
    private String mItemType;

    public GetProductDetailsRequest(V3BillingService mService, ArrayList<String> ids, String itemType){
        super(mService);
        mIds = ids;
        mItemType = itemType;
    }

    @Override
    protected void run() throws RemoteException {

        Bundle request = new Bundle();

        int sz;
        List<String> skuList;
        // Not a copy: the loop empties the list that was passed to the constructor.
        ArrayList<String> skuArray = mIds;

        // Clearing each processed chunk removes it from the backing list.
        while ((sz = skuArray.size()) > 0) {
            // With 12 IDs the chunks are 5, 5 and 2, giving three service calls; the view always
            // starts at index 0 because each processed chunk is removed.
            skuList = skuArray.subList(0, sz > BUNDLE_SIZE ? BUNDLE_SIZE : sz);
            // The request bundle is reused; each pass replaces its ID list with a copy of the
            // current chunk.
            request.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skuList));

            Bundle response = mService.getSkuDetails(API_VERSION, getPackageName(), mItemType, request);

            ArrayList<String> detailList = response.getStringArrayList("DETAILS_LIST");
            if (detailList != null && !detailList.isEmpty()) {
                skuDetailsReceived(detailList);
            }
            // Runs even when the response held no details, so the loop always advances.
            skuList.clear();
        }
    }

    public void skuDetailsReceived(ArrayList<String> detailList) {
        SQLiteDatabase db = AppStudioCore.getInstance().getWritableDatabase();

        for (String json : detailList) {
            try {
                ProductDetail pd = new ProductDetail();
                pd.populateFromJson(json);
                pd.save(db);
            } catch (Throwable t) {
                // A detail that fails to parse or save is skipped; the rest are still saved and
                // the core is still notified.
                Log.w(TAG, "Failed to extract product details", t);
            }
        }

        AppStudioCore.getInstance().handleSkuDetailsReceived();
    }
}
