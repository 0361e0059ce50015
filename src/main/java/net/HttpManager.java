/*
 * Builds one Retrofit client and its ApiRequest proxy lazily on the first init call and keeps them
 * in the holder's static field. Server addresses come from the lycat.backend system property,
 * split on commas. The first entry is the REST base URL, and the second is the WebSocket base from
 * which the five socket URLs are built once at class load. setBaseUrl swaps the REST address and
 * rebuilds the shared instance, so later init calls return a client for the new server, while
 * ApiRequest references fetched earlier keep the old one.
 */
package net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class HttpManager {
    // -Dlycat.backend="<REST base URL>,<socket base URL>" points the app at another server.
    private static final String[] backend = System.getProperty("lycat.backend", "https://api.service.example,wss://socket.service.example").split(",");
    /**
     * The property value needs at least two comma-separated entries, or reading backend[1] fails
     * during class initialization.
     */
    public static String baseUrl=backend[0];
    public static String socket = backend[1];
    public static String Qr = "https://company.example/#page-8";


    /**
     * Concatenated once from socket at class load; changing baseUrl later leaves these WebSocket
     * addresses as they were.
     */
    public static String HeatSocketUrl = socket+"/customer/chat";
    public static String TestSocketUrl = socket+"/evaluation/socket";
    public static String AddSocketUrl = socket+"/chatroom/socket";
    public static String LBSocketUrl = socket+"/questionnaire/generate-result";
    public static String AdviceSocketUrl = socket+"/consult/chat";

    private static final int DEFAULT_TIMEOUT = 30;//超时时间
    private Context mContext;
    private Retrofit    retrofit;
    private ApiRequest request;


    /**
     * Writes the static baseUrl, so every later constructor call sees it. The fresh instance
     * replaces the holder's, so the next init returns it instead of creating one.
     */
    public void setBaseUrl(Context context,String url) {
        Log.d("qaqdfadqwdasd","ip:"+url);
        this.baseUrl = url;
        SingleHolder.httpManager = new HttpManager(context);
    }

    //构造方法私有
    private HttpManager(Context context) {

        Log.d("qaqdfadqwdasd","baseUrl:"+baseUrl);
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(initOkhttpClient().build())
                // Callbacks on the main thread, as Retrofit does by itself only where java.vm.name is Dalvik.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        request = retrofit.create(ApiRequest.class);
    }

    //静态内部类
    private static class SingleHolder {
        private static HttpManager httpManager;

        public static HttpManager getInstance(Context context) {
            if (httpManager == null) {
                httpManager = new HttpManager(context);
            }
            return httpManager;
        }
    }

    //获取对外实例的方法
    public static HttpManager init(Context context) {
        return SingleHolder.getInstance(context);
    }

    //初始化okhttp客户端
    private OkHttpClient.Builder initOkhttpClient() {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient().newBuilder();
        //设置超时
        httpClientBuilder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        httpClientBuilder.addInterceptor(new LoggerInterepter());//输出打印日志
        return httpClientBuilder;
    }


    //获取请求executor的方法
    public ApiRequest getApiRequest() {
        return request;
    }

}
