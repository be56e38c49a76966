/*
 * Process-wide holder of the Retrofit instance, the service interfaces built from it, and the
 * common request fields. init must run first: it wires AppMetaInterceptor into the OkHttp client
 * and picks the base URL, and until then retrofit is null and every get...Service call fails.
 * Services are created lazily under the instance lock and then reused. addCommonParams and the two
 * key getters are static because the interceptor calls them on every request.
 */
package com.app.meta.sdk.interceptor;

import android.content.Context;
import android.text.TextUtils;

import com.app.meta.sdk.api.MetaSDK;
import com.app.meta.sdk.api.user.MetaUser;
import com.app.meta.sdk.api.user.MetaUserManager;
import com.app.meta.sdk.core.attribution.AttributionInfo;
import com.app.meta.sdk.asset.AssetService;
import com.app.meta.sdk.core.network.api.event.EventService;
import com.app.meta.sdk.user.UserApi;
import com.app.meta.sdk.config.RemoteConfig;
import com.app.meta.sdk.internal.store.TrackStateStore;
import com.app.meta.sdk.core.util.DeviceUtil;
import com.app.meta.sdk.core.util.HashUtil;
import com.app.meta.sdk.core.util.NetworkUtil;
import com.app.meta.sdk.internal.util.PackageUtil;
import com.app.meta.sdk.internal.util.ScreenUtil;
import com.app.meta.sdk.advertising.AdvertisingIdCache;
import com.app.meta.sdk.device.DeviceInfoCollector;
import com.satori.sdk.io.event.openudid.OpenUDIDClient;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private static final ApiClient INSTANCE = new ApiClient();

    private Retrofit retrofit;

    // ---- API Service ----
    private EventService eventService;
    private UserApi userService;
    private AssetService assetService;

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    /**
     * Read from RemoteConfig on each call rather than cached, so a config update changes the
     * parameters passed to CryptoUtil for the next request.
     */
    public static String getAppMetaId() {
        return RemoteConfig.getString("appmeta_id");
    }

    public static String getAppMetaValue() {
        return RemoteConfig.getString("appmeta_value");
    }

    public void init(Context context, MetaSDK.InitConfig config) {
        AppMetaInterceptor appMetaInterceptor = new AppMetaInterceptor(context, config.getAppId());
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(appMetaInterceptor)
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();
        String baseUrl;
        // Server mode 1 selects the test host and 2 the staging host; any other value, including
        // 0, selects the production host.
        switch (config.getServerMode()) {
            case 1:
                baseUrl = "http://api.test.sdk-service.example/";
                break;
            case 2:
                baseUrl = "https://api.stage.sdk-service.example/";
                break;
            default:
                baseUrl = "https://api.sdk-service.example/";
                break;
        }
        // Services built from an earlier Retrofit would keep its base URL, so a new init drops them.
        eventService = null;
        userService = null;
        assetService = null;
        this.retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callFactory(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * synchronized so that concurrent first calls create a single proxy; later calls return the
     * same one.
     */
    public synchronized EventService getEventService() {
        if (eventService == null) {
            eventService = retrofit.create(EventService.class);
        }
        return eventService;
    }

    public synchronized UserApi getUserService() {
        if (userService == null) {
            userService = retrofit.create(UserApi.class);
        }
        return userService;
    }

    public synchronized AssetService getAssetService() {
        if (assetService == null) {
            assetService = retrofit.create(AssetService.class);
        }
        return assetService;
    }

    /**
     * Fields are put one after another inside a single try, so one failure stops the rest: if
     * getVersionName threw, the object would hold only app_id. Keys already present in the body
     * with the same names are overwritten.
     */
    public static void addCommonParams(Context context, JSONObject jsonObject) {
        MetaSDK.InitConfig initConfig = MetaSDK.getInstance().getInitConfig();
        try {
            jsonObject.put("app_id", initConfig.getAppId());
            jsonObject.put("app_ver_name", PackageUtil.getVersionName(context));
            jsonObject.put("app_ver_code", PackageUtil.getVersionCode(context));
            jsonObject.put("package_name", PackageUtil.getPackageName(context));
            jsonObject.put("sdk", "tomato sdk");
            jsonObject.put("sdk_ver", "1.0.alpha9");
            jsonObject.put("os", "android");
            String partnerUserId = TrackStateStore.User.getPartnerUserId(context);
            if (!TextUtils.isEmpty(partnerUserId)) {
                jsonObject.put("partner_user_id", partnerUserId);
            }
            jsonObject.put("af_device_id", AttributionInfo.getDeviceId(context));
            MetaUser user = MetaUserManager.getInstance().getUser(context);
            // When there is no user yet, an empty string is sent rather than leaving the key out.
            jsonObject.put("user_id", user == null ? "" : user.getUserId());
            jsonObject.put("country_code", Locale.getDefault().getCountry());
            jsonObject.put("device_id", getDeviceId(context));
            jsonObject.put("open_udid", OpenUDIDClient.getOpenUDID(context));
            // Uses only what AdvertisingIdCache already holds, so no lookup happens here. The
            // value is null until a lookup has stored an id, and empty after a failed one.
            jsonObject.put("daid", AdvertisingIdCache.getCachedId());
            jsonObject.put("android_id", DeviceUtil.getAndroidId(context));
            jsonObject.put("connectiontype", NetworkUtil.getConnectionType(context));
            jsonObject.put("language", DeviceUtil.getLanguage(context));
            jsonObject.put("orientation", DeviceUtil.getOrientation(context));
            jsonObject.put("w", ScreenUtil.getWidth(context));
            jsonObject.put("h", ScreenUtil.getHeight(context));
            jsonObject.put("ppi", ScreenUtil.getPpi(context));
            jsonObject.put("media_source", AttributionInfo.getMediaSource(context));
            // Runs last, so any fields it writes under the same keys replace those set above.
            DeviceInfoCollector.instance.fillDeviceInfo(context, jsonObject);
        } catch (Exception | Error error) {
            error.printStackTrace();
        }
    }

    /**
     * Hashes the Android id joined to the package name with an underscore; for example, "abc" in
     * package p becomes hash("abc_p"). Without an Android id, a fresh random UUID is used, so the
     * result differs on every call.
     */
    private static String getDeviceId(Context context) {
        String androidId = DeviceUtil.getAndroidId(context);
        if (TextUtils.isEmpty(androidId)) {
            androidId = UUID.randomUUID().toString();
        }
        return HashUtil.hash(androidId + "_" + context.getPackageName());
    }
}
