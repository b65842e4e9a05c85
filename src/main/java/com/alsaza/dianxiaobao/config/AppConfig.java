/*
 * Holds the shared endpoints and the folder paths on external storage; baseUrl can change at
 * runtime because loadServerIp rewrites it.
 */
package com.alsaza.dianxiaobao.config;

import android.os.Environment;

import java.io.File;

public class AppConfig {

    public static String baseUrl = "http://server.example/api/";
    // 局域网历史数据地址
    public static String historyUrl = "http://192.168.3.80/platform/api/v3/queryFromHbase";

    //文件夹
    public static final String rootDir = Environment.getExternalStorageDirectory() + File.separator + "DianXiaoBao";
    /**
     * The image and file folders sit under rootDir, and initApp creates all three.
     */
    public static final String imageDir = rootDir + File.separator + "Image";
    public static final String fileDir = rootDir + File.separator + "File";
}
