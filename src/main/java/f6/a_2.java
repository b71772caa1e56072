package f6;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import okhttp3.internal.tls.TrustRootIndex;

public final class a_2 extends c_2 {
    private final TrustRootIndex a;

    public a_2(TrustRootIndex trustRootIndex) {
        this.a = trustRootIndex;
    }

    /**
     * 从叶子证书开始向上构建到受信任根证书的证书链，最多 9 步
     */
    @Override
    public List<Certificate> a(List<Certificate> chain, String hostname) throws SSLPeerUnverifiedException {
        // The chain must be non-empty. Its first entry is the leaf, and each later certificate is
        // used as a signer at most once.
        Deque<Certificate> queue = new ArrayDeque<>(chain);
        List<Certificate> result = new ArrayList<>();
        result.add(queue.removeFirst());
        boolean foundTrustedCertificate = false;
        int j = 0;
        while (true) {
            // At most 9 steps are allowed, each adding a trusted cert or one signer, before the
            // chain is rejected as too long.
            if (j < 9) {
                X509Certificate toVerify = (X509Certificate) result.get(result.size() - 1);
                X509Certificate trustedCert = this.a.findByIssuerAndSignature(toVerify);
                if (trustedCert != null) {
                    // A leaf that is itself the trusted cert is not added twice.
                    if (result.size() > 1 || !toVerify.equals(trustedCert)) {
                        result.add(trustedCert);
                    }
                    // A self-signed trusted cert ends the chain.
                    if (c(trustedCert, trustedCert)) {
                        return result;
                    }
                    foundTrustedCertificate = true;
                } else {
                    Iterator<Certificate> it = queue.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            // When no signer is left, the chain stands if a trusted cert was
                            // already reached and is rejected otherwise.
                            if (foundTrustedCertificate) {
                                return result;
                            }
                            throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toVerify);
                        }
                        Certificate certificate = it.next();
                        X509Certificate candidate = (X509Certificate) certificate;
                        if (c(toVerify, candidate)) {
                            it.remove();
                            result.add(candidate);
                            break;
                        }
                    }
                }
                j++;
            } else {
                throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
            }
        }
    }

    /**
     * toVerify 是否由 signingCert 签发
     */
    private boolean c(X509Certificate toVerify, X509Certificate signingCert) {
        // Both a matching issuer name and a valid signature are required. A bad signature returns
        // false instead of throwing.
        if (!toVerify.getIssuerDN().equals(signingCert.getSubjectDN())) {
            return false;
        }
        try {
            toVerify.verify(signingCert.getPublicKey());
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hash depend only on the trust root index.
        return other == this || ((other instanceof a_2) && ((a_2) other).a.equals(this.a));
    }

    @Override
    public int hashCode() {
        return this.a.hashCode();
    }
}
