/*
 * Hosts the two-page main screen and the app's start-up work. onCreate picks the starting tab from
 * the stored version code or the launch extras, sends a show ping, and on the first creation of
 * each instance checks for updates and requests storage access. setupPager then schedules a
 * delayed ad load through MessageHandler and sends the user token. The selected tab lives in
 * TabInfoViewModel: page swipes write into it and an observer moves the pager to match, so
 * switchTab, onNewIntent and onActivityResult change pages only through the view model. Ads are
 * cached in folders named by expiry time, and update APKs are fetched with DownloadManager, whose
 * completion receiver opens the installer.
 */
package im.weshine.gif.ui.activity;

import android.app.DownloadManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import im.weshine.gif.R;
import im.weshine.gif.bean.AdInfoL;
import im.weshine.gif.bean.AdsInfo;
import im.weshine.gif.bean.BaseBean;
import im.weshine.gif.bean.Post;
import im.weshine.gif.bean.TabsInfo;
import im.weshine.gif.bean.UpdateInfo;
import im.weshine.gif.common.UiTask;
import im.weshine.gif.network.ApiRequest;
import im.weshine.gif.network.ApiUrls;
import im.weshine.gif.network.RequestBuilder;
import im.weshine.gif.preference.UserPreference;
import im.weshine.gif.ui.adapter.pager.MainPagerAdapter;
import im.weshine.gif.ui.custom.viewpager.NoScrollViewPager;
import im.weshine.gif.ui.dialog.PostDetailDialog;
import im.weshine.gif.ui.dialog.TipsDialog;
import im.weshine.gif.ui.viewmodel.TabInfoViewModel;
import im.weshine.gif.utils.AppConstants;
import im.weshine.gif.utils.DensityUtils;
import im.weshine.gif.utils.FileUtils;
import im.weshine.gif.utils.NetworkUtils;
import im.weshine.gif.utils.ThreadUtils;
import im.weshine.gif.utils.TimeUtils;
import im.weshine.gif.utils.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.List;

import permissions.request.Task;

public class MainActivity extends BaseActivity {
    private MainPagerAdapter pagerAdapter;
    private NoScrollViewPager viewPager;
    /**
     * Last position reported by onPageSelected, read by onBackPressed; it starts at 0 until the
     * first selection event.
     */
    private int currentPage;
    /**
     * Time in milliseconds of the back press that showed the exit toast; 0 means the next press
     * always shows the toast.
     */
    private long lastBackPressTime = 0;
    /**
     * Posts message 1111 to trigger loadAds; its weak reference stops the pending delayed message
     * from keeping this activity alive.
     */
    private MessageHandler messageHandler = new MessageHandler(this);
    /**
     * Completion receiver for the current APK download; at most one is registered at a time, and
     * onDestroy unregisters it.
     */
    private BroadcastReceiver downloadReceiver;
    private TabInfoViewModel tabInfoViewModel;
    /**
     * A per-instance field, so every newly created instance runs the update check and storage
     * request once in onCreate.
     */
    private boolean firstLaunch = true;
    private TabsInfo tabsInfo;

    @Override
    protected void updateColor(int color) {
        super.updateColor(color);
    }

    /**
     * Nothing is sent without a stored token; the uid is added only when present, and the response
     * is not handled.
     */
    private void sendUserToken() {
        String token = UserPreference.getToken();
        if (!TextUtils.isEmpty(token)) {
            ApiRequest request = new ApiRequest(ApiUrls.TOKEN_URL);
            RequestBuilder builder = new RequestBuilder<>();
            builder.method("POST").url(request.build()).param("token", token);
            String uid = UserPreference.getUid();
            if (!TextUtils.isEmpty(uid)) {
                builder.param("uid", uid);
            }
            builder.execute();
        }
    }

    /**
     * Both start variants use CLEAR_TOP, which brings an existing instance forward and removes
     * activities above it; onNewIntent reads the same extras.
     */
    public static void start(Context context, TabsInfo info, Post post) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("tab_info", info);
        intent.putExtra("params_key_post", post);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void start(Context context, TabsInfo info) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("tab_info", info);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Repeats onCreate's extra handling without the version check: a missing TabsInfo or
     * selectedIndex falls back to setIndexes(0, 1), and a post with a non-empty id opens its
     * detail dialog.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            tabsInfo = (TabsInfo) intent.getSerializableExtra("tab_info");
            if (tabsInfo == null || tabsInfo.selectedIndex == null) {
                tabInfoViewModel.setIndexes(0, 1);
            } else {
                tabInfoViewModel.applySelectedIndex(tabsInfo);
            }

