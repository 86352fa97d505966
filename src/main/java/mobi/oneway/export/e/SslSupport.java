/*
 * Supplies the TLS pieces for HTTPS connections. The socket factory comes from a freshly
 * initialised SSLContext wrapped in DelegatingSslSocketFactory, and the hostname verifier is the
 * platform default.
 */
package mobi.oneway.export.e;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

class SslSupport {
    public static SSLSocketFactory createSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // null trust managers select the platform's default certificate validation
            sslContext.init(null, null, new SecureRandom());

            return new DelegatingSslSocketFactory(sslContext.getSocketFactory());
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
            // Callers receive null when the context cannot be created or initialised, so they must
            // handle a missing factory.
            return null;
        }
    }

    public static HostnameVerifier createHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }
}
