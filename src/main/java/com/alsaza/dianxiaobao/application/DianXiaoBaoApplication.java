/*
 * Sets up the app's process-wide services and holds the state that other code shares. onCreate
 * only records the running instance; the real setup happens when initApp is called. initApp reads
 * the stored server host into the API base URL, builds the Volley and OkHttp clients, creates the
 * storage folders, and then starts the image loader, album helper, push, location and crash
 * reporting. Other classes read the public locationClient, locationListener and locationOption
 * fields and the preferences returned by getPreferences.
 */
package com.alsaza.dianxiaobao.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.tencent.bugly.crashreport.CrashReport;
import com.alsaza.dianxiaobao.config.AppConfig;
import com.alsaza.dianxiaobao.http.VolleyManager;
import com.alsaza.dianxiaobao.tab4.LocationReceiver;
import com.alsaza.dianxiaobao.view.album.AlbumHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.cookie.CookieJarImpl;
import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class DianXiaoBaoApplication extends Application {
	/**
	 * Set by onCreate to the running application object; initImageLoader passes it to the image
	 * downloader as its context.
	 */
	private static DianXiaoBaoApplication instance = null;
	
	private SharedPreferences preferences;

    public LocationClient locationClient = null;
    public BDLocationListener locationListener = new LocationReceiver();

    public LocationClientOption locationOption = new LocationClientOption();

    public static DianXiaoBaoApplication getInstance() {
		if (instance == null){
			instance = new DianXiaoBaoApplication();
		}
		return instance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The first call wins, so later calls never replace the stored instance.
		if (instance == null){
			instance = this;
		}
	}
	
	public void initApp() {
		// This must run before loadServerIp, which reads these preferences; until initApp runs,
		// getPreferences returns null.
		preferences = getSharedPreferences("UserInformationDianXiaoBao", MODE_PRIVATE);
		loadServerIp();
		VolleyManager.init(this);
        // Volley is set up above and OkHttp here, so the two request stacks live side by side.
        initHttpClient();
		
		File folder = new File(AppConfig.rootDir);
    	File fileFolder = new File(AppConfig.fileDir);
    	File imageFolder = new File(AppConfig.imageDir);
    	// mkdirs also creates any missing parent folders, and the existence checks make repeat
    	// calls do nothing.
    	if (!folder.exists()) {
			folder.mkdirs();
		}
    	if (!fileFolder.exists()) {
    		fileFolder.mkdirs();
    	}
    	if (!imageFolder.exists()) {
    		imageFolder.mkdirs();
		}
     // 初始化ImageLoader  
    	initImageLoader(getApplicationContext());
    	
    	AlbumHelper.init(this);
    	
    	//启用JPush推送服务
    	JPushInterface.init(this);
    	Log.v("123", "---------->JPushInterface.init");

        //启用百度定位
        initLocation();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
	}

    /**
     *初始化okHttp
     */
    private void initHttpClient() {
        // Cookies go into a persistent store and are sent again on later OkHttp requests from this
        // client.
        CookieJarImpl cookieJar = new CookieJarImpl(new PersistentCookieStore(getApplicationContext()));
        // The connect, read and write timeouts are each 10 seconds.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .writeTimeout(10000L, TimeUnit.MILLISECONDS)
                //其他配置
                .addInterceptor(new LoggerInterceptor("TAG"))
                .cookieJar(cookieJar)
                .build();
        OkHttpUtils.initClient(okHttpClient);
    }
	
	/**
	 * If no host has been saved yet, a default is saved first, so the base URL never ends up with
	 * an empty host.
	 */
	private void loadServerIp(){
		String ip = preferences.getString("IP", "");
		if ("".equals(ip)){
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("IP", "server.example");
			editor.commit();
		}
		// Adds the http scheme before the saved host and the /api/ path after it, then overwrites
		// AppConfig.baseUrl for all later requests.
		AppConfig.baseUrl = "http://"
				+ preferences.getString("IP", "")
				+ "/api/";
	}
	
	public SharedPreferences getPreferences(){
		return preferences;
	}
	
	/**
	 * 初始化imgLoader
	 * @param context
	 */
	public static void initImageLoader(Context context) {  
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);  
        config.threadPriority(Thread.NORM_PRIORITY);  
        config.denyCacheImageMultipleSizesInMemory();  
        // The cast runs before the division, so the cache gets a quarter of the heap limit; for
        // example, a 256 MiB limit gives a 64 MiB cache.
        config.memoryCacheSize((int)Runtime.getRuntime().maxMemory() / 4);
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());  
        config.diskCacheSize(100 * 1024 * 1024); // 100 MiB  
        // LIFO means the most recently requested images load first, which suits fast scrolling
        // lists.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);  
        // The connect and read timeouts are 5 seconds each; instance must already be set by
        // onCreate.
        config.imageDownloader(new BaseImageDownloader(instance, 5 * 1000, 5 * 1000));
        ImageLoader.getInstance().init(config.build());
    }
	
	private void initLocation(){
		// The map SDK is initialized before the LocationClient is created, and the listener is
		// registered before the options are applied.
		SDKInitializer.initialize(this);
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(locationListener);
		configureLocation();
	}

    public String getCacheDirPath() {
        File cacheDir = null;
        // Uses the external cache only when storage is mounted and the directory is available, and
        // the internal cache otherwise, so the result is never null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && getExternalCacheDir() != null) {
            cacheDir = getExternalCacheDir();
        } else {
            cacheDir = getCacheDir();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir.getAbsolutePath();
    }
	private void configureLocation(){
		// bd09ll asks for Baidu latitude and longitude coordinates, and a scan span of 5000 ms
		// asks for a fix every 5 seconds.
		locationOption.setCoorType("bd09ll");
		locationOption.setScanSpan(5000);
		locationOption.setOpenGps(true);
		locationOption.setLocationNotify(true);
		locationOption.setIgnoreKillProcess(false);
		locationOption.SetIgnoreCacheException(false);
		locationOption.setEnableSimulateGps(true);
		locationClient.setLocOption(locationOption);
	}
}
