/*
 * Retrofit service interface in which each method describes one HTTP call and returns a Call that
 * the caller executes or enqueues. The form posts send user, station, instance and app version
 * values as form-encoded strings, resolved against the Retrofit base URL. The @Url methods take
 * their address at call time. Response bodies are converted to Gson types or typed lists by the
 * converter registered on the Retrofit instance.
 */
package app.remote;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

import com.nortaro.models.NotificationData;
import com.nortaro.models.ProgramItem;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public interface RadioApi {

    /**
     * Returns the notifications for a user and station as a list, converted element by element.
     */
    @POST("pullNotification.php")
    @retrofit2.http.FormUrlEncoded()
    Call<List<NotificationData>> pullNotifications(@Field("userId") String userId,@Field("stationId") String stationId, @Field("instance_id") String instance_id, @Field("versionCode") String versionCode, @Field("versionName") String versionName);

    /**
     * The "enable" flag is sent as a string, so the caller chooses its textual form.
     */
    @POST("toggleNotificationForUser.php")
    @retrofit2.http.FormUrlEncoded()
    Call<JsonObject> toggleNotification(@Field("userId") String userId,@Field("enable") String enable,@Field("token") String token,@Field("instance_id") String instance_id, @Field("stationId") String stationId, @Field("versionCode") String versionCode, @Field("versionName") String versionName);

    /**
     * Sends the device token together with the user and station identifiers and returns the
     * server's JSON reply.
     */
    @POST("getTokenFromUser.php")
    @retrofit2.http.FormUrlEncoded()
    Call<JsonObject> getTokenFromUser(@Field("token") String token, @Field("instance_id") String instance_id, @Field("userId") String userId, @Field("stationId") String stationId, @Field("versionCode") String versionCode, @Field("versionName") String versionName);

    /**
     * Returns the program names as a raw JsonArray, not as typed items.
     */
    @POST("loadProgramNames.php")
    @retrofit2.http.FormUrlEncoded()
    Call<JsonArray> loadProgramNames(@Field("userId") String userId, @Field("instance_id") String instance_id, @Field("versionCode") String versionCode, @Field("versionName") String versionName);

    @GET
    Call<JsonObject> fetchJsonUrl(@Url String url);

    @GET
    Call<JsonObject> fetchJsonPath(@Url String url);

    @GET
    Call<JsonObject> fetchJsonAlt(@Url String url);

    /**
     * Multipart request in which each text field is a separate RequestBody part. The image and
     * audio lists carry the file parts, and an empty list sends no file.
     */
    @Multipart
    @POST("submitFeedBack.php")
    Call<JsonObject> submitFeedback(@Part("device_id") RequestBody device_id,
                                          @Part("deviceType") RequestBody deviceType,
                                          @Part("programCode") RequestBody programCode,
                                          @Part("instance_id") RequestBody instance_id,
                                          @Part("userId") RequestBody userId,
                                          @Part("token") RequestBody token,
                                          @Part("place") RequestBody place,
                                          @Part("name") RequestBody name,
                                          @Part("mobile") RequestBody mobile,
                                          @Part("feedback_text") RequestBody description,
                                          @Part("country_code") RequestBody country_code,
                                          @Part("full_mobile") RequestBody full_mobile,
                                          @Part List<MultipartBody.Part> image, @Part("audioMimeType") RequestBody audioMimeType, @Part("imageFile") RequestBody imageFile, @Part("audioFile") RequestBody audioFile,
                                          @Part("versionCode") RequestBody versionCode, @Part("versionName") RequestBody versionName,
                                          @Part List<MultipartBody.Part> audio);

    /**
     * Posts an arbitrary prebuilt body to the given URL. The body's media type sets the content
     * type.
     */
    @POST
    Call<JsonObject> postRaw(@Url String url,@Body RequestBody body);

    /**
     * Fetches shows and converts them directly into ProgramItem objects.
     */
    @GET
    Call<List<ProgramItem>> fetchShows(@Url String url);




}
