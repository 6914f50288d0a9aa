/*
 * Builds one shared Retrofit instance for the API, with a Gson converter, the configured base URL
 * and a tuned OkHttp client. The instance is created on the first getRetrofit call and reused
 * after that. The client adds a fixed set of device and app query parameters to every request and
 * applies connect, read and write timeouts in milliseconds. On API level KitKat or lower it
 * replaces TLS trust with a keystore holding only a certificate bundled in the assets.
 * ContextProvider must return the application context by the time the client is built and whenever
 * a request is made.
 */
package pt.android.fcporto.api;

import android.os.Build;
import android.util.Log;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import pt.android.fcporto.ContextProvider;
import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.utils.Utils;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiManager {

    private static final String TAG = "ApiManager";

    private ApiManager() { }

    /**
     * The JVM initializes this holder class once, on first access, and does so thread-safely, so
     * INSTANCE is built lazily by the first getRetrofit call and shared afterwards. An exception
     * thrown while building it surfaces as an ExceptionInInitializerError at that first call.
     */
    private static class ApiManagerHolder {
        private static final Retrofit INSTANCE = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .client(getOkHttpClient())
                .baseUrl(Globals.API_BASE_URL)
                .build();
    }

    public static Retrofit getRetrofit() {
        return ApiManagerHolder.INSTANCE;
    }

    private static OkHttpClient getOkHttpClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        // Application interceptors run in the order they are added, so the logging interceptor
        // sees each request before the query parameters below are appended.
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();

                        // The values are read on each request, not cached. addQueryParameter
                        // appends rather than replaces, so a call that already carries, say, a
                        // locale query parameter ends up with two locale entries in its URL.
                        HttpUrl url = request.url().newBuilder()
                                .addQueryParameter("locale", ContextProvider.getAppContext().getString(R.string.app_lang))
                                .addQueryParameter("scale", Utils.getDeviceDensity())
                                .addQueryParameter("bundle", Utils.getBundleIdentifier())
                                .addQueryParameter("bundle_version", Utils.getBundleVersion())
                                .addQueryParameter("operating_system_version", Utils.getSdkVersion())
                                .addQueryParameter("operating_system_type", "Android")
                                .addQueryParameter("model", Utils.getDeviceModel())
                                .build();

                        Request newRequest = request.newBuilder()
                                .url(url)
                                .build();
                        // The rewritten request is passed on; the original request is not sent.
                        return chain.proceed(newRequest);
                    }
                })
                .connectTimeout(Globals.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(Globals.SOCKET_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(Globals.SOCKET_TIMEOUT, TimeUnit.MILLISECONDS);

        // KITKAT is API 19, so devices on 19 and below use the bundled-CA socket factory and newer
        // devices keep the platform default trust.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            addSocketSslFactory(okBuilder);
        }

        return okBuilder.build();
    }

    /**
     * Trust is built in a fixed order: parse the certificate, load it into an empty keystore,
     * initialize a TrustManagerFactory from that keystore, then build a TLS SSLContext from its
     * trust managers. Any exception along the way, including a missing asset, is caught and
     * logged, and the builder is left with its default socket factory.
     */
    private static void addSocketSslFactory(OkHttpClient.Builder okBuilder) {
        try {
            // Load the bundled CA certificate and trust it for https connections
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = new BufferedInputStream(
                    ContextProvider.getAppContext().getAssets().open("cert_crt.crt"));

            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
                Log.d(TAG, "ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                try {
                    caInput.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error while closing certificate input stream", e);
                }
            }

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream creates an empty keystore. This must happen before
            // setCertificateEntry, which throws on an uninitialized keystore.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            TrustManagerFactory tmf = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The resulting trust managers accept only server chains that lead to the single "ca"
            // entry, not the system CA store.
            tmf.init(keyStore);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // selects the default source.
            sslContext.init(null, tmf.getTrustManagers(), null);

            okBuilder.sslSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            Log.e(TAG, "Certificate: " + e.getMessage());
        }
    }

    /**
     * Both exclusion callbacks return false, so no field or class is skipped and the converter
     * serializes the same members a plain Gson would.
     */
    private static Gson getGson() {
        return new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        return false;
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                })
                .create();
    }

}
