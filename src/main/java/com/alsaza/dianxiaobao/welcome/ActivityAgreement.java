/*
 * Shows the bundled user agreement in a WebView and holds back acceptance behind a countdown. A
 * Timer fires every second from the start and posts to a main-thread Handler. The Handler updates
 * the agree button's label and decrements the shared countdownSeconds. Once the count is below
 * zero, a tap on agree records isAgreeAgreement in the app preferences and opens the guide in
 * first-run mode; disagree just closes the screen. The timer is cancelled in onDestroy.
 */
package com.alsaza.dianxiaobao.welcome;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.application.DianXiaoBaoApplication;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityAgreement extends AppCompatActivity implements View.OnClickListener {
    private Button agreeButton;
    private Button disagreeButton;
    private WebView webView;
    /**
     * Seconds left before agreeing is allowed. It is read and changed only inside the posted
     * Runnable and onClick, both on the main thread, and it keeps falling below zero after the
     * countdown ends.
     */
    private int countdownSeconds = 10;
    private Timer countdownTimer;
    private TimerTask countdownTask;
    private Handler handler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        initViews();
    }

    private void initViews() {
        agreeButton = (Button) findViewById(R.id.button);
        agreeButton.setOnClickListener(this);
        disagreeButton = (Button) findViewById(R.id.button2);
        disagreeButton.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webView1);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setSupportZoom(false);
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/userAgreement.html");

        handler = new Handler();
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the view update is handed to the
                // Handler created on the main thread a few lines above.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Starting from 10, the first ten ticks show 10s down to 1s. The eleventh
                        // tick, about ten seconds in, shows the plain label, recolours the button
                        // and leaves the count at -1.
                        if (countdownSeconds > 0) {
                            agreeButton.setText("同意(" + countdownSeconds + "s)");
                        } else {
                            agreeButton.setText("同意");
                            agreeButton.setTextColor(Color.WHITE);
                            agreeButton.setBackgroundResource(R.color.colorAccent);
                        }
                        countdownSeconds--;
                    }
                });
            }
        };
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countdownTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        if (v == agreeButton) {
            // Taps are ignored until the count is negative, which is only after the tick that
            // restyled the button.
            if (countdownSeconds < 0) {
                SharedPreferences.Editor editor = DianXiaoBaoApplication.getInstance().getPreferences().edit();
                editor.putBoolean("isAgreeAgreement", true);
                editor.commit();
                Intent intent = new Intent(this, ActivityGuide.class);
                // Type 0 makes the guide show its start button on the last page and hide the back
                // arrow.
                intent.putExtra("type", "0");
                startActivity(intent);
                finish();
            }
        } else if (v == disagreeButton) {
            finish();
        }
    }
}
