/*
 * Android Application subclass that sets up process-wide services at startup and then serves as a
 * static hub for the rest of the app. onCreate builds a Retrofit RadioApi over an OkHttp client
 * with restricted TLS specs and a Gson converter, installs the default EventBus, initializes
 * DBFlow, and opens the private SharedPreferences that most static getters and setters read, so
 * those members must not run before onCreate has finished. The selected station, rewind lists and
 * current playback state live in static fields, and changes to the rewind item are announced by
 * posting onRewindUpdate on the default EventBus. Network work (FCM token registration, rewind
 * refresh) checks connectivity first, enqueues Retrofit calls and writes results back into these
 * statics and preferences.
 */
package com.nortaro;

import es.dmoral.toasty.Toasty;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.nortaro.models.BusEvent;
import com.nortaro.models.EventType;
import com.nortaro.models.ListType;
import com.nortaro.models.MessageLevel;
import com.nortaro.models.PostExtra;
import com.nortaro.models.ProgramItem;
import com.nortaro.models.ProgramSlot;
import com.nortaro.models.QualityLevel;
import com.nortaro.models.Reminder;
import com.nortaro.models.ReminderTable;
import com.nortaro.models.StationStream;
import com.nortaro.models.StationType;
import com.nortaro.utils.DateUtils;
import com.nortaro.utils.ReminderUtils;
import com.nortaro.utils.ScheduleEntry;
import com.nortaro.utils.StringUtils;
import com.nortaro.utils.TypefaceCache;
import com.raizlabs.android.dbflow.config.FlowManager;

import me.leolin.shortcutbadger.ShortcutBadger;

import app.remote.RadioApi;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import okhttp3.TlsVersion;
import okhttp3.OkHttpClient;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import com.raizlabs.android.dbflow.sql.language.From;
import com.raizlabs.android.dbflow.sql.language.SQLite;

/**
 * Most state is static so callers can reach it without a Context; the few instance fields belong
 * to the single Application object the platform creates.
 */
public class App extends Application {

	public static long getSyncStartTime() {
		return syncStartTime;
	}

	public static void setSyncStartTime(long syncStartTime) {
		App.syncStartTime = syncStartTime;
	}

	public static long getSyncEndTime() {
		return syncEndTime;
	}

	public static void setSyncEndTime(long syncEndTime) {
		App.syncEndTime = syncEndTime;
	}

	/**
	 * Held only in memory, so both reset to 0 when the process restarts.
	 */
	private static long syncStartTime;
	private static long syncEndTime;

	public static List<ScheduleEntry> getChannelList() {
		return channelList;
	}

	public static void setChannelList(List<ScheduleEntry> channelList) {
		App.channelList = channelList;
	}

	/**
	 * In memory only; selectStation sets it to null, so readers must handle a null list.
	 */
	private static List<ScheduleEntry> channelList;

    boolean flagStarted = false;

	public static int getSelectedIndex() {
		return selectedIndex;
	}

	public static void setSelectedIndex(int selectedIndex) {
		App.selectedIndex = selectedIndex;
	}

	/**
	 * In memory only, starting at 0 in each process.
	 */
	private static int selectedIndex;

    /**
     * Until a stream URL (streamURL) has been saved, this returns verylow whatever quality is stored.
     * An unrecognised stored code also falls back to verylow.
     */
    public static QualityLevel getStreamQuality() {
        // Only a missing key yields null here; any stored value, even an empty one, passes on to
        // the quality lookup below.
        if (prefs.getString("streamURL",null) == null) {
            return QualityLevel.verylow;
        }
        QualityLevel qualityLevel;
        // With no saved quality the default is verylow's code, so a fresh install resolves to
        // verylow through the first branch.
        String quality = prefs.getString("streamQuality", QualityLevel.verylow.code);
        if (quality.contentEquals(QualityLevel.verylow.code)) {
            qualityLevel = QualityLevel.verylow;
        } else if (quality.contentEquals(QualityLevel.low.code)) {
            qualityLevel = QualityLevel.low;
        } else if (quality.contentEquals(QualityLevel.med.code)) {
            qualityLevel = QualityLevel.med;
        } else if (quality.contentEquals(QualityLevel.high.code)) {
            qualityLevel = QualityLevel.high;
        } else {
            return QualityLevel.verylow;
		}
		return qualityLevel;
	}

	public static void setStreamQuality(QualityLevel level) {
		// apply() writes to disk in the background, but the next getString in this process already
		// sees the new value.
		prefs.edit().putString("streamQuality", level.code).apply();
	}

	public static String getStreamUrl() {
		// Falls back to defaultStreamUrl, which onCreate fills from the main_stream_url resource;
		// before that it is the empty initial value.
		return prefs.getString("streamURL", defaultStreamUrl);
	}

	public static void setStreamUrl(String selPRStation) {
		prefs.edit().putString("streamURL", selPRStation).apply();
	}


	/**
	 * Cache of the station matching the saved selPRStationID; getSelectedStation checks it against
	 * the preference on every call.
	 */
	private static StationStream selectedStation;

