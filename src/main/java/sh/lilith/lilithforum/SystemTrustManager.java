/*
 * Implements X509TrustManager by delegating every check to the first X509 trust manager of the
 * default TrustManagerFactory, initialised with a null KeyStore so it uses the system's default
 * trust store. If the lookup fails or finds none, platform stays null: both checks then throw
 * CertificateException and no issuers are accepted.
 */
package sh.lilith.lilithforum;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SystemTrustManager implements X509TrustManager {

    // Platform trust manager that all checks are delegated to
    private final X509TrustManager platform;

    public SystemTrustManager() {
        X509TrustManager found = null;
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    found = (X509TrustManager) manager;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Assigned once after the try so the final field is set even when the lookup throws.
        platform = found;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (platform == null) {
            throw new CertificateException("No platform trust manager");
        }
        platform.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (platform == null) {
            throw new CertificateException("No platform trust manager");
        }
        platform.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Returns an empty array rather than null when no platform manager was found.
        return platform == null ? new X509Certificate[0] : platform.getAcceptedIssuers();
    }
}
