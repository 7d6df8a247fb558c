package com.lannotro.pool;

import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.lannotro.ftt.FTTFacebookManager;

import java.security.MessageDigest;

/**
 * Produces the key hash of this package's signing certificate: a SHA digest of the certificate
 * bytes, Base64-encoded, logged and returned.
 */
public class FacebookKeyHashManager extends FTTFacebookManager {
    @Override
    public String GetKeyHash(){
        try {
            final Signature[] signatures = activity.getPackageManager().getPackageInfo(
                    "com.lannotro.pool", PackageManager.GET_SIGNATURES).signatures;

            // A null or empty signature list, or any exception from the package lookup or the
            // digest, yields null; only the first signature is hashed even when several exist.
            if ( signatures != null && signatures.length > 0 )
            {
                final Signature signature = signatures[0];

                final MessageDigest md = MessageDigest.getInstance("SHA");
                md.update( signature.toByteArray() );

                // Base64.DEFAULT wraps output lines, so the returned string ends with a newline
                // character.
                final String encoded = Base64.encodeToString(md.digest(), Base64.DEFAULT);

                Log.d("KeyHash:" , encoded );

                return encoded;
            }
        }
        catch (final Exception ignored)
        {
        }

        return null;
    }
}
