/*
 * Declares the Retrofit interface that saves a PIN code for a lock on the server, together with
 * its start and end, time zone, weeks, weekdays and daily window. The activity itself adds no
 * behaviour.
 */
package dk.prirevel.danalock.wiz.accessories;

import android.app.Activity;

import dk.prirevel.danalock.keys.JsonConverter;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The keypad of a lock.
 */
public class KeypadActivity extends Activity {

    // PIN code service
    public interface PINScheduleService {

        /**
         * Sent as a form post to /index.php, like the key list request, with the same cmd, client
         * and credential fields first. The reply is read as SimpleServerResult, whose status field
         * carries the server's answer.
         */
        @FormUrlEncoded
        @POST("/index.php")
        void savePin(@Field("cmd") String cmd,
                     @Field("User-Agent") String userAgent,
                     @Field("idu") String idu,
                     @Field("idp") String idp,
                     @Field("and_pn_reg") String gcmId,
                     @Field("mac") String mac,
                     @Field("name") String name,
                     @Field("pincode") String pin,
                     @Field("start") String start,
                     @Field("end") String end,
                     @Field("timezone") String timezone,
                     @Field("weeks") String weeks,
                     @Field("weekdays") String weekdays,
                     @Field("dailystart") String dailyStart,
                     @Field("dailyend") String dailyEnd,
                     Callback<JsonConverter.SimpleServerResult> callback);
    }
}
