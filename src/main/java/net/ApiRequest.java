/*
 * Declares the app's REST endpoints as a Retrofit service interface, which HttpManager turns into
 * a working proxy with retrofit.create and hands out through getApiRequest. Every method returns
 * Call<String>, so the response body arrives as raw text and callers parse it themselves. Nothing
 * goes over the network until execute or enqueue is called on that Call. JSON request bodies are
 * passed in already serialized. Endpoints tied to a session take the token as an Authorization
 * header argument, and Retrofit drops any @Header or @Query whose argument is null.
 */
package net;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

/**
 * The multipart upload below posts every map entry as a named form part, plus one file part. Its
 * path starts with a slash, so Retrofit resolves it against the host root, not below any path in
 * the base URL, unlike all the relative paths that follow.
 */
public interface ApiRequest {

    //填充请求方法的参数
    @Multipart
    @POST("/upload")
    Call<String> uploadPic(@PartMap Map<String, RequestBody> listMap, @Part MultipartBody.Part filePart);

    /**
     * The String body goes through the scalars converter, which would label it text/plain; the
     * Content-Type header declared here overrides that, so the server reads the body as JSON. The
     * login calls in this group run before a token exists, so they take no Authorization argument.
     */
    @Headers({"Content-Type:application/json"})
    @POST("login/send-sms")
    Call<String> getVerifyCode(@Body String requestBody);

    @Headers({"Content-Type:application/json"})
    @POST("login/login-by-code")
    Call<String> captchaLogin(@Body String requestBody);

    @Headers({"Content-Type:application/json"})
    @POST("login")
    Call<String> pwLogin(@Body String requestBody);

    @Headers({"Content-Type:application/json"})
    @POST("login/update-login")
    Call<String> updateUserInfo(@Body String requestBody);

    /**
     * Needs the session token, whereas the login/update-password call further down changes the
     * password without one.
     */
    @Headers({"Content-Type:application/json"})
    @POST("user/update-user-password")
    Call<String> updateUserPw(@Header("Authorization")String token,@Body String requestBody);

    @Headers({"Content-Type:application/json"})
    @POST("login/login-by-token")
    Call<String> oneLogin(@Body String requestBody);

    @GET("login/get-user")
    Call<String> getUser(@Header("Authorization")String token);

    @GET("login/logout")
    Call<String> exitLogin(@Header("Authorization")String token);

    /**
     * The int is written into the URL as text, so configType 3 requests config/get?config_type=3.
     */
    @GET("config/get")
    Call<String> getConfig(@Header("Authorization")String token,@Query("config_type") int configType);

    @Headers({"Content-Type:application/json"})
    @POST("generate/unique-id")
    Call<String> getUniqueId(@Header("Authorization")String token, @Body String requestBody);

    @Headers({"Content-Type:application/json"})
    @POST("rights/generate")
    Call<String> getOrderInfo(@Header("Authorization")String token,@Body String requestBody);

    @Headers({"Content-Type:application/json"})
    @POST("rights/check")
    Call<String> checkPay(@Header("Authorization")String token, @Body String requestBody);

    @GET("questionnaire/get")
    Call<String> getNaire(@Header("Authorization")String token,@Query("open_kf_id") String open_kf_id);

    @Headers({"Content-Type:application/json"})
    @POST("questionnaire/save")
    Call<String> saveTest(@Header("Authorization")String token,@Body String requestBody);

    @Headers({"Content-Type:application/json"})
    @POST("user/update-user")
    Call<String> updateUser(@Header("Authorization")String token,@Body String requestBody);

    @GET("questionnaire/get-result")
    Call<String> getLbResult(@Header("Authorization")String token, @Query("open_kf_id") String open_kf_id);

    @GET("api/chinaCalendar")
    Call<String> chinaCalendar(@Header("Authorization")String token);

    @Headers({"Content-Type:application/json"})
    @POST("consult/save")
    Call<String> saveConsult(@Header("Authorization")String token,@Body String requestBody);

