/*
 * Resolves a reflection Type to its raw Class, and installs a TLS setup for socket.io's default
 * OkHttp client that trusts a certificate read from the app's assets. Each trustCerts overload
 * first wraps the current default hostname verifier. It then builds an X509TrustManager whose
 * server check re-reads the asset certificate and passes it to checkServerChain. That method
 * builds an in-memory KeyStore from it and lets the platform's default TrustManagerFactory
 * validate the chain. The resulting SSLContext and trust manager go into one OkHttpClient, which
 * is set as both socket.io defaults.
 */
package com.jalbenia.im.core;

import android.content.Context;
import android.content.res.Resources;

import com.jalbenia.im.core.helper.Lo;

import io.socket.client.IO;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class Utils {
    /**
     * Unwraps recursively: List<String> gives List.class, a generic array List<String>[] gives
     * List[].class, "? extends Number" gives Number.class, and a type variable T gives
     * Object.class.
     */
    public static Class getRawType(Type type) {
        // A null type is rejected with a messaged NullPointerException rather than falling through
        // to the final branch.
        if (type == null) {
            throw new NullPointerException("type == null");
        } else {
            Object rawType;
            if (type instanceof Class) {
                Lo.g("Type is a normal class");
                rawType = (Class)type;
                return (Class)rawType;
            } else if (type instanceof ParameterizedType) {
                Lo.g("Type is ParameterizedType");
                type = ((ParameterizedType)type).getRawType();

                if (type instanceof Class) {
                    rawType = (Class)type;
                    return (Class)rawType;
                } else {
                    // The raw type of a ParameterizedType is expected to be a Class; anything else
                    // ends in an IllegalArgumentException with no message.
                    throw new IllegalArgumentException();
                }
            } else if (type instanceof GenericArrayType) {
                Lo.g("Type is GenericArrayType");
                type = ((GenericArrayType)type).getGenericComponentType();
                // A zero-length array is created only to obtain the array class for the resolved
                // component type.
                return Array.newInstance(getRawType(type), 0).getClass();
            } else if (type instanceof TypeVariable) {
                // Type variables resolve to Object without looking at their declared bounds.
                return Object.class;
            } else if (type instanceof WildcardType) {
                Lo.g("Type is WildcardType");
                // Only the first upper bound is used; for "? super X" the upper bound is Object,
                // so Object.class results.
                return getRawType(((WildcardType)type).getUpperBounds()[0]);
            } else {
                // Reached for any other Type implementation.
                throw new IllegalArgumentException("Expected a Class, ParameterizedType, or GenericArrayType, but <" + type + "> is of type " + type.getClass().getName());
            }
        }
    }

    // Accepts a server chain only if it validates against the trusted certificates.
    private static void checkServerChain(X509Certificate[] chain, String authType, X509Certificate[] trusted)
            throws CertificateException {
        // trustCerts(Context) returns null issuers when the asset cannot be read, so every server
        // chain is rejected here.
        if (trusted == null) {
            throw new CertificateException("No trusted certificate");
        }
        TrustManager[] managers;
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream initialises an empty keystore, which must happen before
            // setCertificateEntry can be called.
            keyStore.load(null, null);
            for (int i = 0; i < trusted.length; i++) {
                // Index-based aliases (cert0, cert1, ...) keep entries from overwriting each
                // other.
                keyStore.setCertificateEntry("cert" + i, trusted[i]);
            }
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The factory sees only these certificates, so the platform's own CA store plays no
            // part in the check.
            factory.init(keyStore);
            managers = factory.getTrustManagers();
        } catch (GeneralSecurityException | IOException e) {
            // Checked setup failures are wrapped so callers only ever see CertificateException.
            throw new CertificateException(e);
        }
        // The first X509TrustManager decides; its CertificateException propagates and rejects the
        // handshake.
        for (TrustManager manager : managers) {
            if (manager instanceof X509TrustManager) {
                ((X509TrustManager) manager).checkServerTrusted(chain, authType);
                return;
            }
        }
        throw new CertificateException("No X509TrustManager available");
    }

    // Sets up the socket.io OkHttp client to trust the certificate bundled in the assets.
    public static void trustCerts(final Context context) {
        // The current default is captured before it is replaced, so the wrapper delegates to it
        // instead of calling itself.
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return defaultVerifier.verify(hostname, session);
            }
        });
        final X509TrustManager trustManager = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // The asset is read and parsed again on every server check.
                checkServerChain(chain, authType, getAcceptedIssuers());
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                X509Certificate cert = null;

                try {
                    Resources resources = context.getResources();
                    // try-with-resources closes the asset stream even when parsing throws.
                    try (InputStream is = resources.getAssets().open("we-meeting.crt")) {
                        CertificateFactory cf = CertificateFactory.getInstance("X.509");
                        cert = (X509Certificate)cf.generateCertificate(is);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any read or parse failure yields null, which checkServerChain turns into a
                    // rejection.
                    return null;
                }

                return new X509Certificate[]{cert};
            }
        };
        final TrustManager[] trustAllCerts = new TrustManager[]{trustManager};

        try {
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            // With no key managers the client presents no certificate of its own.
            sslContext.init((KeyManager[])null, trustAllCerts, new SecureRandom());
            HostnameVerifier hnv = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return defaultVerifier.verify(hostname, session);
                }
            };
            // The same trustManager is handed to OkHttp along with the socket factory built from
            // it.
            OkHttpClient client = (new OkHttpClient.Builder()).hostnameVerifier(hnv).sslSocketFactory(sslContext.getSocketFactory(), trustManager).build();
            // Both the WebSocket transport and the HTTP polling calls use this client.
            IO.setDefaultOkHttpWebSocketFactory(client);
            IO.setDefaultOkHttpCallFactory(client);
        } catch (KeyManagementException e) {
            // On failure the socket.io defaults stay unchanged, but the HttpsURLConnection
            // verifier set above remains installed.
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

    }

    // Same as trustCerts(Context), with the certificate taken from the given asset file.
    public static void trustCerts(final Context context, final String filename) {
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return defaultVerifier.verify(hostname, session);
            }
        });
        final X509TrustManager trustManager = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                checkServerChain(chain, authType, getAcceptedIssuers());
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                X509Certificate[] certificates;
                try {
                    Resources resources = context.getResources();
                    // filename is opened relative to the app's assets folder.
                    try (InputStream is = resources.getAssets().open(filename)) {
                        CertificateFactory cf = CertificateFactory.getInstance("X.509");
                        X509Certificate cert = (X509Certificate)cf.generateCertificate(is);
                        certificates = new X509Certificate[]{cert};
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unlike the other overload this falls back to an empty array, so
                    // checkServerChain passes its null check but builds an empty keystore with
                    // nothing to anchor the chain.
                    certificates = new X509Certificate[0];
                }

                return certificates;
            }
        };
        final TrustManager[] trustAllCerts = new TrustManager[]{trustManager};

        try {
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init((KeyManager[])null, trustAllCerts, new SecureRandom());
            HostnameVerifier hnv = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return defaultVerifier.verify(hostname, session);
                }
            };
            OkHttpClient client = (new OkHttpClient.Builder()).hostnameVerifier(hnv).sslSocketFactory(sslContext.getSocketFactory(), trustManager).build();
            IO.setDefaultOkHttpWebSocketFactory(client);
            IO.setDefaultOkHttpCallFactory(client);
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

    }
}
