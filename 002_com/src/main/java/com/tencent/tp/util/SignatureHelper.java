/*
 * Reads the signing certificate of the running app's package and returns its RSA public key
 * modulus as a decimal string. getAppModulus takes the context and package name from
 * TssSdkRuntime, getPackageModulus fetches the package signatures, and parseModulus decodes the
 * X.509 certificate. A missing context or package, a non-RSA key or any exception ends in null.
 */
package com.tencent.tp.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.tencent.tp.TssSdkRuntime;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

public class SignatureHelper {
    private String getPackageModulus(Context context, String packageName) throws Exception {
        PackageManager pm = context.getPackageManager();

        PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

        Signature[] sigs = info.signatures;

        // A package with more than one signature, or with none, gives null instead of one being
        // picked.
        if (sigs.length != 1)
            return null;

        byte[] certBytes = sigs[0].toByteArray();

        return parseModulus(certBytes);
    }

    private String parseModulus(byte[] certBytes) throws Exception {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        ByteArrayInputStream bInput = new ByteArrayInputStream(certBytes);
        X509Certificate cer = (X509Certificate) certificateFactory.generateCertificate(bInput);

        PublicKey publicKey = cer.getPublicKey();
        String algorithm = publicKey.getAlgorithm();
        // Only keys whose algorithm name contains "RSA" go on; the cast below depends on this
        // check.
        if (null == algorithm || algorithm.indexOf("RSA") == -1)
            return null;

        RSAPublicKey rsaPublicKey = (RSAPublicKey) publicKey;
        BigInteger modulus = rsaPublicKey.getModulus();

        // BigInteger.toString writes the modulus in base 10.
        return (null == modulus ? null : modulus.toString());
    }

    public String getAppModulus() {
        Context ctx = TssSdkRuntime.getAppContext();
        if (null == ctx)
            return null;

        String pkg = TssSdkRuntime.getPackageName();

        if (null == pkg) {
            return null;
        }
        try {
            return getPackageModulus(ctx, pkg);
        } catch (Exception e) {
            return null;
        }
    }
}
