/*
 * Builds a Retrofit implementation of any API interface against APIConstants.URL, with Gson for
 * JSON and RxJava call adapters for Observable results. Each call creates a new OkHttp client
 * whose read timeout is APIConstants.ReadTimeOut milliseconds.
 */
package meldarel.smartmeter.apiservices;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceFactory {

    public static <T> T createRetrofitService(final Class<T> clazz) {
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(APIConstants.ReadTimeOut, TimeUnit.MILLISECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(APIConstants.URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return retrofit.create(clazz);
    }
}