    @Headers({"Content-Type:application/json"})
    @POST("consult/play-another")
    Call<String> onceAgain(@Header("Authorization")String token);

    @GET("consult/get-result")
    Call<String> getAdviceResult(@Header("Authorization")String token,@Query("open_kf_id") String open_kf_id);

    @GET("consult/check-fog")
    Call<String> checkFog(@Header("Authorization")String token,@Query("relation_id") String relation_id);

    @Headers({"Content-Type:application/json"})
    @POST("feedback/save")
    Call<String> feedback(@Header("Authorization")String token,@Body String requestBody);

    @Headers({"Content-Type:application/json"})
    @POST("invitation/check")
    Call<String> invitation_check(@Header("Authorization")String token, @Body String requestBody);

    @GET("account/cancellation")
    Call<String> accountCancle(@Header("Authorization")String token);

    @GET("coupon/list")
    Call<String> getCouponList(@Header("Authorization")String token,@Query("coupon_type") int type);

    @GET("coupon/used")
    Call<String> getCouponUsed(@Header("Authorization")String token);

    @Headers({"Content-Type:application/json"})
    @POST("coupon/receive")
    Call<String> coupon_receive(@Header("Authorization")String token, @Body String requestBody);

    @Headers({"Content-Type:application/json"})
    @POST("coupon/use")
    Call<String> coupon_use(@Header("Authorization")String token, @Body String requestBody);

    @GET("invited/info")
    Call<String> invited_info(@Header("Authorization")String token);

    /**
     * Sends the phone number and the code as query parameters of a GET, so both appear in the
     * request URL.
     */
    @GET("login/check-code")
    Call<String> checkCode(@Query("mobile") String mobile, @Query("code") String code);

    @Headers({"Content-Type:application/json"})
    @POST("login/update-password")
    Call<String> updatePw(@Body String requestBody);

    @GET("login/get-captcha")
    Call<String> getCaptcha();

    @Headers({"Content-Type:application/json"})
    @POST("customer/get-chat-record")
    Call<String> getChatRecord(@Body String requestBody);

    /**
     * Takes the same token, user and open_kf_id trio as getTarot below; only the path differs.
     */
    @GET("evaluation/get-socket")
    Call<String> getSocket(@Header("Authorization")String token,@Query("user") String name,@Query("open_kf_id") String open_kf_id);

    @Headers({"Content-Type:application/json"})
    @POST("rights/check-temp")
    Call<String> checkTempPay(@Body String requestBody);

    @Headers({"Content-Type:application/json"})
    @POST("api/user/like")
    Call<String> chatLike(@Body String requestBody);

    @GET("evaluation/get")
    Call<String> getTarot(@Header("Authorization")String token,@Query("user") String name, @Query("open_kf_id") String open_kf_id);

    @GET("customer-config/get-by-type")
    Call<String> getCustomer(@Header("Authorization")String token, @Query("type") String type);

    /**
     * Unlike the GET get-by-type call above, which sends a single type query value, this variant
     * carries its arguments in a JSON POST body.
     */
    @Headers({"Content-Type:application/json"})
    @POST("customer-config/get-by-types")
    Call<String> getNewLbList(@Header("Authorization")String token, @Body String requestBody);

    @Headers({"Content-Type:application/json"})
    @POST("questionnaire/paly-another")
    Call<String> repeatTest(@Header("Authorization")String token, @Body String requestBody);

    @Headers({"Content-Type:application/json"})
    @POST("chatroom/add")
    Call<String> createRoom(@Header("Authorization")String token, @Body String requestBody);

    @Headers({"Content-Type:application/json"})
    @POST("chatroom/join")
    Call<String> joinRoom(@Header("Authorization")String token, @Body String requestBody);

    /**
     * The id is an int query value, so id 42 produces chatroom/get-by-id?id=42.
     */
    @GET("chatroom/get-by-id")
    Call<String> getById(@Header("Authorization")String token, @Query("id")  int id);


}
