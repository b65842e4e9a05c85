/*
 * Lets the user close an accepted alarm. The screen shows the alarm fields passed in the Intent
 * extras and polls the device's live value every 17 seconds. Photos can be picked from the gallery
 * and uploaded one by one, and the note plus the uploaded photo URLs are then sent to close the
 * alarm. The images list is shared by the grid adapter, the upload callbacks and the close button;
 * each ImageEntity either becomes uploaded or is removed on failure. Closing is refused while any
 * photo is still uploading, and the timer started in initViews runs until onDestroy cancels it.
 */
package com.alsaza.dianxiaobao.tab3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.application.DianXiaoBaoApplication;
import com.alsaza.dianxiaobao.config.AppConfig;
import com.alsaza.dianxiaobao.entity.ImageEntity;
import com.alsaza.dianxiaobao.http.JsonObjectCallback;
import com.alsaza.dianxiaobao.http.VolleyManager;
import com.alsaza.dianxiaobao.util.ImageCompressor;
import com.alsaza.dianxiaobao.view.album.AlbumHelper;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理报警（已受理）：现场图片、处理说明，关闭报警
 */
public class ActivityTab3_Detail2 extends Activity implements View.OnClickListener {

    /**
     * Matched in onActivityResult so that only gallery picks are handled.
     */
    private static final int REQUEST_ALBUM = 1;

    private LinearLayout ll_menu;
    private Button btn_close;
    private EditText et_note;
    private TextView tv_value;

    private GridView gridView;
    private ImageGridAdapter adapter;
    /**
     * Backing list of the grid adapter. It changes when a photo is added and when an upload fails,
     * and adapter.notifyDataSetChanged must follow each change so the grid matches it.
     */
    private List<ImageEntity> images = new ArrayList<>();