            Post post = intent.getParcelableExtra("params_key_post");
            if (post != null && !post.getId().isEmpty()) {
                new PostDetailDialog(this, post).show();
            }
        } else {
            tabInfoViewModel.setIndexes(0, 1);
        }
    }

    /**
     * Posts to the UI thread so callers on any thread can change the tab; the tab index observer
     * then moves the pager.
     */
    public void switchTab(final int index) {
        ThreadUtils.runOnUiThread(new UiTask() {
            @Override
            protected void run() {
                tabInfoViewModel.setTabIndex(index);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained before anything else because every branch below and the observers in
        // setupListeners write to or read this view model.
        tabInfoViewModel = ViewModelProviders.of(this).get(TabInfoViewModel.class);

        Intent intent = getIntent();
        int lastVersion = UserPreference.getLastVersionCode();
        int currentVersion = AppConstants.versionCode;
        // On a fresh install or after an upgrade, the launch extras are ignored: the default tabs
        // are set, the new version is stored so this branch runs only once per version, and a
        // first-show ping is sent.
        if (lastVersion == 0 || lastVersion != currentVersion) {
            tabInfoViewModel.setIndexes(0, 1);
            UserPreference.saveLastVersionCode(currentVersion);

            ApiRequest request = new ApiRequest("https://ping.app.example/app_firstshow.gif");
            RequestBuilder<String> builder = new RequestBuilder<>();
            builder.url(request.build()).execute();
        } else {
            if (intent != null) {
                tabsInfo = (TabsInfo) intent.getSerializableExtra("tab_info");
                if (tabsInfo == null || tabsInfo.selectedIndex == null) {
                    tabInfoViewModel.setIndexes(0, 1);
                } else {
                    tabInfoViewModel.applySelectedIndex(tabsInfo);
                }

                Post post = intent.getParcelableExtra("params_key_post");
                if (post != null && post.getId() != null) {
                    new PostDetailDialog(this, post).show();
                }
            } else {
                tabInfoViewModel.setIndexes(0, 1);
            }
        }

        setContentView(R.layout.activity_main);

        ApiRequest request = new ApiRequest("https://ping.app.example/showapp.gif");
        RequestBuilder<String> builder = new RequestBuilder<>();
        builder.url(request.build()).execute();

        // Runs before the pager is built, so the update dialog and permission request start while
        // the views are still being set up.
        if (firstLaunch) {
            firstLaunch = false;

            checkUpdate();

            PermissionHelper.requestStorage(this);
        }

        // Order matters: the pager must be found before setupPager sets its adapter, and
        // setupListeners registers callbacks that dereference it.
        initViewPager();
        setupPager();
        setupListeners();
    }

    private void initViewPager() {
        viewPager = findViewById(R.id.main_viewpager);
    }

    private void setupPager() {
        // ads are loaded after a delay unless the activity is paused first
        messageHandler.sendEmptyMessageDelayed(1111, 5000L);

        // The token is sent each time the pager is set up, once per created instance.
        sendUserToken();

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Swiping starts enabled; the tab index observer then disables it whenever index 0 is
        // shown.
        viewPager.setScroll(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Failures are ignored, so a network error leaves the stored ad info and cached files as they
     * were.
     */
    private void loadAds() {
        ApiRequest request = new ApiRequest(ApiUrls.ADS_URL);
        new RequestBuilder<List<AdsInfo>>().url(request.build()).type(new TypeToken<BaseBean<List<AdsInfo>>>() {
        }.getType()).callback(new RequestBuilder.RequestCallback<List<AdsInfo>>() {
            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onSuccess(List<AdsInfo> result, BaseBean.Pagination pagination) {
                handleAds(result);
            }
        }).execute();
    }

    /**
     * An empty or null list clears the stored ad. Otherwise it keeps the ad with an image and an
     * end time still in the future, and fetches its image only when the id or lastmodify differs
     * from the stored one.
     */
    private void handleAds(List<AdsInfo> result) {
        if (result == null || result.isEmpty()) {
            UserPreference.clearAdInfo();
            return;
        }

        AdsInfo adsInfo = null;
        long latestDateTime = 0;
        try {
            // Starts background pruning of expired ad folders before the new ad's folder path is
            // computed.
            clearExpiredCache();

            // pick the unexpired ad with the earliest start time
            for (AdsInfo tmp : result) {
                if (tmp != null && tmp.imgurl != null && !TextUtils.isEmpty(tmp.imgurl.x)) {
                    // A date that cannot be parsed throws ParseException out of the loop, so one
                    // bad entry ends the whole pass without saving or downloading anything.
                    long endDateTime = TimeUtils.parse(tmp.endDateTime, "yyyy-MM-dd HH:mm:ss").getTime();
                    if (endDateTime > System.currentTimeMillis()) {
                        // The folder name is the end time in milliseconds, which clearExpiredCache
                        // parses to decide when to delete it; the file name is the ad id.
                        tmp.image = AppConstants.adCacheDir + "/" + endDateTime + "/" + tmp.id;

                        long startDateTime = TimeUtils.parse(tmp.startDateTime, "yyyy-MM-dd HH:mm:ss").getTime();

                        if (adsInfo == null || startDateTime < latestDateTime) {
                            adsInfo = tmp;
                            latestDateTime = startDateTime;
                        }
                    }
                }
            }

            if (adsInfo != null && !TextUtils.isEmpty(adsInfo.id)) {
                // An ad with the same id and the same lastmodify keeps its already cached image,
                // so no new download is started.
                if (!adsInfo.id.equals(UserPreference.getAdId())
                        || adsInfo.lastmodify != UserPreference.getAdLastModify()) {
                    AdInfoL info = new AdInfoL(adsInfo);

                    // The ad state is reset before the new info is saved, so state from the
                    // previous ad does not carry over.
                    UserPreference.resetAdState();
                    UserPreference.saveAdInfo(new AdInfoL(adsInfo));

                    String adPath = adsInfo.image;
                    File file = new File(adPath);
                    String url = "";
                    // Picks the image by screen density: 4 or more takes xxx, 3 up to 4 takes xx,
                    // lower takes x. For example, density 3.5 selects xx, and an empty xx falls
                    // back to x.
                    if (DensityUtils.density >= 4) {
                        url = adsInfo.imgurl.xxx;
                    } else if (DensityUtils.density < 4 && DensityUtils.density >= 3) {
                        url = adsInfo.imgurl.xx;
                    } else {
                        url = adsInfo.imgurl.x;
                    }

                    if (TextUtils.isEmpty(url)) {
                        url = adsInfo.imgurl.x;
                    }

                    // The old file is deleted first, so the download writes to a clear path.
                    FileUtils.delete(file);
                    RequestBuilder.download(url, file);
                }
            } else {
                UserPreference.clearAdInfo();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a worker thread. Plain files at the top of the cache folder are always deleted. A
     * subfolder is deleted only when its name parses as a past time in milliseconds; a name that
     * does not parse is logged and kept.
     */
    private void clearExpiredCache() {
        ThreadUtils.execute(new Thread() {
            @Override
            public void run() {
                File adDir = new File(AppConstants.adCacheDir);
                if (adDir.exists() && adDir.isDirectory()) {
                    File[] files = adDir.listFiles();
                    for (File file : files) {
                        if (file.isFile()) {
                            file.delete();
                            continue;
                        }

                        String name = file.getName();
                        try {
                            long expireTime = Long.parseLong(name);
                            if (expireTime < System.currentTimeMillis()) {
                                FileUtils.deleteDir(file.getPath());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private void checkUpdate() {
        ApiRequest request = new ApiRequest(ApiUrls.UPDATE_URL);
        new RequestBuilder<UpdateInfo>().url(request.build()).type(UpdateInfo.class).callback(new RequestBuilder.RequestCallback<UpdateInfo>() {
            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onSuccess(final UpdateInfo info, BaseBean.Pagination pagination) {
                // The dialog appears only when the server's versionCode is greater than the
                // running one; equal or lower versions, a null result and failures show nothing.
                if (info != null && info.versionCode > AppConstants.versionCode) {
                    TipsDialog errorDialog = new TipsDialog();
                    errorDialog.setContent(info.msg);
                    errorDialog.setListener(new TipsDialog.TipsDialogListener() {
                        @Override
                        public void onConfirm() {
                            if (!TextUtils.isEmpty(info.apk)) {
                                downloadApk(info.apk);
                            }
                        }
                    });
                    errorDialog.show(getSupportFragmentManager(), "update_dialog");
                }
            }
        }).execute();
    }

    private void downloadApk(String url) {
        if (TextUtils.isEmpty(url)) {
            ToastUtils.show("下载出错了");
        } else {
            final DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // The download runs only on Wi-Fi. Below API 24 it is saved as update.apk in the
            // public Downloads folder so the file path can be resolved later.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            request.setMimeType("application/vnd.android.package-archive");
            if (Build.VERSION.SDK_INT < 24) {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "update.apk");
            }

            final long downloadId = downloadManager.enqueue(request);

            // A repeated confirmation replaces the earlier receiver.
            if (downloadReceiver != null) {
                unregisterReceiver(downloadReceiver);
            }
            downloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    long id = intent.getLongExtra("extra_download_id", -1L);
                    // DOWNLOAD_COMPLETE is broadcast for every finished download, so only the id
                    // returned by enqueue is acted on.
                    if (downloadId == id) {
                        Uri path = downloadManager.getUriForDownloadedFile(downloadId);
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        // From API 24 the installer gets the content Uri from DownloadManager with
                        // read permission granted. Older versions resolve it to a file path and
                        // pass a file Uri.
                        if (Build.VERSION.SDK_INT >= 24) {
                            installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            installIntent.setDataAndType(path, "application/vnd.android.package-archive");
                        } else {
                            String apkPath = FileUtils.getPath(path);
                            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            installIntent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
                        }
                        startActivity(installIntent);
                    }
                }
            };

            registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    @Override
    public void onBackPressed() {
        // On the second page, back returns to the first page instead of exiting.
        if (currentPage == 1 && viewPager != null) {
            viewPager.setCurrentItem(0, true);
            return;
        }

        // Exiting needs two presses within 2000 ms. For example, a press at 10000 ms shows the
        // toast; a press at 11500 ms (1500 ms later) exits, but one at 12500 ms would show the
        // toast again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(this, "再次点击返回退出应用", Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    private void setupListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The swiped position is pushed into the view model so code watching the tab index
                // and onBackPressed both see it.
                currentPage = position;
                tabInfoViewModel.setTabIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabInfoViewModel.getTabIndex().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer index) {
                // The index can be null before any value is set; the pager check guards delivery
                // before initViewPager.
                if (index == null || viewPager == null) {
                    return;
                }

                // The first page blocks swiping, so leaving it takes a tab change rather than a
                // swipe; other pages allow it.
                if (index == 0) {
                    viewPager.setScroll(false);
                } else {
                    viewPager.setScroll(true);
                }
                viewPager.setCurrentItem(index, false);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending 1111 message here means ads load only if the activity stays in the
        // foreground for the whole 5000 ms delay.
        if (messageHandler.hasMessages(1111)) {
            messageHandler.removeMessages(1111);
        }
    }

    @Override
    protected void onDestroy() {
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are skipped. The recorder request and 12345 share one branch that
        // shows the returned post in a dialog. The player request sets the other indexes and opens
        // RankActivity with the post.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case PageBridge.REQUEST_RECORDER:
                case 12345:
                {
                    if (data != null) {
                        Post post = data.getParcelableExtra("videInfo");
                        tabInfoViewModel.setIndexes(0, 0);

                        new PostDetailDialog(this, post).show();
                    }
                }
                break;
                case PageBridge.REQUEST_PLAYER: {
                    if (data != null) {
                        tabInfoViewModel.setIndexes(1, 0);
                        Post post = data.getParcelableExtra("videInfo");
                        RankActivity.Companion.startByPost(this, post);
                    }
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private static class MessageHandler extends Handler {
        private WeakReference<MainActivity> activityRef;

        MessageHandler(MainActivity activity) {
            // Bound to the main looper, so loadAds always runs on the UI thread whichever thread
            // creates the handler.
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef != null) {
                MainActivity activity = activityRef.get();
                if (activity != null) {
                    switch (msg.what) {
                        case 1111: {
                            activity.loadAds();
                        }
                        break;
                        default:
                            break;
                    }
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * These package-private methods can be reached by PermissionHelper, which shares this package,
     * after the permission result is passed on from onRequestPermissionsResult.
     */
    void showStoragePermissionDenied() {
        ToastUtils.show("缺少外部存储空间读写权限，部分功能无法完成");
    }

    void showStoragePermissionWarning() {
        ToastUtils.show("缺少外部存储空间读写权限，部分功能无法正常工作");
    }

    void prepareStorage() {
        AppConstants.init();
        NetworkUtils.init();
    }


    /**
     * Runs the task at once on the calling thread.
     */
    void runTask(Task task) {
        task.run();
    }
}
