/*
 * Builds a TLS `SSLContext` that trusts exactly the X.509 certificates read from the given
 * streams. Each stream is parsed into an empty in-memory key store under an alias made from its
 * position, then closed. Any exception while parsing or initializing is printed and null is
 * returned, so callers must check the result.
 */
package com.torbelor.njmotecpark.http.manager;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * SSL相关的工厂类
 */
public class SSlSocketFactory {

    public static SSLContext getSocketFactory(InputStream... certificates) {
        SSLContext sslContext = null;
        try {
            // Load CAs from an InputStream
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null initializes an empty key store; entries cannot be added before
            // this call.
            keyStore.load(null);

            int index = 0;
            for (InputStream certificate :
                    certificates) {
                // Aliases follow argument order, e.g. three streams become "0", "1" and "2".
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, cf.generateCertificate(certificate));
                // The stream is closed once its certificate has been read; a failure to close is
                // only printed.
                if (certificate != null) {
                    try {
                        certificate.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Create an SSLContext that uses our TrustManager
            sslContext = SSLContext.getInstance("TLS");
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            // No key managers, so no client certificate is offered; trust comes only from the key
            // store built above.
            sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());
            return sslContext;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
