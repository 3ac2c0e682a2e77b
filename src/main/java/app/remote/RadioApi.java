package app.remote;

import B5.b_2;

import D5.a_2;
import D5.c_2;
import D5.f_2;
import D5.l_2;
import D5.o_2;
import D5.q_2;
import D5.x_2;

import com.nortaro.models.NotificationData;
import com.nortaro.models.ProgramItem;

import d3.i_2;
import d3.n_2;

import java.util.List;

import l5.A_2;
import l5.v_2;

/**
 * Every named endpoint sends versionCode and versionName along with its user or instance ids. All
 * ids are passed as strings.
 */
public interface RadioApi {

    @o_2("pullNotification.php")
    @D5.e_2()
    b_2<List<NotificationData>> pullNotifications(@c_2("userId") String userId,@c_2("stationId") String stationId, @c_2("instance_id") String instance_id, @c_2("versionCode") String versionCode, @c_2("versionName") String versionName);

    @o_2("toggleNotificationForUser.php")
    @D5.e_2()
    b_2<n_2> toggleNotification(@c_2("userId") String userId,@c_2("enable") String enable,@c_2("token") String token,@c_2("instance_id") String instance_id, @c_2("stationId") String stationId, @c_2("versionCode") String versionCode, @c_2("versionName") String versionName);

    @o_2("getTokenFromUser.php")
    @D5.e_2()
    b_2<n_2> getTokenFromUser(@c_2("token") String token, @c_2("instance_id") String instance_id, @c_2("userId") String userId, @c_2("stationId") String stationId, @c_2("versionCode") String versionCode, @c_2("versionName") String versionName);

    @o_2("loadProgramNames.php")
    @D5.e_2()
    b_2<i_2> loadProgramNames(@c_2("userId") String userId, @c_2("instance_id") String instance_id, @c_2("versionCode") String versionCode, @c_2("versionName") String versionName);

    /**
     * These three calls have the same signature and differ only by name.
     */
    @f_2
    b_2<n_2> fetchJsonUrl(@x_2 String url);

    @f_2
    b_2<n_2> fetchJsonPath(@x_2 String url);

    @f_2
    b_2<n_2> fetchJsonAlt(@x_2 String url);

    /**
     * The description parameter goes out under the field name feedback_text. The image and audio
     * lists have no field name in their annotation.
     */
    @l_2
    @o_2("submitFeedBack.php")
    b_2<n_2> submitFeedback(@q_2("device_id") A_2 device_id,
                                          @q_2("deviceType") A_2 deviceType,
                                          @q_2("programCode") A_2 programCode,
                                          @q_2("instance_id") A_2 instance_id,
                                          @q_2("userId") A_2 userId,
                                          @q_2("token") A_2 token,
                                          @q_2("place") A_2 place,
                                          @q_2("name") A_2 name,
                                          @q_2("mobile") A_2 mobile,
                                          @q_2("feedback_text") A_2 description,
                                          @q_2("country_code") A_2 country_code,
                                          @q_2("full_mobile") A_2 full_mobile,
                                          @q_2 List<v_2.b_2> image, @q_2("audioMimeType") A_2 audioMimeType, @q_2("imageFile") A_2 imageFile, @q_2("audioFile") A_2 audioFile,
                                          @q_2("versionCode") A_2 versionCode, @q_2("versionName") A_2 versionName,
                                          @q_2 List<v_2.b_2> audio);

    /**
     * Takes a full URL and a prebuilt body and adds no fields of its own.
     */
    @o_2
    b_2<n_2> postRaw(@x_2 String url,@a_2 A_2 body);

    @f_2
    b_2<List<ProgramItem>> fetchShows(@x_2 String url);




}