    /**
     * Created on the main thread in onCreate, so runnables posted to it run there; the timer
     * thread uses it to reach the views.
     */
    private Handler handler;
    private Timer timer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab3_detail2);
        initViews();
    }

    private void initViews() {
        ll_menu = (LinearLayout) findViewById(R.id.ll_menu);
        ll_menu.setOnClickListener(this);
        btn_close = (Button) findViewById(R.id.btn_close);
        btn_close.setOnClickListener(this);
        et_note = (EditText) findViewById(R.id.et_note);
        tv_value = (TextView) findViewById(R.id.tv_value);

        //报警内容
        ((TextView) findViewById(R.id.tv_name)).setText(getIntent().getStringExtra("alarmStatusName"));
        ((TextView) findViewById(R.id.tv_company)).setText(getIntent().getStringExtra("companyName"));
        ((TextView) findViewById(R.id.tv_location)).setText(getIntent().getStringExtra("devLocation"));
        ((TextView) findViewById(R.id.tv_time)).setText(getIntent().getStringExtra("alarmTime"));
        ((TextView) findViewById(R.id.tv_content)).setText(getIntent().getStringExtra("alarmContent"));
        ((TextView) findViewById(R.id.tv_people)).setText(getIntent().getStringExtra("receiveUser"));
        ((TextView) findViewById(R.id.tv_time2)).setText(getIntent().getStringExtra("alarmMeetTime"));
        ((TextView) findViewById(R.id.tv_alarmvalue)).setText(getIntent().getStringExtra("alarmValue") + getIntent().getStringExtra("dataUnit"));

        //现场图片，最后一格为添加
        gridView = (GridView) findViewById(R.id.gridView);
        // The same list instance is handed to the adapter, so later add and remove calls show up
        // after notifyDataSetChanged.
        adapter = new ImageGridAdapter(this, VolleyManager.getImageLoader(), images, true);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the cell after the photos, at position images.size(), opens the gallery;
                // taps on existing photos do nothing. With three photos, positions 0 to 2 are
                // photos and position 3 picks a new one.
                if (position == images.size()) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, REQUEST_ALBUM);
                }
            }
        });

        //每17秒刷新一次当前值
        handler = new Handler();
        // The first run is immediate (delay 0), then it repeats every 17000 ms. TimerTask.run
        // executes on the timer's own thread, so the work is posted to handler to touch views on
        // the main thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadActualData();
                    }
                });
            }
        }, 0L, 17000L);
    }

    /**
     * Fetches the live value for the vpaasDevDataId extra and shows the value and unit in
     * tv_value. getString turns a JSON boolean true into "true", so the string comparison accepts
     * it; any other answer toasts the server message. On a network error the last shown value
     * stays until the next tick.
     */
    private void loadActualData() {
        OkHttpUtils.get().url(AppConfig.baseUrl + "devLinkApi/getOneActualData")
                .addParams("dataId", getIntent().getStringExtra("vpaasDevDataId"))
                .build().execute(new JsonObjectCallback() {
            @Override
            public void onResponse(Object response, int id) {
                try {
                    JSONObject json = (JSONObject) response;
                    if ("true".equals(json.getString("success"))) {
                        tv_value.setText(json.getJSONObject("resultData").getString("dataValue") + json.getJSONObject("resultData").getString("dataUnit"));
                    } else {
                        Toast.makeText(ActivityTab3_Detail2.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled pick and a missing result Intent.
        if (requestCode != REQUEST_ALBUM || resultCode != RESULT_OK || data == null) {
            return;
        }
        // Resolves the picked content Uri to a file path; null means it could not be resolved.
        String path = AlbumHelper.getPath(data.getData());
        if (path == null) {
            Toast.makeText(this, "图片读取失败！", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The compressed copy is written under AppConfig.imageDir with a millisecond timestamp
            // name, so each pick gets its own file. An IOException here ends in the same toast as
            // an unresolved path.
            File file = ImageCompressor.compressImage(path, AppConfig.imageDir + File.separator + System.currentTimeMillis() + ".jpg");
            ImageEntity image = new ImageEntity();
            image.setBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            // The entity is added and shown before the upload starts, with uploaded still false,
            // so the close button is blocked until the upload callback decides its fate.
            images.add(image);
            adapter.notifyDataSetChanged();
            uploadImage(image, file);
        } catch (IOException e) {
            Toast.makeText(this, "图片读取失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 上传图片，进度显示在图片上
     */
    private void uploadImage(final ImageEntity image, File file) {
        OkHttpUtils.post().url(AppConfig.baseUrl + "alarmApi/uploadPic")
                .addFile("file", file.getName(), file)
                .build().execute(new JsonObjectCallback() {
            @Override
            public void inProgress(float progress, long total, int id) {
                // Progress arrives as a fraction; multiplying by 100 and casting truncates, so
                // 0.427 becomes 42.
                image.setProgress((int) (progress * 100));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onResponse(Object response, int id) {
                try {
                    JSONObject json = (JSONObject) response;
                    // Only a success gives the entity its URL and uploaded flag. Every other
                    // outcome removes it from the list, so a failed photo never reaches
                    // closeAlarm.
                    if ("true".equals(json.getString("success"))) {
                        image.setUrl(json.getString("resultData"));
                        image.setUploaded(true);
                    } else {
                        Toast.makeText(ActivityTab3_Detail2.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                        // ImageEntity keeps Object's identity equality, so exactly this entry is
                        // removed even if another photo looks the same.
                        images.remove(image);
                    }
                } catch (JSONException e) {
                    images.remove(image);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                Toast.makeText(ActivityTab3_Detail2.this, "图片上传失败！", Toast.LENGTH_SHORT).show();
                images.remove(image);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == ll_menu) {
            finish();
        } else if (v == btn_close) {
            // A blank or whitespace-only note stops the close before any photo is checked.
            if (TextUtils.isEmpty(et_note.getText().toString().trim())) {
                Toast.makeText(this, "处理说明不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }
            // Joins the URLs of all photos with commas in list order: URLs a and b give "a,b", and
            // with no photos an empty string is sent. A single photo still uploading aborts the
            // whole close.
            String urls = "";
            for (ImageEntity image : images) {
                if (!image.isUploaded()) {
                    Toast.makeText(this, "图片正在上传，请稍候！", Toast.LENGTH_SHORT).show();
                    return;
                }
                urls += (urls.length() > 0 ? "," : "") + image.getUrl();
            }
            closeAlarm(urls);
        }
    }

    private void closeAlarm(String urls) {
        // userId comes from the saved preferences ("" if absent), alarmId comes from the extras,
        // and the note is sent trimmed.
        OkHttpUtils.get().url(AppConfig.baseUrl + "alarmApi/saveClose")
                .addParams("userId", DianXiaoBaoApplication.getInstance().getPreferences().getString("userId", ""))
                .addParams("alarmId", getIntent().getStringExtra("alarmId"))
                .addParams("alarmNote", et_note.getText().toString().trim())
                .addParams("closePicUrl", urls)
                .build().execute(new JsonObjectCallback() {
            @Override
            public void onResponse(Object response, int id) {
                try {
                    // The broadcasts carry a receiver permission, so only receivers holding it get
                    // the refresh signals. The screen closes only after all four are sent.
                    if ("true".equals(((JSONObject) response).getString("success"))) {
                        //处理成功后，通知报警列表和报警统计页面刷新
                        String[] actions = {"action.tab3_list", "action.tab3_count1", "action.tab3_count2", "action.tab3_count3"};
                        for (String action : actions) {
                            sendBroadcast(new Intent(action), "com.alsaza.dianxiaobao.permission.RECV_VIEW_CHANGE");
                        }
                        Toast.makeText(ActivityTab3_Detail2.this, "处理成功！", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // A server refusal is shown in a dialog and the screen stays open, so the
                        // user can edit the note and try again.
                        new AlertDialog.Builder(ActivityTab3_Detail2.this).setTitle("提示")
                                .setMessage(((JSONObject) response).getString("message"))
                                .setPositiveButton("知道了", null).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(ActivityTab3_Detail2.this, "数据异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                Toast.makeText(ActivityTab3_Detail2.this, "服务异常,请稍后重试!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling so that no further loadActualData calls are posted after the activity
        // is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }
}
