/*
 * Hands hostname checks to the platform's bundled OkHttp verifier, which the constructor finds by
 * reflection. If that lookup fails, the field stays null and every hostname is rejected.
 */
package fr.elrilor.kliner.api;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class ApiHostnameVerifier implements HostnameVerifier {

    public HostnameVerifier okHostnameVerifier;

    public ApiHostnameVerifier() {
        try {
            Class<?> c = Class.forName("com.android.okhttp.internal.tls.OkHostnameVerifier");
            okHostnameVerifier = (HostnameVerifier) c.getField("INSTANCE").get(null);
        } catch (Exception e) {
            // Class not found or INSTANCE not set or class casting error.
            System.out.println("Failed to obtain okhttp HostnameVerifier :"+e);
        }
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // Prints each checked hostname to standard output before passing it on.
        System.out.println("HostnameVerifier :"+hostname);
        return okHostnameVerifier != null && okHostnameVerifier.verify(hostname, session);

    }

}
