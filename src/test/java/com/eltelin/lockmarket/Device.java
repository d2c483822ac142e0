package com.eltelin.lockmarket;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import java.util.Base64;

/**
 * What a device gives the app and Robolectric does not: a signing certificate for the package
 * (one made for these runs, not the one SignatureVerifier expects, so the check refuses it as
 * it would any other signer), and mounted external storage.
 */
public final class Device {
    /** A self-signed certificate made with keytool: a signer that is not the expected one. */
    private static final String OTHER_SIGNER = "MIIBzTCCATagAwIBAgIJAIf15tAwTMu/MA0GCSqGSIb3DQEBBQUAMBYxFDASBgNVBAMTC1Rlc3Qgc2lnbmVyMCAXDTI2"
            + "MTIxNjIwMDExN1oYDzIxMjYxMTIyMjAwMTE3WjAWMRQwEgYDVQQDEwtUZXN0IHNpZ25lcjCBnzANBgkqhkiG9w0BAQEF"
            + "AAOBjQAwgYkCgYEAmVzLCF3T/Fi/8oCJZ01pGduQwIwJadIK3BR/qNVc4PQEA/0ZRdfZ5AvWD7ISV/DqenNXuIvD7C2i"
            + "NvuKvvzXZa9DlnAXO2d4W5LxvhwYZZsTVUDWr3ZC9LTd6YP3jM2UPobkLflMKamSM5EChfSGUU5yYtRgClFuR1K8EiNz"
            + "z+UCAwEAAaMhMB8wHQYDVR0OBBYEFHQRxm2gvO0iNbRp2+W6WUIjYBMJMA0GCSqGSIb3DQEBBQUAA4GBABkorhXkDEw2"
            + "aYnSTo64VLx+2MyE4bdU46EORiwkOGqsQYjwDzNMC63CYCC46NI/Lw3kCHHN+4JN2KVOSL8QY1s6Aq3WNBTFklJELQgc"
            + "I5f9JApFWHWUjUbA7b/1gmR7AB8C+fTm6oPU4zvfWbFV5qI0TVwP/4+ku4rqu1riYaNs";

    private Device() {
    }

    /** Signs the app's own package with the other certificate and mounts external storage. */
    public static void setUp(Context context) {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[] {new Signature(Base64.getDecoder().decode(OTHER_SIGNER))};
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }
}
