/*
 * Builds Matomo tracking requests for page views, events and error reports, and sends them through
 * Downloader to the URL saved under "tracking_url" in PrefsCache. configure must run first: it
 * reads the app id and channel from the plugin JSON, loads or creates a lasting device id, and
 * caches the user agent, version, language and screen size. init then logs a launch page view,
 * installs a crash handler that saves the crash to prefs, and uploads any crash saved on the
 * previous run. Events, page views and error reports all go through postTracking, which adds the
 * shared fields. trackActivity and trackEventWithParams check the event-tracking flag;
 * postErrorReport checks the error-reporting flag.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garrolix.libs.java.listeners.OnLoadDataCallback;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Sends page views, events and error reports as Matomo tracking requests to the "tracking_url"
 * setting, TRACKING_SERVER when it is not set.
 */
public class AnalyticsTracker implements StatisticsPlugin
{
	public static Logger logger = Logger.create(AnalyticsTracker.class);
	public static final String TRACKING_SERVER = "https://statistic.appstudio.example/matomo.php";

	public String appId = null; // 对应在matomo里面申请的id
	public String channel = null; // app的渠道名称
	public String deviceId = null; // 设备ID，可以随机生成
	/**
	 * Shared by every instance; seeds the device-id generator and supplies the per-request "rand"
	 * value.
	 */
	public static final Random random = new Random();
	/**
	 * These four stay null until configure fills them, and postTracking leaves out the matching
	 * parameter while one is empty.
	 */
	public String userAgent = null;
	public String appVersion = null;
	public String language = null;
	public String screenSize = null;

	public static Logger getLogger()
	{
		return logger;
	}

	@Override
	public void onActivityCreated(Activity activity)
	{
	}

	@Override
	public void onActivityResumed(Activity activity)
	{
	}

	@Override
	public void onActivityPaused(Activity activity)
	{
	}

	@Override
	public void onActivityStopped(Activity activity)
	{
	}

	@Override
	public void onActivityDestroyed(Activity activity)
	{
	}

	@Override
	public void reportError(Context context, String title, String error)
	{
		// Always sends with isDebugable true, so the device name, API level, language and device
		// id are put in front of the message.
		sendErrorReport(context, title, error, true);
	}

	@Override
	public void reportException(Context context, String title, Throwable e)
	{
		// If the stack trace comes back empty, no report is sent.
		String expMsg = Analytics.getStackTrace(e);
		if (StringUtils.isNotEmpty(expMsg))
		{
			reportError(context, title, expMsg);
		}
	}

	@Override
	public void trackActivity(Activity activity)
	{
		if (Analytics.getInstance().isEventTrackingEnabled())
		{
			trackPageView(activity, activity.getClass().getSimpleName(), activity.getClass().getName());
		}
	}

	@Override
	public void postErrorReport(Context context, String title, String error, boolean isDebugable,
			final OnLoadDataCallback callback)
	{
		// When reporting is off or the error is empty, nothing is sent and the callback is never
		// called.
		if (Analytics.getInstance().isErrorReportingEnabled())
		{
			if (StringUtils.isEmpty(error))
			{
				return;
			}

			// With appVersion "1.2" the default title is "v1.2_error"; before configure sets
			// appVersion it becomes "vnull_error".
			title = StringUtils.isEmpty(title) ? "v" + appVersion + "_error" : title;

			Map<String, String> parameters = new HashMap<String, String>();

			// The device summary and a CRLF go in front of the error body; c_t below carries the
			// same summary either way.
			if (isDebugable)
			{
				error = AppUtils.getDeviceName(context) + "/api level " + Build.VERSION.SDK_INT + "/" + language + "/"
						+ deviceId + "\r\n" + error;
			}
			// Matomo content-tracking parameters: content name, piece and target.
			parameters.put("c_n", title);
			parameters.put("c_p", error);
			parameters.put("c_t", AppUtils.getDeviceName(context) + "/api level " + Build.VERSION.SDK_INT + "/"
					+ language + "/" + deviceId);

			// postTracking only ever reports null data, so the caller's callback gets just the
			// success flag.
			postTracking(context, parameters, (success, data) -> {
				if (callback != null)
				{
					callback.onLoadData(success, data);
				}
			});
		}
	}

