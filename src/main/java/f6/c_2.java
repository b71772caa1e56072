package f6;

import okhttp3.internal.tls.BasicTrustRootIndex;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

public abstract class c_2 {
    /**
     * Returns the built chain, or throws SSLPeerUnverifiedException when it cannot be verified.
     */
    public abstract List<Certificate> a(List<Certificate> list, String str) throws SSLPeerUnverifiedException;

    public static c_2 b(X509TrustManager trustManager) {
        return new a_2(new BasicTrustRootIndex(trustManager.getAcceptedIssuers()));
    }
}
