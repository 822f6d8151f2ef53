package com.bririlin.appstudio.market;

import android.text.TextUtils;
import android.util.Base64;

import com.bririlin.appstudio.billing.PurchaseState;
import com.bririlin.appstudio.util.Constants;
import com.bririlin.appstudio.util.Log;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;

/**
 * Purchase security: the nonces sent with purchase requests, and the check that purchase data
 * returned by the store is signed with the private key matching the application's market public key
 * (Constants.MARKET_ENCODED_PUBLIC_KEY). Without that key no signature is accepted.
 */
public class Security {
    private static final String TAG = "Security";

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    /**
     * Shared by every nonce request.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * The nonces of the purchase requests sent in this process and not yet answered.
     */
    private static HashSet<Long> sKnownNonces = new HashSet<Long>();

    /**
     * A purchase that passed the signature check.
     */
    public static class VerifiedPurchase {
        public PurchaseState purchaseState;
        public String notificationId;
        public String productId;
        public String orderId;
        public long purchaseTime;
        public String developerPayload;

        public VerifiedPurchase(PurchaseState purchaseState, String notificationId,
                String productId, String orderId, long purchaseTime, String developerPayload) {
            this.purchaseState = purchaseState;
            this.notificationId = notificationId;
            this.productId = productId;
            this.orderId = orderId;
            this.purchaseTime = purchaseTime;
            this.developerPayload = developerPayload;
        }
    }

    /** Generates a nonce (a random number used once) and remembers it. */
    public static long generateNonce() {
        // A repeated value is stored once, so one removeNonce forgets it for both requests.
        long nonce = RANDOM.nextLong();
        synchronized (sKnownNonces) {
            sKnownNonces.add(nonce);
        }
        return nonce;
    }

    public static void removeNonce(long nonce) {
        synchronized (sKnownNonces) {
            sKnownNonces.remove(nonce);
        }
    }

    public static boolean isNonceKnown(long nonce) {
        synchronized (sKnownNonces) {
            return sKnownNonces.contains(nonce);
        }
    }

    /**
     * Verifies that signedData (the purchase JSON of the store) was signed with the private key
     * matching the market public key.
     *
     * @param signedData the signed JSON string (signed, not encrypted)
     * @param signature the base64 signature of the data
     * @return true if the data is signed with the market key
     */
    public static boolean verifyPurchaseV3(String signedData, String signature) {
        String base64EncodedPublicKey = Constants.MARKET_ENCODED_PUBLIC_KEY;
        // TextUtils.isEmpty is true for both null and "", so missing input is rejected before any
        // key is built.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)
                || TextUtils.isEmpty(base64EncodedPublicKey)) {
            Log.e(TAG, "Purchase verification failed: missing data, signature or market key.");
            return false;
        }
        try {
            // An invalid key becomes IllegalArgumentException and so false. A missing RSA
            // algorithm is a RuntimeException and is not caught here.
            PublicKey key = generatePublicKey(base64EncodedPublicKey);
            return verify(key, signedData, signature);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Purchase verification failed", e);
            return false;
        }
    }

    /**
     * Makes a PublicKey from the base64 X.509 encoded key.
     *
     * @throws IllegalArgumentException if the key is not a valid RSA key
     */
    private static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            // Malformed base64 throws IllegalArgumentException, which the caller also turns into
            // false.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            throw new IllegalArgumentException("Invalid key specification", e);
        }
    }

    /**
     * Verifies that the signature from the store matches the computed signature on the data.
     */
    private static boolean verify(PublicKey publicKey, String signedData, String signature) {
        try {
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // Must be the exact UTF-8 bytes of the JSON as the store sent it. Any change of the
            // text makes the signature fail.
            sig.update(signedData.getBytes("UTF-8"));
            // A signature that is not valid base64 throws IllegalArgumentException, which is
            // caught below.
            if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                Log.e(TAG, "Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Invalid key specification.");
        } catch (SignatureException e) {
            Log.e(TAG, "Signature exception.");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Base64 decoding failed.");
        } catch (java.io.UnsupportedEncodingException e) {
            Log.e(TAG, "UTF-8 is not supported.");
        }
        // Every caught exception counts as a failed check. Only RuntimeExceptions other than
        // IllegalArgumentException reach the caller.
        return false;
    }
}
