/*
 * The setting that points the app's https hosts at the stand-in server: once installed, every https URL
 * opened in this JVM goes to http://<the address in the system property eltaxi.server><same path and query>,
 * so no request of the app leaves this machine. Other protocols keep the JDK's own handlers.
 */
package standin;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class HttpsRedirect implements URLStreamHandlerFactory {
    public static final String SERVER_PROPERTY = "eltaxi.server";
    private static final String INSTALLED_PROPERTY = "eltaxi.https.redirect";

    /** Installs the redirect once per JVM (URL takes one factory for its lifetime). */
    public static void install() {
        if (System.getProperty(INSTALLED_PROPERTY) == null) {
            URL.setURLStreamHandlerFactory(new HttpsRedirect());
            System.setProperty(INSTALLED_PROPERTY, "true");
        }
    }

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        if (!"https".equals(protocol)) {
            return null;
        }
        return new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                return new URL("http://" + System.getProperty(SERVER_PROPERTY) + url.getFile()).openConnection();
            }
        };
    }
}
