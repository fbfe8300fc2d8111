/*
 * Builds the HTTP client that the web-service threads use. sslClient() registers plain http on
 * port 80 and https on port 443 through this factory, on a thread-safe connection manager that
 * shares the given client's parameters. The factory sends both socket-creating methods to its own
 * TLS context instead of the parent's. If building any part fails, the client passed in comes back
 * unchanged.
 */
package classutil;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * Client HTTP des web services : https en acceptant le certificat du serveur, et http.
 */
public class MySSLSocketFactory extends SSLSocketFactory
{
    /**
     * TLS context set up in the constructor; both createSocket overrides take their sockets from
     * it.
     */
    private SSLContext _sslContext = SSLContext.getInstance("TLS");

    public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException
    {
        super(truststore);
        TrustManager tm = new X509TrustManager()
        {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {}
            public void checkServerTrusted(X509Certificate[] chain, String authType) {}
            public X509Certificate[] getAcceptedIssuers() {return new X509Certificate[0];}
        };
        _sslContext.init(null, new TrustManager[] {tm}, null);
        setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
    }

    /**
     * Layered form, used to wrap an existing connection to host:port; with autoClose, closing the
     * TLS socket also closes the one underneath.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
    {
        return _sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException
    {
        return _sslContext.getSocketFactory().createSocket();
    }

    public static HttpClient sslClient(HttpClient client)
    {
        try
        {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // A KeyStore cannot be used until it is loaded, so load(null, null) turns it into an
            // empty one.
            trustStore.load(null, null);
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", new MySSLSocketFactory(trustStore), 443));
            HttpParams params = client.getParams();
            // The returned client is new, so its connection manager must be shut down by the
            // caller, as both threads do in their finally blocks.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
            return new DefaultHttpClient(ccm, params);
        }
        catch (Exception e)
        {
            // Any failure, such as a missing TLS provider, returns the caller's client with its
            // default schemes.
            e.printStackTrace();
            return client;
        }
    }
}
