/*
 * Decides whether a fixed installed package is signed with an expected certificate.
 * isSignatureValid reads the package's first signing certificate through PackageManager and passes
 * its bytes to signaturesMatch. signaturesMatch parses them as X.509 and compares the
 * certificate's signature value with an embedded byte array.
 */
package com.eltelin.lockmarket.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

public final class SignatureVerifier
{
    /**
     * Expected signature bytes, compared byte for byte. The lengths must match as well.
     */
    private static final byte expectedSignature[] = { 77, 110, -85, -61, -14,
            20, -115, 51, -31, -16, -86, -109, -60, -15, -4, 74, 35, 69, 112,
            -98, 1, -57, -31, 8, 75, -43, 43, 50, 105, 103, -87, -102, -12,
            -20, 21, -30, 18, 79, -102, 102, 95, 108, 65, -82, 52, -6, -102,
            37, 18, -109, 123, 63, -120, 45, 94, -46, 105, -100, -70, 72, -5,
            -51, -121, 39, 64, 60, -23, -21, 117, 25, 69, -44, 101, -44, 11,
            -16, -47, -69, 8, -4, 101, 8, 18, 0, -23, 78, 11, 38, -65, 69, 120,
            86, -69, -50, 108, -74, -34, 29, 82, -128, 24,86, -96, 103, -94,
            -109, -59, 68, 78, 8, -27, 89, -107, -64, 37, -120, 58, 120, -106,
            20, -95, -82, 125, 63, -45, 70, -1, -104 };

    public static boolean isSignatureValid(Context context)
    {
        boolean valid = false;

        // When AppUtils.isNotDebuggable returns false for the package, the certificate is never
        // read and the result is true.
        if (!AppUtils.isNotDebuggable(context,
                "com.eltelin.unlock.babaqunaer.independent"))
        {
            valid = true;
        }
        else
        {
            byte[] sig = expectedSignature;
            try
            {
                PackageInfo packageInfo = context.getPackageManager()
                        .getPackageInfo("com.eltelin.unlock.babaqunaer.independent",
                                PackageManager.GET_SIGNATURES);
                if (packageInfo != null)
                {
                    // Only the first entry of the signatures array is checked.
                    Signature signature = packageInfo.signatures[0];
                    if (sig != null)
                    {
                        byte rawCert[] = signature.toByteArray();
                        valid = signaturesMatch(rawCert, sig);
                    }
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
                // A package that is not installed leaves the result false.
                e.printStackTrace();
            }
        }

        return valid;
    }

    // Compares the signature of the X.509 certificate in rawCert with the expected bytes
    private static boolean signaturesMatch(byte[] rawCert, byte[] expected)
    {
        boolean matched = true;
        try
        {
            CertificateFactory certFactory = CertificateFactory
                    .getInstance("X.509");
            InputStream inStream = new ByteArrayInputStream(rawCert);
            X509Certificate x509cert = (X509Certificate) certFactory
                    .generateCertificate(inStream);
            // getSignature returns the signature bits of the certificate, not the whole encoded
            // certificate, so the expected array must hold those bits.
            byte[] signature = x509cert.getSignature();

            matched = Arrays.equals(expected, signature);
        }
        catch (CertificateException e)
        {
            // Bytes that do not parse as an X.509 certificate count as a mismatch.
            e.printStackTrace();
            matched = false;
        }
        return matched;
    }
}
