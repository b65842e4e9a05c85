/*
 * Downloads the application package in a started service and drives one status-bar notification
 * with id 0 through the process. onCreate fetches the notification manager and onStartCommand
 * starts downloadApk. The FileCallBack then reports progress, failure or completion through
 * showNotification, after which stopSelf ends the service. On completion the "isFirstOpen"
 * preference is set to true and the package installer is launched on the saved file.
 */
package com.alsaza.dianxiaobao.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.application.DianXiaoBaoApplication;
import com.alsaza.dianxiaobao.config.AppConfig;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

public class DownloadAPPService extends Service {

    private NotificationManager notificationManager;
    private Notification notification;

    //内存卡目录
    private File storageDir = Environment.getExternalStorageDirectory();
    /**
     * Progress threshold in percent, raised by 10 each time inProgress posts a notification.
     */
    int lastProgress = 0;
    @Override
    public IBinder onBind(Intent intent) {//此种启动方式，不使用
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //获取系统的通知管理器
        notificationManager= (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)//服务的启动
    {
        // The default onStartCommand result lets the system restart the service with a null intent
        // after it is killed; that case is reported as a failed download instead of downloading
        // again.
        if(intent==null)
        {
            //intent为空时显示失败通知，然后停止服务
            showNotification("提示","安装包下载失败！",0);

            stopSelf();//终止服务
            return super.onStartCommand(intent, flags, startId);
        }

        downloadApk();//下载安装包

        return super.onStartCommand(intent, flags, startId);
    }


    //在状态栏显示下载进度，标题，状态内容
    private void showNotification(String title,String content,int progress)
    {
        NotificationCompat.Builder builder=new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.mipmap.ic_launcher);

        //显示一个大图标
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher));

        builder.setContentTitle(title);//标题


        //设置进度条
        if(progress>0&&progress<100)
        {
            builder.setProgress(100, progress, false);//定义状态栏的进度条,max最大值100，progress当前值，indeter不确定进度条还是确定
        }
        else
        {
            //进度不在0到100之间时，清空进度条
            builder.setProgress(0, 0, false);
        }

        builder.setAutoCancel(true);//点击后消失
        builder.setWhen(System.currentTimeMillis());//设置该通知发生的时间
        builder.setContentText(content);//通知内容

        System.out.println("------------>"+progress);
        //下载完毕时启动安装
        if(progress==100)
        {
            // commit writes the flag synchronously, so it is saved before the installer screen
            // starts.
            SharedPreferences.Editor editor = DianXiaoBaoApplication.getInstance().getPreferences().edit();
            editor.putBoolean("isFirstOpen",true);
            editor.commit();
            // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK, which
            // buildInstallIntent sets.
            startActivity(buildInstallIntent());
            //取消状态栏通知（对于下载完毕的情况）
            notificationManager.cancel(0);
        }

        // This runs after the cancel above, so on completion the old notification is removed and
        // the completion notice is posted again under the same id 0.
        notification=builder.build();
        notificationManager.notify(0, notification);
    }

    private Intent buildInstallIntent() {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Must match the folder and file name given to FileCallBack in downloadApk.
        File file = new File(Environment.getExternalStorageDirectory(), "DianXiaoBao.apk");

        //安卓7.0以下
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // A plain file URI works below Android 7.0; from 7.0 on, exposing a file URI to
            // another app throws FileUriExposedException, hence the content URI in the other
            // branch.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        //安卓7.0及之后采用FileProvider这种方式
        else{
            //参数二需与manifest中该provider的authorities一致
            Uri contentUri = FileProvider.getUriForFile(this, "com.alsaza.dianxiaobao.fileprovider", file);
            //Intent.FLAG_GRANT_READ_URI_PERMISSION授予临时读取uri的权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        }

        return intent;
    }

    //下载最新版APP
    private void downloadApk()
    {
        // Reset on every start so a repeated download throttles from zero again.
        lastProgress = 0;
        OkHttpUtils.get().url(AppConfig.baseUrl+"downapk").build().execute(
                new FileCallBack("" + Environment.getExternalStorageDirectory(), "DianXiaoBao.apk") {
                    @Override
                    public void onResponse(File response, int id) {
                        handleDownloaded(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showNotification("下载","安装包下载失败！",0);
                        stopSelf();
                    }

                    public void handleDownloaded(File file, int id) {
                        // Progress 100 makes showNotification save the flag and launch the
                        // installer.
                        showNotification("下载","安装包已下载完成！",100);
                        stopSelf();
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        // progress is a fraction, so it is scaled to percent. The threshold grows
                        // by only 10 per posting callback, not to the current value: callbacks at
                        // 23 percent post and move it from 0 to 10, then to 20, then to 30, after
                        // which callbacks below 30 post nothing.
                        if ((int)(progress*100) > lastProgress)
                        {
                            lastProgress+=10;
                            System.out.println("------------>更新" + lastProgress);
                            showNotification("下载","安装包正在下载中...", (int) (progress * 100));
                        }
                    }
                }
        );
    }

}
