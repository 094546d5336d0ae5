/*
 * Installs a process-wide crash handler. Before the app dies, the handler posts a report of the
 * uncaught exception to a server, then passes the exception on to the handler that was the default
 * before. onCreate saves that earlier handler in defaultUEH and registers the one built by
 * getUnCaughtExceptionHandler. The handler collects the version name, device model, SDK level,
 * stored user name and password, push registration id and device id, then sends one form request
 * through AppCrashReporting. A latch holds the crashing thread until that request's success or
 * failure callback runs, and only then does the finally block forward the crash.
 */
package dk.prirevel.danalock;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

import dk.prirevel.danalock.gcmmessages.GCMSetup;
import dk.prirevel.danalock.keys.JsonConverter;
import dk.prirevel.danalock.services.RestAdapterBuilder;
import dk.prirevel.danalock.user.UserManager;
import dk.prirevel.danalock.utils.PCDebug;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public class MainApplication extends Application {
	/**
	 * Set from the package info inside the handler; it stays "unknown" when the lookup throws, and
	 * that value is then sent in the report.
	 */
	private static String appVersion = "unknown";

	private static Thread.UncaughtExceptionHandler defaultUEH;

	@Override
	public void onCreate()
	{
		super.onCreate();

		// setup handler for uncaught exception
		defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler( getUnCaughtExceptionHandler(this) );
	}

	public static Thread.UncaughtExceptionHandler getUnCaughtExceptionHandler(final Context c ){
		return new Thread.UncaughtExceptionHandler(){
			public void uncaughtException(Thread th, final Throwable ex){
				try {
					PackageManager manager = c.getPackageManager();
					PackageInfo info = manager.getPackageInfo(c.getPackageName(), 0);

					appVersion = info.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				try {
					final String stack = Log.getStackTraceString(ex);
					final int SDKVersion = android.os.Build.VERSION.SDK_INT;
					final String model = android.os.Build.BRAND + " " + android.os.Build.MODEL;

					final String idu = UserManager.getInstance().getUsername(c);
					final String idp = UserManager.getInstance().getPassword(c);
					final String gcmId = GCMSetup.getGCMId(c);
					final String deviceId =UserManager.getInstance().getDeviceId(c);
					// The default handler ends the app, so it waits until the report has been answered
					final CountDownLatch reportAnswered = new CountDownLatch(1);


					// A wrapped exception is reported by its cause: the cause's class name,
					// message and top-frame line number are used, the body still carries the full
					// trace of ex, and custom-error is sent as null. For example, a
					// RuntimeException wrapping an IllegalStateException is reported with type
					// "IllegalStateException".
					if(ex.getCause() != null) {
						final String msg          = ex.getCause().getMessage();
						final String line         = "" + ex.getCause().getStackTrace()[0].getLineNumber();
						final String type         = ex.getCause().getClass().getSimpleName();

						PCDebug.d("stack:" + stack);

						PCDebug.d("CrashTest info:, model: " + model + " phoneSDK: " + SDKVersion + " app version:" + appVersion + " type:" + type);
						PCDebug.d("CrashTest msg: " + msg);
						PCDebug.d("CrashTest line number: " + line);

						RestAdapter restAdapter = new RestAdapterBuilder().getBackgroundAdapter(JsonConverter.getConverter(JsonConverter.SimpleServerResult.class, null), c);
						AppCrashReporting service = restAdapter.create(AppCrashReporting.class);

						// Passing a Callback makes this Retrofit call return at once and answer
						// later, so the latch below is what keeps the thread waiting for the
						// result.
						service.clientlogAdd("clientlog.add",
								"Android-Ivory",
								idu,
								idp,
								gcmId,
								deviceId,
								appVersion,
								model,
								SDKVersion + "",
								type,
								"line: " + line,
								stack,
								null,
								new Callback<JsonConverter.SimpleServerResult>() {

									@Override
									public void success(JsonConverter.SimpleServerResult simpleServerResult, Response response) {
										PCDebug.d("hello success");
										reportAnswered.countDown();
									}

									@Override
									public void failure(RetrofitError error) {
										// Failure also counts down, so an unreachable server
										// releases the wait just like a success.
										PCDebug.d("hello success");
										reportAnswered.countDown();
									}
								});
					} else {
						// Without a cause the exception itself is reported: its own class name,
						// its top frame's line number as a bare number, and the current time in
						// whole seconds as custom-error, e.g. 1700000000123 ms becomes "time:
						// 1700000000".
						final String type         = ex.getClass().getSimpleName();
						PCDebug.d("model: " + model + " phoneSDK: "+ SDKVersion + " app version:"+appVersion+" type:"+type+"-");
						PCDebug.e("MethodName:-"+ex.getStackTrace()[0].getMethodName()+"-");
						PCDebug.e("FileName:-"+ex.getStackTrace()[0].getFileName()+"-");
						PCDebug.e("lineNumber:-"+ex.getStackTrace()[0].getLineNumber()+"-");
						PCDebug.d("stackTrace:-" + stack + "-");

						RestAdapter restAdapter = new RestAdapterBuilder().getBackgroundAdapter(JsonConverter.getConverter(JsonConverter.SimpleServerResult.class, null), c);
						AppCrashReporting service = restAdapter.create(AppCrashReporting.class);

						final long time = System.currentTimeMillis() / 1000;
						service.clientlogAdd("clientlog.add",
								"Android-Ivory",
								idu,
								idp,
								gcmId,
								deviceId,
								appVersion,
								model,
								SDKVersion + "",
								type,
								ex.getStackTrace()[0].getLineNumber()+"",
								stack,
								"time: "+time,
								new Callback<JsonConverter.SimpleServerResult>() {
									@Override
									public void success(JsonConverter.SimpleServerResult simpleServerResult, Response response) {
										reportAnswered.countDown();
									}

									@Override
									public void failure(RetrofitError error) {
										reportAnswered.countDown();
									}
								});
						}
						// No timeout is given, so this returns only after one of the two callbacks
						// has counted down.
						reportAnswered.await();

						PCDebug.d("hey we got this far... 2");
				}catch (Exception e){
						PCDebug.d("hey we got this far... 2b oh noos");

						// The finally block hands on the original crash

				}finally {
						PCDebug.d("hey we got this far... 3 finally");
					if(defaultUEH == null){
						defaultUEH =  Thread.getDefaultUncaughtExceptionHandler();
					}
					// Forwarding to the saved handler lets the earlier crash handling run after
					// the report, whether the report was sent or not.
					defaultUEH.uncaughtException(th, ex);

		}

			}
		};
	}

	// crash report service
	public interface AppCrashReporting {

		@FormUrlEncoded
		@POST("/index.php")
		void clientlogAdd(@Field("cmd") String cmd,
						  @Field("User-Agent") String userAgent,
						  @Field("idu") String idu,
						  @Field("idp") String idp,
						  @Field("and_pn_reg") String gcmId,
						  @Field("idi") String deviceId,
						  @Field("app-version") String appVersion,
						  @Field("phone-model") String model,
						  @Field("client-os-version") String sdkVersion,
						  @Field("exception-type") String exceptionType,
						  @Field("exception-class-line") String exceptionLine,
						  @Field("body") String stackTrace,
						  @Field("custom-error") String customError,
						  Callback<JsonConverter.SimpleServerResult> callback
						 );
	}

}