	public static StationStream getSelectedStation() {
		// -1 marks "nothing saved"; together with the > 0 test below, any saved id of zero or less
		// goes straight to the fallback.
		int selStationID = prefs.getInt("selPRStationID",-1);
		// A cache hit needs matching ids, so writing a different selPRStationID elsewhere makes
		// the next call search again.
		if (selectedStation != null && selectedStation.stationId == selStationID) {
			return selectedStation;
		}
		if (selStationID > 0) {
			// Linear search over the list getStations builds on first use; a saved id equal to the
			// Quran station's code resolves to the second entry.
			for (int i = 0; i < getStations().size(); i++) {
				if (getStations().get(i).stationId == selStationID) {
					selectedStation = getStations().get(i);
					prefs.edit().putInt("selPRStationID", selectedStation.stationId).apply();
					return selectedStation;
				}
			}
		}
		// fall back to the first station when the saved id is unknown
		selectedStation = getStations().get(0);
		// Persisting the fallback id means the next call takes the cache path instead of searching
		// again.
		prefs.edit().putInt("selPRStationID", selectedStation.stationId).apply();
		return selectedStation;
	}

	/**
	 * Only written in the code shown; nothing here reads it.
	 */
	private static ProgramSlot selectedCourse;

	public static void setSelectedCourse(ProgramSlot selectedCourse) {
		App.selectedCourse = selectedCourse;
	}

	/**
	 * Public and non-final, so other code can point it elsewhere at runtime.
	 */
	public static String configUrl = "http://desktop.tunewave.example/config.json";
	static String defaultStreamUrl = "";
	/**
	 * getStations copies baseUrl, streamBaseUrl and websiteUrl into each StationStream on its
	 * first build and keeps that list, so onCreate must set them first; later changes do not reach
	 * the cached stations.
	 */
	static String baseUrl;

	static String streamBaseUrl;
	static String websiteUrl;
	private static ProgramItem currentRewindItem;
	private static PostExtra currentPlaybackItem;
	private static List<ProgramItem> rewindItems = new ArrayList<>();

	/**
	 * Returns the live map, which setRewindItemsByDate replaces wholesale on each refresh.
	 */
	public static HashMap<Long, ProgramItem> getRewindItemsByDate() {
		return rewindItemsByDate;
	}

	public static void setRewindItemsByDate(HashMap<Long, ProgramItem> rewindItemsByDate) {
		// Clears the previous map before swapping in the new one, so a caller still holding the
		// old map from getRewindItemsByDate sees it empty.
		App.rewindItemsByDate.clear();
		App.rewindItemsByDate = rewindItemsByDate;
	}

	private static HashMap<Long,ProgramItem> rewindItemsByDate = new HashMap<>();

	/**
	 * Stamped by setRewindItems when a non-empty list arrives and read by shouldRefreshRewind;
	 * selectStation resets it to null.
	 */
	public static void setLastRefreshDate(DateTime lastRefreshDate) {
		App.lastRefreshDate = lastRefreshDate;
	}

	static DateTime lastRefreshDate;

	/**
	 * Returns an empty string when no config has been saved.
	 */
	public static String getConfig() {
		return prefs.getString("config","");
	}

	public static void setConfig(String config) {
		prefs.edit().putString("config", config).apply();
	}

	public static void setCurrentProgramName(String currentProgram) {
		App.currentProgramName = currentProgram;
	}

	public static void setAppName(String appName) {
		App.appName = appName;
	}

	private static DateTime lastUpdateDate;

	public static void setCurrentShowHost(String currentShowHost) {
		App.currentShowHost = currentShowHost;
	}

	public static void setCurrentShowTime(String currentShowTime) {
		App.currentShowTime = currentShowTime;
	}

	/**
	 * In-memory flag, false at process start; only the setter and isRewindReady touch it here.
	 */
	private static boolean rewindReady;

	public static void setRewindReady(boolean ready) {
		rewindReady = ready;
	}


	public static DateTime getLastUpdateDate() {
		return lastUpdateDate;
	}

	public static void setLastUpdateDate(DateTime lastUpdateDate) {
		App.lastUpdateDate = lastUpdateDate;
	}


	/**
	 * In memory only; selectStation resets it to null.
	 */
	private static DateTime lastDialogDate;

	public static DateTime getLastDialogDate() {
		return lastDialogDate;
	}


	public static void setLastDialogDate(DateTime lastDialogDate) {
		App.lastDialogDate = lastDialogDate;
	}

	/**
	 * Builds the list lazily with the main station first and the Quran station second; a null or
	 * empty list is rebuilt, and getSelectedStation's fallback picks index 0, the main station.
	 */
	public static List<StationStream> getStations() {
		if (stationOptions == null || stationOptions.isEmpty()) {
			// The main entry uses baseUrl as is, while the Quran entry below appends a subpath to
			// it; both stream URLs extend streamBaseUrl.
			StationStream mainStation = new StationStream(StationType.MainStation.getCode(), "Main Station", "main",
					baseUrl,
					R.drawable.stationlogo,
					websiteUrl,
					streamBaseUrl + "format/main/mainmp364",
					"prapi/main/#",
					"prapi/main/live-info",
					"prapi/main/week-info-trim",
					R.string.mainstation,
					"http://schedule.tunewave.example/api/live-info/",
					"http://schedule.tunewave.example/api/week-info/",
					"https://course.tunewave.example/",
					"prapi/main/rewind-refresh",
					R.style.MainStationTheme);

			StationStream quranStation = new StationStream(StationType.Quran.getCode(), "Quran Station", "quran",
					baseUrl + "quran/",
					R.drawable.quranlogo,
					websiteUrl,
					streamBaseUrl + "format/quran/quranmp364",
					"prapi/quran/#",
					"prapi/quran/live-info",
					"prapi/quran/week-info-trim",
					R.string.quranstation,
					"http://quran.tunewave.example/api/live-info",
					"http://quran.tunewave.example/api/week-info",
					"https://course.tunewave.example/",
					"prapi/quran/rewind-refresh",
					R.style.QuranStationTheme);
			// The list is assigned only after both entries are built, and callers receive this
			// same instance on later calls.
			stationOptions = new ArrayList<>();
			stationOptions.add(mainStation);
			stationOptions.add(quranStation);

		}
		return stationOptions;
	}