	@Override
	public void init(Context context)
	{
		// configure fills in a missing channel whenever appId is set, so in practice this returns
		// when appId is empty or configure never ran.
		if (StringUtils.isAnyEmpty(appId, channel))
		{
			return;
		}

		trackPageView(context, "-" + context.getString(R.string.app_name), "Launch");


		// The previous handler is captured before replacing it, so it still runs on a crash, once the
		// crash is stored: the platform's handler ends the process.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) ->
		{

			// For version "1.2" the stored title is "java_crash_v1.2".
			String title = "java_crash_v" + AppUtils.getVersionName(context);
			String errMsg = Analytics.getStackTrace(e);

			// 记录当前错误，下次再上传
			JSONObject json = new JSONObject();
			json.put("name", title);
			json.put("errMsg", errMsg);
			PrefsCache.getInstance(BaseApp.getInstance())
					.putString("PLG_LAST_JAVA_CRASH_INFO", json.toJSONString(), false);

			if (handler != null)
			{
				try
				{
					handler.uncaughtException(t, e);
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
			}
			// Runs after the previous handler returns, or at once when there was none.
			AppUtils.exitApp(BaseApp.getInstance());
		});

		// 上传之前记录的错误数据
		String str = PrefsCache.getInstance(BaseApp.getInstance()).getString("PLG_LAST_JAVA_CRASH_INFO", null);
		if (StringUtils.isNotEmpty(str))
		{
			// The saved crash is cleared before parsing and upload, so it is sent at most once,
			// even if parsing or the upload fails.
			PrefsCache.getInstance(BaseApp.getInstance()).putString("PLG_LAST_JAVA_CRASH_INFO", null, false);
			PrefsCache.getInstance(BaseApp.getInstance()).remove("PLG_LAST_JAVA_CRASH_INFO", false);

			try
			{
				JSONObject json = JSON.parseObject(str);
				String title = json.getString("name");
				String errMsg = json.getString("errMsg");

				Log.e("appstudio", " ==================== report last java error  ====================");
				Log.e("appstudio", title);
				Log.e("appstudio", errMsg);

				// isDebugable is false, so the message gets no device prefix, and the upload
				// result is ignored.
				Analytics.getInstance().postErrorReport(BaseApp.getInstance(), title, errMsg, false, (success, data) -> {

				});
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void trackEvent(Context context, String eventName)
	{
		trackEventWithParams(context, eventName, new HashMap<String, String>());
	}

	public void trackEventWithParams(Context context, String eventName, Map<String, String> params)
	{
		// The event goes out through trackSimpleEvent with the default category, action and value.
		if (Analytics.getInstance().isEventTrackingEnabled())
		{
			trackSimpleEvent(context, eventName);
		}
	}

	@Override
	public void configure(Context context, JSONObject plugin)
	{
		this.appId = plugin.getString("matomo_app_id");

		this.channel = plugin.getString("channel");
		
		// The device id is kept in prefs, so it is created only once per install and reused on
		// later launches.
		this.deviceId = PrefsCache.getInstance(context).getString("PLG_STATISCS_MATOMO_DEVICE_ID", null);
		if ( StringUtils.isEmpty(this.deviceId ) )
		{
			// Both generator seeds are random values from 0 to 30.
			IdGenerator uuid = new IdGenerator( random.nextInt(31) , random.nextInt(31) );
			
			// The 8-byte id is written big-endian (ByteBuffer's default order) and then turned
			// into a string by ByteCodec.
			ByteBuffer b = ByteBuffer.allocate(8);
			b.putLong(uuid.nextId());
			this.deviceId = ByteCodec.encode(b.array());

			PrefsCache.getInstance(context).saveString("PLG_STATISCS_MATOMO_DEVICE_ID",this.deviceId);
		}

		// The device id is set up even without an app id, but the fields below stay null and init
		// returns early.
		if (StringUtils.isEmpty(appId))
		{
			return;
		}

		if (StringUtils.isEmpty(channel))
		{
			// With version "1.2" the channel becomes "unknown_1.2".
			channel = "unknown_" + AppUtils.getVersionName(context);
		}

		try
		{
			this.userAgent = StringUtils.format(
					"Mozilla/5.0 (Linux; Android %s; %s) AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36",
					Build.VERSION.RELEASE, AppUtils.getDeviceName(context));
			this.appVersion = AppUtils.getVersionName(context);

			this.language = AppUtils.getLanguage(context);

			// An exception here leaves screenSize null, while the fields already set above keep
			// their values.
			final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			final DisplayMetrics displayMetrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);
			int width = displayMetrics.widthPixels;
			int height = displayMetrics.heightPixels;
			// A 1080 by 2340 display gives "1080x2340".
			this.screenSize = width + "x" + height;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	public final void trackSimpleEvent(Context context, String eventName)
	{
		// Value "1", with the default category and action from trackEventDetails.
		trackEventDetails(context, eventName, "1", null, null);
	}

	public final void trackEventDetails(Context context, String eventName, String eventValue, String category, String action)
	{
		Map<String, String> parameters = new HashMap<String, String>();
		if (context instanceof Activity)
		{
			// Only an Activity context adds action_name; a null title is sent as the text "null".
			parameters.put("action_name", ((Activity) context).getTitle() + "");
		}
		parameters.put("e_c", StringUtils.isNotEmpty(category) ? category : "custom_events");
		parameters.put("e_a", StringUtils.isNotEmpty(action) ? action : "Clicked");
		parameters.put("e_n", eventName);
		parameters.put("e_v", StringUtils.isNotEmpty(eventValue) ? eventValue : "1");
		postTracking(context, parameters, null);
	}

	public final void postTracking(Context context, Map<String, String> parameters, final OnLoadDataCallback callback)
	{
		try
		{
			// uid is sent only when a saved account id exists and is positive.
			Long accountId = AccountManager.getInstance().getSavedAccountId(context);
			parameters.put("idsite", appId);
			// rec=1 marks the request for recording; apiv is the tracking API version.
			parameters.put("rec", "1");
			if (StringUtils.isNotEmpty(deviceId))
			{
				parameters.put("cid", deviceId);
			}

			if (accountId != null && accountId > 0)
			{
				parameters.put("uid", accountId.toString());
			}

			if (StringUtils.isNotEmpty(channel))
			{
				parameters.put("urlref", "https://" + channel);
			}

			if (StringUtils.isNotEmpty(language))
			{
				parameters.put("lang", language);
			}

			if (StringUtils.isNotEmpty(userAgent))
			{
				parameters.put("ua", userAgent);
			}

			if (StringUtils.isNotEmpty(appVersion))
			{
				// The app version goes into custom dimension 1.
				parameters.put("dimension1", appVersion);
			}

			if (StringUtils.isNotEmpty(screenSize))
			{
				parameters.put("res", screenSize);
			}

			// A value from 0 to 9999 that makes each request URL differ, so responses are not
			// cached.
			parameters.put("rand", random.nextInt(10000) + "");
			parameters.put("apiv", "1");

			// The URL is read from prefs on each request, so a changed setting takes effect on the
			// next call; the response body is dropped.
			Downloader.request(PrefsCache.getInstance(context).getString("tracking_url", TRACKING_SERVER), parameters, new HttpCallback<String>()
			{

				@Override
				public void onFailure(int code, String msg, String content)
				{
					if (callback != null)
					{
						callback.onLoadData(false, null);
					}
				}

				@Override
				public void onSuccess(String data)
				{
					if (callback != null)
					{
						callback.onLoadData(true, null);
					}
				}
			});
		}
		catch (Exception e)
		{
			// A failure while building or sending is only printed, and the callback is not called.
			e.printStackTrace();
		}
	}

	public final void trackPageView(Context context, String pageTitle, String path)
	{
		Map<String, String> parameters = new HashMap<String, String>();
		if (StringUtils.isNotEmpty(pageTitle))
		{
			parameters.put("action_name", pageTitle);
		}
		if (StringUtils.isNotEmpty(path))
		{

			// The scheme check ignores case and surrounding spaces, but the url is stored
			// untrimmed.
			if (path.trim().toLowerCase().startsWith("http://") || path.trim().toLowerCase().startsWith("https://"))
			{
			}
			else
			{
				path = "https://" + path;
			}

			parameters.put("url", path);
		}
		postTracking(context, parameters, null);
	}

	public void sendErrorReport(Context context, String title, String error, boolean isDebugable)
	{
		postErrorReport(context, title, error, isDebugable, null);
	}

}
