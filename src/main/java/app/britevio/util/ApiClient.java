/*
 * Lazily builds one shared Retrofit instance that logs full request and response bodies and
 * converts JSON with Gson.
 */
package app.britevio.util;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class ApiClient {
    public static Retrofit client = null;

    public static Retrofit getClient(String baseURL) {
        // Only the first call uses baseURL; later calls return the cached instance unchanged,
        // whatever URL they pass.
        if (client == null) {
            /* start http logging interceptor. */
            HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
            // BODY level logs headers and bodies of every call.
            logger.setLevel(HttpLoggingInterceptor.Level.BODY);

            /* create okhttp client. */
            OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
            httpClientBuilder.addInterceptor(logger);

            client = new Retrofit.Builder()
                             .baseUrl(baseURL)
                             .addConverterFactory(GsonConverterFactory.create())
                             .client(httpClientBuilder.build())
                             .build();
        }
        return client;
    }
}
