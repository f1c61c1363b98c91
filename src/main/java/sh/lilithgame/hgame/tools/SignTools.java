/*
 * Reads the package's signatures through PackageManager, hashes each one's bytes with SHA-1 and
 * turns the digest into colon-separated upper-case hex, one string per signature in the order the
 * package gives them.
 */
package sh.lilithgame.hgame.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * The app's signing certificates, each as its SHA-1 fingerprint in the form keytool prints
 * ("AB:CD:..."). Null when the package can't be read.
 */
public class SignTools {

    public static ArrayList<String> getSignature(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            ArrayList<String> result = new ArrayList<>();
            // A package with no signature array gives an empty list, not null.
            if (signatures != null) {
                for (Signature signature : signatures) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : MessageDigest.getInstance("SHA-1").digest(signature.toByteArray())) {
                        // A separator goes before every byte but the first, and %02X prints a
                        // negative byte unsigned with its leading zero: bytes -85 and 10 give
                        // "AB:0A".
                        sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b));
                    }
                    result.add(sb.toString());
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
