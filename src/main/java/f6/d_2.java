package f6;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

/**
 * 主机地址匹配器
 */
public final class d_2 implements HostnameVerifier {
    public static final d_2 a = new d_2();

    private d_2() {
    }

    @Override
    public boolean verify(String host, SSLSession session) {
        try {
            // Only the first peer certificate is matched. Any SSLException counts as a mismatch.
            Certificate[] certificates = session.getPeerCertificates();
            return c(host, (X509Certificate) certificates[0]);
        } catch (SSLException e) {
            return false;
        }
    }

    public static List<String> a(X509Certificate certificate) {
        // Subject alternative name type 7 is an IP address and type 2 is a DNS name. IP entries
        // come first.
        List<String> altIpaNames = b(certificate, 7);
        List<String> altDnsNames = b(certificate, 2);
        List<String> result = new ArrayList<>(altIpaNames.size() + altDnsNames.size());
        result.addAll(altIpaNames);
        result.addAll(altDnsNames);
        return result;
    }

    private static List<String> b(X509Certificate certificate, int type) {
        List<String> result = new ArrayList<>();
        try {
            Collection<List<?>> subjectAltNames = certificate.getSubjectAlternativeNames();
            // No extension, or a parse failure, yields an empty list. Entries with fewer than two
            // fields or of another type are skipped.
            if (subjectAltNames == null) {
                return Collections.emptyList();
            }
            for (List<?> subjectAltName : subjectAltNames) {
                if (subjectAltName != null && subjectAltName.size() >= 2) {
                    Integer altNameType = (Integer) subjectAltName.get(0);
                    if (altNameType != null && altNameType == type) {
                        String altName = (String) subjectAltName.get(1);
                        if (altName != null) {
                            result.add(altName);
                        }
                    }
                }
            }
            return result;
        } catch (CertificateParsingException e) {
            return Collections.emptyList();
        }
    }

    private boolean e(String host, X509Certificate certificate) {

        // Only this path lowercases the host. d lowercases just the pattern.
        host = host.toLowerCase(Locale.US);
        List<String> subjectAltNames = b(certificate, 2);
        for (String subjectAltName : subjectAltNames) {
            if (d(host, subjectAltName)) {
                return true;
            }
        }
        return false;
    }

    private boolean f(String ipAddress, X509Certificate certificate) {
        List<String> subjectAltNames = b(certificate, 7);
        for (int i = 0, size = subjectAltNames.size(); i < size; i++) {
            String altName = subjectAltNames.get(i);
            // Case-insensitive, so hex letters in IPv6 text match in either case.
            if (ipAddress.equalsIgnoreCase(altName)) {
                return true;
            }
        }
        return false;
    }

    public boolean c(String host, X509Certificate certificate) {
        // When J is true the host is matched only against IP entries, otherwise only against DNS
        // entries.
        return okhttp3.internal.Util.verifyAsIpAddress(host) ? f(host, certificate) : e(host, certificate);
    }

    /**
     * 根据域名规则，返回域名是否合法
     *
     * @param host    带匹配域名
     * @param pattern 规则
     */
    public boolean d(String host, String pattern) {
        if (host == null || host.length() == 0 || host.startsWith(".") || host.endsWith("..")) {
            return false;
        }
        if (pattern == null || pattern.length() == 0 || pattern.startsWith(".") || pattern.endsWith("..")) {
            return false;
        }
        // A trailing dot is added to both, so "a.com" and "a.com." compare equal.
        if (!host.endsWith(".")) {
            host += '.';
        }
        if (!pattern.endsWith(".")) {
            pattern += '.';
        }

        pattern = pattern.toLowerCase(Locale.US);

        if (!pattern.contains("*")) {
            return host.equals(pattern);
        }
        // Only one wildcard is allowed, as the leading "*." label, and a bare "*." matches
        // nothing.
        if (!pattern.startsWith("*.") || pattern.indexOf('*', 1) != -1) {
            return false;
        }
        if (host.length() < pattern.length()) {
            return false;
        }
        if ("*.".equals(pattern)) {
            return false;
        }

        String suffix = pattern.substring(1);
        if (!host.endsWith(suffix)) {
            return false;
        }

        int suffixStartIndexInHost = host.length() - suffix.length();
        // The wildcard covers exactly one label. With "*.b.com", "a.b.com." has the suffix at
        // index 1 and matches, while "x.a.b.com." has a dot before index 3 and fails.
        if (suffixStartIndexInHost > 0 && host.lastIndexOf('.', suffixStartIndexInHost - 1) != -1) {
            return false;
        }
        return true;
    }
}
