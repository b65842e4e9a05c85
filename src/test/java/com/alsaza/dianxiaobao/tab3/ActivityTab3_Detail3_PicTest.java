/*
 * Tests the photo pager for a closed alarm. openPhotosOf starts the closed-alarm detail screen
 * with a comma-separated closePicUrl, taps its photo button and then builds the photo screen from
 * the intent that was launched. The images are put on the server first through upload, so the
 * pager loads real files.
 */
package com.alsaza.dianxiaobao.tab3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.ServerTestBase;
import com.alsaza.dianxiaobao.view.zoomImage.ZoomImageView;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ActivityTab3_Detail3_PicTest extends ServerTestBase {

    /**
     * Posts a 32 by 32 JPEG straight to the upload endpoint as the multipart part "file". It
     * returns resultData from the JSON answer, which is the URL of the stored image.
     */
    private String upload() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "a.jpg", RequestBody.create(MediaType.get("image/jpeg"), jpeg.toByteArray())).build();
        Request request = new Request.Builder().url("http://" + host + "/api/alarmApi/uploadPic").post(body).build();
        String answer = new OkHttpClient().newCall(request).execute().body().string();
        return JsonParser.parseString(answer).getAsJsonObject().get("resultData").getAsString();
    }

    private ActivityTab3_Detail3_Pic openPhotosOf(String closePicUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityTab3_Detail3.class)
                .putExtra("alarmId", "4").putExtra("vpaasDevDataId", "201").putExtra("closePicUrl", closePicUrl);
        ActivityTab3_Detail3 detail = Robolectric.buildActivity(ActivityTab3_Detail3.class, intent).setup().get();
        detail.findViewById(R.id.btn_pic).performClick();
        // The photo screen is built from this launched intent, so the closePicUrl reaches it the
        // same way it does in the app.
        Intent photos = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityTab3_Detail3_Pic.class.getName(), photos.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityTab3_Detail3_Pic.class, photos).setup().get();
    }

    @Test
    public void theClosedAlarmsPhotosArePagedFromTheServer() throws Exception {
        // Two uploads joined by a comma give two URLs, and so two pages.
        ActivityTab3_Detail3_Pic activity = openPhotosOf(upload() + "," + upload());
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_null_pic).getVisibility());
        // Pages load their images asynchronously, so the test waits until the first ZoomImageView
        // has a drawable.
        waitFor(() -> pager.getChildCount() > 0 && ((ZoomImageView) pager.getChildAt(0)).getDrawable() != null);
        assertNotNull(((ZoomImageView) pager.getChildAt(0)).getDrawable());
    }

    @Test
    public void withoutPhotosThePlaceholderShows() {
        // With no photo URLs, the pager has no pages and the placeholder is shown instead.
        ActivityTab3_Detail3_Pic activity = openPhotosOf("");
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_null_pic).getVisibility());
    }
}