	/**
	 * Null until the first getStations call.
	 */
	private static List<StationStream> stationOptions = null;
	/**
	 * Opened in onCreate from a private file named after the app_name resource; null before that,
	 * so prefs-backed members fail if called earlier.
	 */
	private static SharedPreferences prefs;

	/**
	 * Set in onCreate and read by isNetworkAvailable, isMobileDataConnected and isWifiConnection.
	 */
	private static ConnectivityManager connectivityManager;

	public static List<ProgramItem> getRewindItems() {
		// setRewindItems may store null, so the getter replaces it with an empty list and callers
		// never receive null.
		if (rewindItems == null) rewindItems = new ArrayList<>();

		return rewindItems;
	}

	public static void setRewindItems(List<ProgramItem> rewindItems) {
		App.rewindItems = rewindItems;
		// Only a non-empty list refreshes lastRefreshDate; a null or empty list keeps the old
		// stamp, but shouldRefreshRewind still returns true because the list is empty.
		if (rewindItems != null && !rewindItems.isEmpty()) {
			App.setLastRefreshDate(new DateTime());
		}
	}

	/**
	 * selectStation resets it to this same placeholder text.
	 */
	private static String programInfoText = "Fetching current program info...";

	public static String getCurrentProgramName() {
		return currentProgramName;
	}

	private static String currentProgramName = "";
	private static String currentShowTime = "";

	public static String getProgramInfoText() {
		return programInfoText;
	}

	public static void setProgramInfoText(String programInfoText) {
		App.programInfoText = programInfoText;
	}

	private static String currentShowHost = "";


	/**
	 * selectStation clears it to an empty string.
	 */
	private static String appName = "Tunewave";

	public static String getAppName() {
		return appName;
	}

	public static void setCurrentRewindItem(ProgramItem data) {
		// Stores the item, including null, before posting, so subscribers that read
		// getCurrentRewindItem in their handler see the new value.
		currentRewindItem = data;
		// Posts on every call, even when the item is unchanged.
		org.greenrobot.eventbus.EventBus.getDefault().post(new BusEvent(EventType.onRewindUpdate));
	}

	/**
	 * A null item clears the rewind item and posts an update; a non-null item only changes it when
	 * the item comes from the rewind list and its key matches a loaded entry.
	 */
	public static void setCurrentPlaybackItem(PostExtra item) {
		currentPlaybackItem = item;
		if (item == null) {
			App.setCurrentRewindItem(null);
		} else {
			if (item.listType == ListType.Rewind.getCode()
					&& getRewindItemsByDate() != null) {
				// itemKey is looked up in the map pullRewindData keys by ProgramItem.date, so a
				// played item with itemKey equal to an entry's date selects that entry; with no
				// match the previous rewind item stays and no event is posted.
				ProgramItem playedFromRewindItem = getRewindItemsByDate().get(item.itemKey);
				if (playedFromRewindItem != null) {
					App.setCurrentRewindItem(playedFromRewindItem);
				}
			}
		}
	}

