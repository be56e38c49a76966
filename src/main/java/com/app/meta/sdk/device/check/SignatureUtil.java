/*
 * Computes hex digests of this app's signing certificates and exposes the first MD5 digest as a
 * colon-separated fingerprint. getMd5Fingerprint asks getSignatureHashes, which fetches the
 * signatures from the PackageManager, hashes each one with hashSignature and caches the list per
 * algorithm name. The MD5 string is cached a second time in md5Cache. Failures become empty
 * strings or "error!" entries rather than exceptions.
 */
package com.app.meta.sdk.device.check;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;

public class SignatureUtil {

    private static String md5Cache = null;
    /**
     * Maps an algorithm name to its list of hashes; an empty list is stored too, so a failed
     * lookup is not retried.
     */
    private static HashMap<String, ArrayList<String>> signatureCache = new HashMap<>();

    public static String getMd5Fingerprint(Context context) {
        if (md5Cache == null) {
            ArrayList<String> hashes = getSignatureHashes(context, "MD5");
            // Only the first signature's hash is used; no hashes gives an empty string.
            md5Cache = (hashes == null || hashes.size() == 0) ? "" : hashes.get(0);
        }
        return md5Cache;
    }

    private static Signature[] getSignatures(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_SIGNATURES);
            return packageInfo.signatures;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static ArrayList<String> getSignatureHashes(Context context, String algorithm) {
        if (context == null || algorithm == null) {
            return null;
        }

        String packageName = context.getPackageName();
        if (packageName == null) {
            return null;
        }
        if (signatureCache.get(algorithm) != null) {
            return signatureCache.get(algorithm);
        }

        ArrayList<String> hashes = new ArrayList<>();
        try {
            Signature[] signatures = getSignatures(context, packageName);
            // If getSignatures returned null, the loop throws, the catch swallows it, and an empty
            // list is cached for this algorithm.
            for (Signature signature : signatures) {
                String hash = "error!";
                // Only "MD5", "SHA1" and "SHA256" are hashed; any other name leaves the "error!"
                // placeholder for each signature.
                if ("MD5".equals(algorithm)) {
                    hash = hashSignature(signature, "MD5");
                } else if ("SHA1".equals(algorithm)) {
                    hash = hashSignature(signature, "SHA1");
                } else if ("SHA256".equals(algorithm)) {
                    hash = hashSignature(signature, "SHA256");
                }
                hashes.add(hash);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        signatureCache.put(algorithm, hashes);
        return hashes;
    }

    private static String hashSignature(Signature sig, String algorithm) {
        byte[] signatureBytes = sig.toByteArray();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            if (messageDigest != null) {
                byte[] digest = messageDigest.digest(signatureBytes);
                StringBuilder hexString = new StringBuilder();
                for (byte aDigest : digest) {
                    String appendString =
                            Integer.toHexString(0x0100 + (aDigest & 0x00FF)).substring(1, 3).toUpperCase();
                    hexString.append(appendString).append(":");
                }
                // Drops the trailing colon, so a 16-byte MD5 digest becomes a 47-character string
                // like "0A:FF:...".
                return hexString.substring(0, hexString.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "error!";
    }

}
