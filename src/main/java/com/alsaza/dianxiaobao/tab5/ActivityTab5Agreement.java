/*
 * Shows the user agreement bundled as an HTML file in the app's assets inside a WebView; tapping
 * the menu bar closes the screen.
 */
package com.alsaza.dianxiaobao.tab5;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.alsaza.dianxiaobao.R;

/**
 * 用户协议
 */
public class ActivityTab5Agreement extends AppCompatActivity implements View.OnClickListener {

	private LinearLayout menuLayout;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab5_agreement);
		menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
		menuLayout.setOnClickListener(this);

		WebView webView = (WebView) findViewById(R.id.webView1);
		// A page that declares no charset is decoded as UTF-8, so its Chinese text shows
		// correctly.
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.loadUrl("file:///android_asset/userAgreement.html");
	}

	@Override
	public void onClick(View v) {
		if (v == menuLayout) {
			finish();
		}
	}
}
