/*
 * Application subclass that sets up the app's shared services in one fixed order when the process
 * starts: its own context, logging and network helpers, then the native media libraries, crash
 * reporting, image loading, analytics and push, the social SDK, data preload, storage, downloads
 * and the MTA statistics service. onCreate stores the instance in a static field so getInstance
 * can serve it to the rest of the app, and getMainHandler lazily hands out a single Handler on the
 * main looper. initUmengPush, called from onCreate, registers for push and keeps the returned
 * device token in UserPreference. A logged-in user's id and new-user flag are reported to
 * StatService last, after that service has been started.
 */
package im.weshine.gif;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.common.httpfinal.QupaiHttpFinal;
import com.aliyun.common.logger.LogLevel;
import com.aliyun.common.logger.Logger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.liulishuo.filedownloader.FileDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import im.weshine.gif.common.NotificationClickHandler;
import im.weshine.gif.network.ImageNetworkFetcher;
import im.weshine.gif.network.NetworkManager;
import im.weshine.gif.preference.UserPreference;
import im.weshine.gif.utils.AppConstants;
import im.weshine.gif.utils.AppLogger;
import im.weshine.gif.utils.NetworkUtils;
import im.weshine.gif.utils.ThreadUtils;
import im.weshine.gif.utils.ext.ContextExt;

import org.json.JSONObject;

import io.paperdb.Paper;

public class GifApplication extends Application {

    /**
     * Set at the start of onCreate, so getInstance returns null only before the application object
     * has been created.
     */
    private static GifApplication instance = null;
    private static Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so any initializer below that calls getInstance gets this object rather
        // than null.
        instance = this;
        ContextExt.Companion.init(this);
        AppLogger.init();
        com.a.a.a.a_2.a(this, new AppMonitorConfig()).b();

        NetworkManager.Companion.init(this);
        // System.loadLibrary throws UnsatisfiedLinkError if a library is missing for the device
        // ABI, and nothing here catches it, so startup would fail.
        System.loadLibrary("live-openh264");
        System.loadLibrary("AliFaceAREngine");
        System.loadLibrary("FaceAREngine");
        System.loadLibrary("QuCore-ThirdParty");
        System.loadLibrary("QuCore");

        QupaiHttpFinal.getInstance().initOkHttpFinal();

        // Both the debug flag and the default logger's level are turned off, silencing this
        // library's logging.
        Logger.setDebug(false);
        Logger.getDefaultLogger().getSettings().logLevel(LogLevel.NONE);

        // 初始化 bugly
        String channel = AppConstants.CHANNEL;
        // The strategy receives the app version as a string and the build channel, and both
        // setters run before initCrashReport reads it.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppVersion(NetworkUtils.getAppVersion() + "");

        CrashReport.setIsDevelopmentDevice(this.getApplicationContext(), false);
        strategy.setAppChannel(channel);
        CrashReport.initCrashReport(this.getApplicationContext(), strategy);

        // Downsampling is on and image downloads go through ImageNetworkFetcher; Fresco.initialize
        // has to run before any drawee view is inflated.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this).setDownsampleEnabled(true).setNetworkFetcher(new ImageNetworkFetcher()).build();
        Fresco.initialize(this, config);

        // 初始化 umeng SDK
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, ManifestMeta.getString("UMENG_APPKEY"), channel, MobclickAgent.EScenarioType.E_UM_NORMAL));
        MobclickAgent.setDebugMode(false);
        MobclickAgent.openActivityDurationTrack(false);

        // onCreate runs on the main thread, so this hands ThreadUtils the main thread.
        ThreadUtils.init(Thread.currentThread());
        initUmengPush();

        WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.gifapp.example",
                "follow_app_official_microblog,invitation_write"));

        im.weshine.gif.source.DataSource.Companion.preload();

        // The older GIF screens keep their settings in Paper and load images with this loader.
        Paper.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // Download logging is switched off before the downloader is set up to use plain URL
        // connections.
        FileDownloadLog.NEED_LOG = false;

        FileDownloader.setupOnApplicationOnCreate(this).connectionCreator(new FileDownloadUrlConnection.Creator()).commit();

        // Debug output and automatic exception capture are off, multi-process use is allowed, and
        // the same channel used for crash reporting is recorded.
        StatConfig.setDebugEnable(false);
        StatConfig.setEnableConcurrentProcess(true);
        StatConfig.setAutoExceptionCaught(false);
        StatConfig.setInstallChannel(AppConstants.CHANNEL);
        try {
            PackageManager packageManager = this.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            // If the manifest has no meta-data, metaData is null, and the exception is caught
            // below and logged instead of stopping startup.
            String APP_KEY = appInfo.metaData.getString("MTA_APPKEY");
            String version = "3.3.1";
            StatService.startStatService(this, APP_KEY, version);
            com.tencent.stat.c.b.a(this, APP_KEY, AppConstants.CHANNEL);
            AppLogger.log("MTA初始化成功");

            // Registered last in the try block, so lifecycle callbacks are added only when the key
            // lookup and service start succeed.
            StatService.registerActivityLifecycleCallbacks(this);
        } catch (Exception e) {
            AppLogger.log("MTA初始化失败" + e);
        }


        // Runs only for a logged-in user; JSONObject.put can throw JSONException, which is caught
        // and printed so startup continues.
        if (UserPreference.isLoggedIn()) {
            try {
                // 第一个参数是用户id,第二个参数是是否新用户
                JSONObject properties = new JSONObject();
                properties.put("id", UserPreference.getUid());
                properties.put("isNewUser", UserPreference.isNewUser());
                StatService.reportCustomProperty(this, properties);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Push runs with debug off and foreground notifications disabled; registration and the click
     * handler are set up in the same call.
     */
    private void initUmengPush() {
        // umeng push customization
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(false);
        mPushAgent.setNotificaitonOnForeground(false);

        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                // The device token is stored in UserPreference; nothing else is done with it here.
                UserPreference.setPushToken(deviceToken);
            }

            @Override
            public void onFailure(String code, String message) {

            }
        });

        // 处理推送消息的打开操作
        mPushAgent.setNotificationClickHandler(new NotificationClickHandler());
    }

    public static GifApplication getInstance() {
        return instance;
    }

    /**
     * Created on the first call, bound to the main looper whichever thread asks, and the same
     * handler is returned on later calls.
     */
    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
