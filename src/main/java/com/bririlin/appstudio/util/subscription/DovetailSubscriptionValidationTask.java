/*
 * Checks a user's subscription credentials with a SOAP service for one issue and marks that issue
 * purchased when the service answers 200. doInBackground reads the username and password and
 * passes them to checkValidation. checkValidation sends the magazine code, the credentials, the
 * installation id and the issue's published date as arguments arg0 to arg4. onPostExecute then
 * acts on the returned status on the main thread. A status of 0 means the call hit an I/O or XML
 * parsing error.
 */
package com.bririlin.appstudio.util.subscription;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.util.AsyncTaskCompat;
import com.bririlin.appstudio.util.Constants;
import com.bririlin.appstudio.util.Installation;
import com.bririlin.appstudio.util.Log;
import com.selvevio.android.db.DatabaseException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class DovetailSubscriptionValidationTask extends AsyncTaskCompat<String, Void, Integer> {

    private static final String TAG = DovetailSubscriptionValidationTask.class.getSimpleName();

    private final static String NAME_SPACE = "http://webservices.subscriptions.example/";
    private final static String URL = "http://webservice.subscriptions.example/CustomerServiceBean?wsdl";
    private final static String METHOD_NAME = "checkUserCredentials";
    private final static String SOAP_ACTION = NAME_SPACE + METHOD_NAME;

    /**
     * Formats the published date as two-digit day, two-digit month and four-digit year with no
     * separators.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy");

    private Context mContext;
    private Issue currentIssue;
    private SQLiteDatabase db;

    public DovetailSubscriptionValidationTask(Context context, Issue issue) {
        this.mContext = context;
        this.currentIssue = issue;
        // Writable database kept for the markAsPurchased call in onPostExecute.
        db = AppStudioCore.getInstance().getWritableDatabase();
    }

    @Override
    protected Integer doInBackground(String... params) {
        // params must hold the username at index 0 and the password at index 1.
        String username = params[0];
        String password = params[1];
        int status = checkValidation(username, password);

        return status;
    }

    @Override
    protected void onPostExecute(Integer status) {
        super.onPostExecute(status);
        // Any other status, including 0 from a failed call, leaves the issue unchanged. A database
        // failure while marking the purchase is only logged.
        if (status == 200) {
            try {
                currentIssue.markAsPurchased(db, new Date());
            } catch (DatabaseException e) {
                Log.w(TAG, "Failed to mark issue as purchased " + e);
            }
        }
    }

    public int checkValidation(String username, String password) {

        String unqDeviceID = Installation.id(mContext);

        SoapObject request = new SoapObject(NAME_SPACE, METHOD_NAME);

        request.addProperty("arg0", Constants.MAGAZINE_CODE);
        request.addProperty("arg1", username);
        request.addProperty("arg2", password);
        request.addProperty("arg3", unqDeviceID);
        request.addProperty("arg4", dateFormat.format(currentIssue.getPublishedDate()));

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        // The appstudio.dovetail.url system property, when set, replaces the URL constant as the
        // endpoint.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(System.getProperty("appstudio.dovetail.url", URL));
        try {
            androidHttpTransport.debug = true;
            androidHttpTransport.call(SOAP_ACTION, envelope);

            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
            Log.w(TAG, "status code = " + result.toString());

            // The response body is read as the numeric status written as text.
            int status = Integer.parseInt(result.toString());
            return status;
        } catch (IOException e) {
            Log.e(TAG, "checkValidation IOException " + e);

        } catch (XmlPullParserException e) {
            Log.e(TAG, "checkValidation XmlPullParserException " + e);
        }

        // Reached only after an IOException or XmlPullParserException has been logged.
        return 0;
    }
}