	/**
	 * Returns the default bus that onCreate configured with no-subscriber logging turned off.
	 */
	public static org.greenrobot.eventbus.EventBus getEventBus() {
		return org.greenrobot.eventbus.EventBus.getDefault();
	}


	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex is installed here, before onCreate, so classes in secondary dex files can load
		// by the time onCreate uses them.
		androidx.multidex.MultiDex.install(this);
	}

	@Override
	public void onCreate() {

		super.onCreate();

		// Firebase Analytics
		analytics = FirebaseAnalytics.getInstance(this);

		// Lets compat widgets load vector drawables referenced from resources.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

		// App-specific external files directory plus a folder named after the app_name resource.
		String dirPath = getExternalDirPath(App.this) + File
				.separator + getString(R.string.app_name);
		boolean result = true;

		// mkdir creates only the last path element; its parent is the external files directory the
		// platform provides.
		if (!new File(dirPath).exists()) {
			result = new File(dirPath).mkdir();
		}

		// Every Toasty toast shown after this uses the main_font typeface loaded from assets.
		Toasty.Config.getInstance()
				.setToastTypeface(TypefaceCache.loadTypeface(getAssets(), getString(R.string.main_font)))
				.apply();

		// Lets the EasyImage gallery picker return more than one image.
		pl.aprilapps.easyphotopicker.EasyImage.configuration(this).setAllowMultiplePickInGallery(true);

		defaultStreamUrl = getString(R.string.main_stream_url);

		// Gson that reads and writes only @Expose fields and leniently accepts malformed JSON; it
		// becomes Retrofit's converter below, so response model fields need @Expose to be filled.
		httpClient = new com.google.gson.GsonBuilder()
				.excludeFieldsWithoutExposeAnnotation()
				.setLenient()
				.create();

		okhttp3.logging.HttpLoggingInterceptor logging = new okhttp3.logging.HttpLoggingInterceptor()
				.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);

		// modern TLS spec limited to TLS 1.2 and selected cipher suites, with the library's fallback specs
		okhttp3.ConnectionSpec cs =new okhttp3.ConnectionSpec.Builder(okhttp3.ConnectionSpec.MODERN_TLS)
				.tlsVersions(TlsVersion.TLS_1_2)
				.cipherSuites(okhttp3.CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384, okhttp3.CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256, okhttp3.CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384, okhttp3.CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256).build();

		// OkHttp tries the specs in list order, so the restricted TLS 1.2 spec comes first and
		// COMPATIBLE_TLS serves as the fallback.
		List<okhttp3.ConnectionSpec> specs = new ArrayList<okhttp3.ConnectionSpec>();
		specs.add(cs);
		specs.add(okhttp3.ConnectionSpec.COMPATIBLE_TLS);
		specs.add(okhttp3.ConnectionSpec.CLEARTEXT);


		// Apart from the connection specs, the client keeps OkHttp's default timeouts and
		// interceptors.
		OkHttpClient cp = new OkHttpClient.Builder()
				.connectionSpecs(specs).build();

		// Every RadioApi call resolves relative paths against the production_api_url resource;
		// fetchShows receives a full URL from the selected station.
		apiService = new retrofit2.Retrofit.Builder()
			.baseUrl(getString(R.string.production_api_url))
			.client(cp)
			// Answers reach their callbacks on the main thread, as Retrofit does by itself only on Dalvik.
			.callbackExecutor(command -> new android.os.Handler(android.os.Looper.getMainLooper()).post(command))
			.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(httpClient))
			.build()
			.create(RadioApi.class);

		// These must be set before the first getStations call, which copies them into the cached
		// station list.
		baseUrl = getString(R.string.production_site_url);
		streamBaseUrl = getString(R.string.stream_site_url);
		websiteUrl = getString(R.string.website_url);



		// The default bus outlives this App when it is created again in the same process
		try {
			org.greenrobot.eventbus.EventBus.builder()
					.logNoSubscriberMessages(false)
					.installDefaultEventBus();
		} catch (org.greenrobot.eventbus.EventBusException e) {
			// already installed: keep using it
		}

		// DBFlow must be initialized before any query such as the one in getRewindVisibility.
		FlowManager.init(this);

		// Assigned at the end of onCreate, so nothing earlier in onCreate may call a prefs-backed
		// getter or setter.
		prefs = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
		connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

	}

	/**
	 * Returns "NA" when the stored id is 0 or absent; a stored 42 returns "42".
	 */
	public static String getUserId() {
		return prefs.getLong(prefUserId,0) == 0 ? "NA" : String.valueOf(prefs.getLong(prefUserId,0));
	}

	public static void setUserId(long userId) {
		prefs.edit().putLong(prefUserId,userId).apply();
	}

	static private final String prefUserId = "UserId";

	public static boolean isTokenUpdated() {
		return prefs.getBoolean("isTokenUpdated",false);
	}

	public static void setTokenUpdated(boolean isTokenUpdated) {
		prefs.edit().putBoolean("isTokenUpdated",isTokenUpdated).apply();
	}

	public static String getFcmToken() {
		return prefs.getString("fcm_token","");
	}

	public static void setFcmToken(String fcmToken) {
		prefs.edit().putString("fcm_token", fcmToken).apply();
	}

	/**
	 * Returns early when offline (null suppresses the no-network toast), when context is null, or,
	 * unless forced, when the version is unchanged and the token is already registered.
	 */
	public static void updateFcmToken(final Context context, boolean forced) throws Exception {
		ReminderUtils.log(logTag, "updateFCMToken");
		// get connectivity info and try to update on network
		if (!App.isNetworkAvailable(null)) {
			return;
		}
		if (context == null) {
			return;
		}
		// isAppVersionChanged also stores the current version, so it runs only when forced is
		// false; a forced call leaves the stored version as it was.
		if (forced != true && isAppVersionChanged(context) != true) {
			if (App.isTokenUpdated()) {
				return;
			}
		}

		// Fetches the token asynchronously; on failure nothing is stored and isTokenUpdated stays
		// false, so the next call tries again.
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(Task<String> task) {
						if (!task.isSuccessful()) {
							return;
						}
						// The token is saved before the server call, so the local copy is current
						// even if registration fails.
						App.setFcmToken(task.getResult());
						ReminderUtils.log(logTag, "App Updated Push Token-->UserId:" + App.getUserId());
						String fcmToken = App.getFcmToken();
						if (fcmToken == null) fcmToken = "NA";

						// Sends the token with the instance UUID (created on first use), the user
						// id ("NA" before one is assigned), the selected station id and the app's
						// version code and name.
						App.getApiService().getTokenFromUser(
								fcmToken
								, App.getOrCreateInstanceId(), App.getUserId(), String.valueOf(App.getSelectedStation().stationId)
								, String.valueOf(App.getVersionCode(context)), App.getVersionName(context))
								.enqueue(new retrofit2.Callback<com.google.gson.JsonObject>() {
									@Override
									public void onResponse(retrofit2.Call<com.google.gson.JsonObject> call, retrofit2.Response<com.google.gson.JsonObject> response) {
										// Retrofit gives a null body for non-2xx responses, which
										// falls into the else branch.
										com.google.gson.JsonObject jRoot = response.body();
										if (jRoot != null) {

											if (ReminderUtils.loggingEnabled)
												org.greenrobot.eventbus.EventBus.getDefault().post(new BusEvent(EventType.ShowToast, "Token Update Response:-->" + jRoot.toString()));

											ReminderUtils.log(logTag, "Token Update Response:-->" + jRoot.toString());
											if (jRoot.isJsonObject() == true) {
												// The token counts as registered only when the
												// server returns a userId; without one the flag
												// stays false and a later call retries.
												if (jRoot.has("userId")) {
													App.setUserId(jRoot.get("userId").getAsLong());
													App.setTokenUpdated(true);
												}
											}

										} else {
											ReminderUtils.log(logTag, "No Response for Updated Token");
										}
									}

									@Override
									public void onFailure(retrofit2.Call<com.google.gson.JsonObject> call, Throwable t) {
										// Failures are only printed; the stored token and flags
										// are left as they were.
										t.printStackTrace();
									}
								});
					}
				});

	}

	private static final String logTag = App.class.getSimpleName();


	public static DateTime getLastRefreshDate() {
		return lastRefreshDate;
	}

	public static RadioApi getApiService() {
		return apiService;
	}

	/**
	 * The Gson instance built in onCreate for the Retrofit converter.
	 */
	com.google.gson.Gson httpClient;
	private boolean isLoading = false;

	private static RadioApi apiService;

	/**
	 * Action 0 cancels the shared dialog if it is showing, action 1 shows a new one, and any other
	 * value does nothing.
	 */
	public static void showProgress(int action, Context context) {
		switch (action) {
			case 0:
				try {
					if (progressDialog != null) {
						if (progressDialog.isShowing()) {
							progressDialog.cancel();
						}

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;

			case 1:
				try {
					// Shows an indeterminate "Please wait.." dialog that the back button can
					// cancel but a touch outside cannot; exceptions, such as those from a Context
					// that cannot host a dialog, are caught and printed.
					progressDialog = ProgressDialog.show(context, "", "Please wait..", false, true);
					progressDialog.setCanceledOnTouchOutside(false);
				} catch (Exception ex) {

					ex.printStackTrace();
				}
				break;
		}
	}

	/**
	 * A single shared dialog reference that action 1 replaces and action 0 cancels.
	 */
	private static ProgressDialog progressDialog;


	public static int getWifiAudioQuality(Context context) {
		// These audio-quality settings live in the default SharedPreferences, a different file
		// from prefs, and default to 0.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getInt("wifiAudioQuality", 0);
	}

	public static int getMobileDataAudioQuality(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getInt("mobileDataAudioQuality", 0);
	}

	public static String getLanguageName(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The stored value must be a valid index into R.array.languages; 0, the default, returns
		// the first name.
		int preferredLanguage = sharedPreferences.getInt("preferredLanguage",0);
		String[] languageNames = context.getResources().getStringArray(R.array.languages);
		return languageNames[preferredLanguage];
	}

	public static int getPreferredLanguage(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getInt("preferredLanguage", 0);
	}

	public static boolean isNotificationEnabled(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The default comes from a bool resource, so the first-run value follows resource
		// configuration rather than code.
		return sharedPreferences.getBoolean("toggleNotification", context.getResources().getBoolean(R.bool.toggleNotification_default));
	}

	public static boolean isAutoplayEnabled(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getBoolean("autoplay", context.getResources().getBoolean(R.bool.autoplay_default));
	}


	public static boolean isDataUsageEnabled(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getBoolean("datausage", context.getResources().getBoolean(R.bool.datausage_default));
	}

	public static void setWifiAudioQuality(Context context, int selectedQuality) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		sharedPreferences.edit().putInt("wifiAudioQuality", selectedQuality).apply();
	}

	public static void setMobileDataAudioQuality(Context context, int selectedQuality) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		sharedPreferences.edit().putInt("mobileDataAudioQuality", selectedQuality).apply();
	}

	public static void setPreferredLanguage(Context context, int preferredLanguage) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		sharedPreferences.edit().putInt("preferredLanguage",preferredLanguage).apply();
	}

	/**
	 * Negative counts clamp to 0; 0 removes the launcher badge, and any other value is stored and
	 * then applied from the stored count, so -3 ends up removing the badge.
	 */
	public static void updateBadge(Context context, int badgeCount) {
		try {
			if (badgeCount < 0) badgeCount = 0;
			setBadgeCount(badgeCount);
			if (badgeCount == 0) {
				ShortcutBadger.removeCount(context);
			} else {
				ShortcutBadger.applyCount(context, getBadgeCount());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setBadgeCount(int value) {
		prefs.edit().putInt("BadgeCount", value).apply();
	}

	public static int getBadgeCount() {
		return prefs.getInt("BadgeCount", 0);
	}

	/**
	 * Returns 0 when nothing has been stored.
	 */
	public static Long getCurrentTotalRx() {
		return prefs.getLong("CurrentTotalRx",0);
	}

	public static void setCurrentTotalRx(Long rx) {
		prefs.edit().putLong("CurrentTotalRx", rx).apply();

	}


	/**
	 * Compares against the stored numeric instance_id; with 7 stored, an argument of 7 gives
	 * VISIBLE and 8 gives GONE.
	 */
	public static int getInstanceVisibility(long instanceId) {
		if (instanceId == App.getInstanceId()) {
			return View.VISIBLE;
		} else {
			return View.GONE;
		}
	}

	/**
	 * Every call counts as a launch and persists the new count, and the first call records the
	 * first-launch time; the result is true only from the third call on, once enough days have
	 * passed, and while the rater is still marked visible.
	 */
	public static boolean shouldShowRater() {
		long lcount = prefs.getLong(KEY_LAUNCH_COUNT, 0);
		// increment launch count
		lcount += 1;
		prefs.edit().putLong(KEY_LAUNCH_COUNT, lcount).apply();
		// get date of first launch
		Long date_firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			prefs.edit().putLong(KEY_FIRST_LAUNCH, date_firstLaunch).apply();

		}
		if (lcount >= LAUNCHES_UNTIL_PROMPT) {
			if (System.currentTimeMillis() >= date_firstLaunch +
					(DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				return App.isAppRaterVisible();
			}
		}
		return false;
	}

	public static boolean isAppRaterVisible() {
		// Defaults to true; storing false through setAppRaterVisible makes shouldShowRater return
		// false from then on.
		return prefs.getBoolean(KEY_APP_RATE_VISIBILITY, true);
	}

	public static void setAppRaterVisible(boolean appRaterVisible) {
		prefs.edit().putBoolean(KEY_APP_RATE_VISIBILITY, appRaterVisible).apply();
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns 0 when the package cannot be found; getVersionName returns "" in that case.
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getUserEmail() {
		return prefs.getString("UserEmail", "");
	}

	public static void setUserEmail(String userEmail) {
		prefs.edit().putString("UserEmail", userEmail).apply();
	}

	public static String getUserFullName() {
		return prefs.getString("UserFullName", "");
	}

	public static void setUserFullName(String userName) {
		prefs.edit().putString("UserFullName", userName).apply();
	}

	public static String getUserMobile() {
		return prefs.getString("UserMobile", "");
	}

	public static void setUserMobile(String userMobile) {
		prefs.edit().putString("UserMobile", userMobile).apply();
	}


	/**
	 * Numeric instance_id, stored under a different key from the UUID string that
	 * getOrCreateInstanceId keeps.
	 */
	public static long getInstanceId() {
		return prefs.getLong("instance_id", 0);
	}

	public static void setInstanceId(long instanceId) {
		prefs.edit().putLong("instance_id", instanceId).apply();
	}

	public static String getPrmsProgramList() {
		return prefs.getString("PrmsProgramList", "");
	}

	public static void setPrmsProgramList(String programList) {
		prefs.edit().putString("PrmsProgramList", programList).apply();
	}

	public static void setLastStationDialogTime(DateTime lastShown) {
		// Stored as Unix seconds through DateUtils; nothing in this class reads the value back.
		prefs.edit().putLong(KEY_LAST_STATION_DIALOG, DateUtils.toUnixSeconds(lastShown)).apply();
	}

	public static String getOrCreateInstanceId() {
		// A random UUID is created and saved on the first call, or whenever the stored value is
		// null or empty; later calls return that saved value.
		if (StringUtils.isNullOrEmpty(prefs.getString(KEY_INSTANCE_ID, ""))) {
			String uuid = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_INSTANCE_ID, uuid).apply();
			return uuid;
		}
		return prefs.getString(KEY_INSTANCE_ID, "");
	}

	public static String getTimerEndDate() {
		return prefs.getString(KEY_TIMER_END_DATE, "");
	}

	public static void setTimerEndDate(String timerEndDate) {
		prefs.edit().putString(KEY_TIMER_END_DATE, timerEndDate).apply();
	}

	public static int getTimerHour() {
		return prefs.getInt(KEY_TIMER_HOUR, 1);
	}

	public static void setTimerHour(int hour) {
		prefs.edit().putInt(KEY_TIMER_HOUR, hour).apply();
	}

	public static int getTimerMinute() {
		return prefs.getInt(KEY_TIMER_MINUTE, 0);
	}

	public static void setTimerMinute(int minute) {
		prefs.edit().putInt(KEY_TIMER_MINUTE, minute).apply();
	}

	public static boolean isTimerEnabled() {
		return prefs.getBoolean(KEY_TIMER_ENABLED, false);
	}

	/**
	 * Turning the timer off also resets the end date, hour and minute to the getters' defaults, so
	 * a disabled timer reads the same as one that was never set.
	 */
	public static void setTimerEnabled(boolean on) {
		prefs.edit().putBoolean(KEY_TIMER_ENABLED, on).apply();
		if (!on) {
			setTimerEndDate("");
			setTimerHour(1);
			setTimerMinute(0);
		}
	}

	public static String getExternalDirPath(Context context) {
		// Uses the app-specific external files directory, which needs no storage permission.
		return context.getExternalFilesDir(null).getAbsolutePath();
	}

	public static boolean isFeedbackTapTargetShown() {
		// There is no setter for this key in this class.
		return prefs.getBoolean(KEY_TAP_TARGET_FEEDBACK_ACTIVITY, false);
	}

	public static boolean isTapTargetReminder() {
		return prefs.getBoolean(KEY_TAP_TARGET_REMINDER, false);
	}

	public static void setTapTargetReminder(boolean isShown) {
		prefs.edit().putBoolean(KEY_TAP_TARGET_REMINDER, isShown).apply();
	}


	public static FirebaseAnalytics getAnalytics() {
		return analytics;
	}

	private static FirebaseAnalytics analytics;
	private Object rewindListener = new Object() {
	};
	private Object favoriteListener = new Object() {
	};
	private Object scheduleListener = new Object() {
	};

	/**
	 * Applies the current stream quality to the new station, then saves its id and caches it so
	 * that getSelectedStation returns it.
	 */
	public static void selectStation(StationStream newItem) {

		newItem.setQuality(getStreamQuality());
		prefs.edit().putInt("selPRStationID", newItem.stationId).apply();
		selectedStation = newItem;

		// Clearing lastRefreshDate makes shouldRefreshRewind return true, so the next
		// pullRewindData fetches for the new station even though the old rewind list is still
		// held.
		setLastRefreshDate(null);
		setChannelList(null);
		setLastUpdateDate(null);
		setLastDialogDate(null);

		// Resets the now-playing texts to their placeholders until fresh program info arrives.
		setProgramInfoText("Fetching current program info...");
		setCurrentProgramName("");
		setAppName("");
		setCurrentShowHost("");
		setCurrentShowTime("");

		// getSelectedStation hits the cache because the saved id was just written; the property
		// value joins the station title and the quality's string form with a colon.
		getAnalytics().setUserProperty("user_preferred_station", getSelectedStation().title + ":" + getStreamQuality());
	}

	/**
	 * Counts reminders for the instance and, if there are any, loads one; the result is VISIBLE
	 * only when its dateTime is set and not earlier than now, so a reminder whose time has passed
	 * gives GONE.
	 */
	public static int getRewindVisibility(long instanceId) {
		From reminderQuery = SQLite.select().from(Reminder.class);
		com.raizlabs.android.dbflow.sql.language.property.Property instanceIdProperty = ReminderTable.instanceIdColumn;
		if (reminderQuery.where(instanceIdProperty.eq(instanceId)).count() > 0) {
			final Reminder reminder = (Reminder) SQLite.select()
					.from(Reminder.class)
					.where(instanceIdProperty.eq(instanceId))
					.querySingle();
			if (reminder.dateTime != null) {
				// dateTime must match "yyyy-MM-dd HH:mm:ss" and is read in the default time zone;
				// Joda throws IllegalArgumentException for any other format.
				if (getDateTimeFormatter().parseDateTime(reminder.dateTime).isBefore(new DateTime())) {
					return View.GONE;
				}
				return View.VISIBLE;
			}
		}
		return View.GONE;
	}

	/**
	 * Returns the configured builder without showing it; the caller calls show(). Both text
	 * typefaces come from main_font, and the last argument is passed to setBackgroundColour.
	 */
	public static uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt.Builder buildTapTarget(Activity activity, View view, int icView, String title, String description, Interpolator icInterpolator, int textColor) {
		return new uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt.Builder(activity)
				.setTarget(view)
				.setIcon(icView)
				.setPrimaryTextTypeface(TypefaceCache.loadTypeface(activity.getAssets(), activity.getString(R.string.main_font)))
				.setSecondaryTextTypeface(TypefaceCache.loadTypeface(activity.getAssets(), activity.getString(R.string.main_font)))
				.setPrimaryText(title)
				.setAnimationInterpolator(icInterpolator)
				.setSecondaryText(description)
				.setBackgroundColour(textColor);
	}

	public static void showStyledToast(int level, Context context, String message) {
		// Level 0 is mapped to Normal first; a code matching none of the branches shows nothing.
		if (level == 0) level = MessageLevel.Normal.getCode();

		if (level == MessageLevel.Info.getCode()) {
			Toasty.info(context, message, Toast.LENGTH_SHORT, true).show();

		} else if (level == MessageLevel.Warn.getCode()) {
			Toasty.warning(context, message, Toast.LENGTH_SHORT, true).show();

		} else if (level == MessageLevel.Error.getCode()) {
			Toasty.error(context, message, Toast.LENGTH_SHORT, true).show();

		} else if (level == MessageLevel.Success.getCode()) {
			Toasty.success(context, message, Toast.LENGTH_SHORT, true).show();

		} else if (level == MessageLevel.Normal.getCode()) {
			Toasty.normal(context, message, Toast.LENGTH_SHORT).show();

		}
	}

	public static DateTimeFormatter getDateTimeZoneFormatter() {
		// Each call builds a new formatter; Joda formatters are immutable, so callers may share
		// the returned one across threads.
		return DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss ZZ");
	}

	public static DateTimeFormatter getDateTimeFormatter() {
		return DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
	}

	public static DateTimeFormatter getTimeFormatter() {
		GregorianCalendar calendar = new GregorianCalendar();
		TimeZone timeZone = calendar.getTimeZone();
		// A 12-hour clock with an AM/PM marker, such as "07:05 PM".
		return  DateTimeFormat.forPattern("hh:mm aa");
	}

	public static DateTimeFormatter getDateFormatter() {
		return DateTimeFormat.forPattern("dd MMM yyyy");
	}


	/**
	 * Builds a new list on each call, with ids 1 to 3 in order and the same URL for every course.
	 */
	public static List<ProgramSlot> getCourses() {

		ProgramSlot course1 = new ProgramSlot(1, R.drawable.life_logo, "LiFE", "https://prms.tunewave.example/courses_new/index.php");

		ProgramSlot course2 = new ProgramSlot(2, R.drawable.annoor, "Annoor", "https://prms.tunewave.example/courses_new/index.php");

		ProgramSlot course3 = new ProgramSlot(3, R.drawable.emad, "E-Madrasa", "https://prms.tunewave.example/courses_new/index.php");

		List<ProgramSlot> liveInfoTable = new ArrayList<>();
		liveInfoTable.add(course1);
		liveInfoTable.add(course2);
		liveInfoTable.add(course3);
		return liveInfoTable;
	}

	/**
	 * A null context suppresses the no-network toast; a network that is still connecting also
	 * counts as available.
	 */
	public static boolean isNetworkAvailable(final Context context) {
		// Relies on connectivityManager having been set in onCreate.
		ConnectivityManager cm =
				(ConnectivityManager) connectivityManager;

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		if (activeNetwork == null) {
			if (context != null) {
				showToast(context, context.getString(R.string.no_network));
			}
			return false;
		}
		return activeNetwork.isConnectedOrConnecting();
	}

	public static boolean isMobileDataConnected(Context context) {
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

		// The short-circuit means getType is called only after isNetworkAvailable has found an
		// active network.
		return isNetworkAvailable(null) && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static boolean isWifiConnection(Context context) {
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

		return isNetworkAvailable(null) && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static ProgramItem getCurrentRewindItem() {
		return currentRewindItem;
	}

	/**
	 * Restyles the text only when the toast view is a LinearLayout whose first child is the
	 * message TextView; if getView returns null, as it can for text toasts on newer Android
	 * versions, the instanceof check fails and the toast shows in the default font.
	 */
	public static void showToast(final Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);

		if (toast.getView() instanceof LinearLayout) {
			ViewGroup group = (LinearLayout) toast.getView();
			TextView messageTextView = (TextView) group.getChildAt(0);
			messageTextView.setTypeface(TypefaceCache.loadTypeface(context.getAssets(),
			 context.getResources().getString(R.string.main_font)), Typeface.BOLD);
		}

		toast.show();
	}

	public static boolean isRewindReady() {
		return rewindReady;
	}

	public static boolean isAppVersionChanged(Context context) {
		// Integer.MIN_VALUE marks "never stored", so the first call after install returns true.
		int prevVer = prefs.getInt("APP_VERSION", Integer.MIN_VALUE);
		int currentVer = App.getVersionCode(context);
		// Stores the current version on every call, so only the first call after an update returns
		// true; with 12 stored and 13 installed, this call returns true and the next returns
		// false.
		prefs.edit().putInt("APP_VERSION", currentVer).apply();
		if (prevVer != currentVer) {
			ReminderUtils.log(logTag, "App version changed.");
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Does nothing when offline or, unless forced, while the rewind data is fresh; otherwise
	 * fetches the selected station's shows and processes the answer on a background thread.
	 */
	public static void pullRewindData(final Context context, boolean force) {

		if (!App.isNetworkAvailable(null)) {
			return;
		}

		ReminderUtils.log(logTag, "pullRewindData");

		if (!force && !App.shouldRefreshRewind()) return;

		App.getApiService().fetchShows(App.getSelectedStation().getApiUrl(context)).enqueue(new retrofit2.Callback<List<ProgramItem>>() {
			@Override
			public void onResponse(retrofit2.Call<List<ProgramItem>> call, final retrofit2.Response<List<ProgramItem>> response) {
				// Non-2xx responses, like failures, leave the rewind state and lastRefreshDate
				// untouched, so the next call fetches again.
				if (!response.isSuccessful()) return;
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (response.body() == null) return;
						if (response.body().isEmpty()) return;

						// Reverses the response list in place, so programItem holds the shows in
						// the opposite of the server's order.
						Collections.reverse(response.body());

						HashMap<Long, ProgramItem> byDate = new HashMap<Long, ProgramItem>();

						List<ProgramItem> programItem = new ArrayList<ProgramItem>();
						for (ProgramItem item : response.body()) {
							// When two items share a date, the later put wins; after the reversal
							// that is the one that came first in the server's order.
							byDate.put(item.date, item);
							programItem.add(item);
						}

						// The non-empty list stamps lastRefreshDate, and both the list and the map
						// are set before the event is posted, so subscribers see a matching pair.
						App.setRewindItems(programItem);
						App.setRewindItemsByDate(byDate);
						org.greenrobot.eventbus.EventBus.getDefault().post(new BusEvent(EventType.onRewindUpdate));
					}
				}).start();
			}

			@Override
			public void onFailure(retrofit2.Call<List<ProgramItem>> call, Throwable t) {

			}
		});

	}

	/**
	 * True when the list is empty or null, when no refresh has been stamped, or when more than 5
	 * whole minutes have passed; minutesBetween truncates, so 5 minutes 59 seconds counts as 5 and
	 * returns false.
	 */
	public static boolean shouldRefreshRewind() {
		if (getRewindItems() == null) return true;
		if (getRewindItems().isEmpty()) return true;
		if (getLastRefreshDate() == null) return true;
		if (Minutes.minutesBetween(getLastRefreshDate(), new DateTime()).getMinutes() > 5) {
			return true;
		}
		return false;
	}

	/**
	 * Loads the same main_font typeface for both of the dialog's typeface slots.
	 */
	public static com.afollestad.materialdialogs.MaterialDialog.Builder createDialogBuilder(Context context) {
		return new com.afollestad.materialdialogs.MaterialDialog.Builder(context)
				.typeface(TypefaceCache.loadTypeface(context.getAssets(), context.getString(R.string.main_font))
						, TypefaceCache.loadTypeface(context.getAssets(), context.getString(R.string.main_font)));
	}

	/**
	 * shouldShowRater needs at least this many counted launches before it can return true.
	 */
	private static final long LAUNCHES_UNTIL_PROMPT = 3;
	private static final String KEY_APP_RATE_VISIBILITY = "appRaterVisiblity";
	private static final String KEY_LAUNCH_COUNT = "launch_count";
	/**
	 * Zero days means the first-launch time never delays the rating prompt.
	 */
	private static final long DAYS_UNTIL_PROMPT = 0;
	private static final String KEY_FIRST_LAUNCH = "date_firstlaunch";
	/**
	 * Holds the UUID string from getOrCreateInstanceId, separate from the numeric instance_id key.
	 */
	private static final String KEY_INSTANCE_ID = "InstanceID";
	private static final String KEY_LAST_STATION_DIALOG = "LastStationDialogInflated";
	private static final String KEY_TAP_TARGET_FEEDBACK_ACTIVITY = "TapTargetShownforFeedbackActivity";
	private static final String KEY_TAP_TARGET_REMINDER = "TapTargetReminder";
	private static final String KEY_TIMER_ENABLED = "timerEnabled";
	private static final String KEY_TIMER_HOUR = "timerHour";
	private static final String KEY_TIMER_MINUTE = "timerMinute";
	private static final String KEY_TIMER_END_DATE = "timerEndDate";

}
