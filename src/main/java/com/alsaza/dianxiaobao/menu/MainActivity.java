/*
 * Main screen shown after login. It builds a bottom tab bar and a ViewPager from the module names
 * found in the stored "permssion" string, starts push and registers an alias and a tag, re-posts
 * the stored credentials to refresh "userId" and "permssion", and checks the server's app version.
 * The four optional tabs and the always-present last tab are added in a fixed order to parallel
 * lists of layouts, icons, texts and fragments, so a list index is also a pager page. Tab clicks
 * translate to page indices by counting the enabled modules before the tab, and swipes
 * re-highlight through the lists. The location client starts when the device module is present and
 * stops in onDestroy.
 */
package com.alsaza.dianxiaobao.menu;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.config.AppConfig;
import com.alsaza.dianxiaobao.application.DianXiaoBaoApplication;
import com.alsaza.dianxiaobao.http.JsonObjectCallback;
import com.alsaza.dianxiaobao.jpush.PushTagAliasHelper;
import com.alsaza.dianxiaobao.service.DownloadAPPService;
import com.alsaza.dianxiaobao.util.AppVersion;
import com.alsaza.dianxiaobao.util.StringUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导航(底部TabBar)
 */
public class MainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * Pager pages in tab order; the adapter reads this list directly, so its size is the page
	 * count.
	 */
	public List<Fragment> fragments = new ArrayList<>();
	private ViewPager viewPager;
	private FragmentPagerAdapter pagerAdapter;

	/**
	 * Index i of tabLayouts, tabIcons, tabTexts and fragments always refers to the same page.
	 */
	private List<RelativeLayout> tabLayouts = new ArrayList<>();
	private List<ImageView> tabIcons = new ArrayList<>();
	private ImageView tabIcon1;
	private ImageView tabIcon2;
	private ImageView tabIcon3;
	private ImageView tabIcon4;
	private ImageView tabIcon5;
	private List<TextView> tabTexts = new ArrayList<>();
	private TextView tabText1;
	private TextView tabText2;
	private TextView tabText3;
	private TextView tabText4;
	private TextView tabText5;

	/**
	 * Start true and are cleared in initTabs when the module name is absent from "permssion".
	 */
	boolean hasElectricity = true; // 有无"电能"模块
	boolean hasMonitor = true; // 有无"监测数据"模块
	boolean hasAlarm = true; // 有无"报警"模块
	boolean hasDevice = true; // 有无"设备"模块

	private AppVersion versionChecker; // 获取APP升级信息

	/**
	 * Set in onCreate and passed as the context to AppVersion in checkAppVersion.
	 */
	public static MainActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		instance = this;

		// initTabs reads "permssion" as stored at login; refreshLoginInfo runs asynchronously, so
		// a changed permission only alters the tabs the next time this activity is created.
		initTabs();     	// 初始化导航
		initPush();     	// 初始化推送设置
		refreshLoginInfo(); // 刷新登陆信息
		checkAppVersion();  // 检查APP版本
	}

	/**
	 * 检查APP版本
	 */
	private void checkAppVersion() {
		versionChecker = new AppVersion(instance);
		// Runs once per onCreate; network errors are only logged and no dialog appears.
		OkHttpUtils.get().url(AppConfig.baseUrl + "getAppVersion")
				.build().execute(new JsonObjectCallback() {
			@Override
			public void onResponse(Object response, int id) {
				handleVersionResponse((JSONObject)response, id);
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				e.printStackTrace();
			}

			public void handleVersionResponse(JSONObject response, int id) {
				try {
					if (response.length() > 0) {
						// Any version that isSameString does not match the running versionName
						// triggers the prompt, not only a newer one. The server version is stored
						// under "APPVersion" first, whether or not they differ.
						if ("1".equals(response.getString("statusCode"))) {
							SharedPreferences.Editor editor = DianXiaoBaoApplication
									.getInstance().getPreferences().edit();

							// APP版本号信息
							editor.putString("APPVersion", response.getJSONObject("resultData").getString("version"));
							editor.commit();

							// 判断当前app版本是否是最新版本
							if (!versionChecker.isSameString(versionChecker.getVersionName(),
									response.getJSONObject("resultData").getString("version"))) {
								// 不同，提示升级
								AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
								// Not cancelable, so the user must pick a button; the back key
								// does not dismiss it.
								builder.setCancelable(false);
								builder.setTitle("提示");
								builder.setMessage("有最新的版本"
										+ response.getJSONObject("resultData").getString("version") + ",是否要下载更新？");
								builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// 下载并升级app
										Intent intent = new Intent(MainActivity.this, DownloadAPPService.class);
										// Confirming starts DownloadAPPService; cancelling only
										// closes the dialog and the check is repeated on the next
										// onCreate.
										startService(intent);
									}
								});
								builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								});
								builder.create().show();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 开启定位服务
	 */
	private void startLocation() {
		// Starts the client only when it exists and is not already running, so repeated calls
		// never start it twice.
		if (DianXiaoBaoApplication.getInstance().locationClient != null && !DianXiaoBaoApplication
				.getInstance().locationClient.isStarted()) {
			System.out.println("------------>启动定位");
			DianXiaoBaoApplication.getInstance().locationClient.start();
		}
	}

	/**
	 * 刷新登陆信息
	 */
	private void refreshLoginInfo() {
		// Logs in again with the credentials saved by ActivityLogin. On statusCode "1" it
		// overwrites userId, permssion and isLogin; any other reply or error leaves the
		// preferences unchanged.
		OkHttpUtils.post().url(AppConfig.baseUrl + "mobilelogin")
				.addParams("userName", DianXiaoBaoApplication.getInstance().getPreferences().getString("userName", ""))
				.addParams("userPassword", DianXiaoBaoApplication.getInstance().getPreferences().getString("passWord", ""))
				.build().execute(new JsonObjectCallback() {
			@Override
			public void onResponse(Object response, int id) {
				handleLoginResult((JSONObject)response, id);
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				e.printStackTrace();
			}

			public void handleLoginResult(JSONObject response, int id) {
				try {
					if (response.length() > 0) {
						if ("1".equals(response.getString("statusCode"))) {
							JSONObject data = response.getJSONObject("resultData");
							SharedPreferences.Editor editor = DianXiaoBaoApplication
									.getInstance().getPreferences().edit();

							// 登陆信息
							editor.putString("userId", data.getString("userId"));
							editor.putString("permssion", data.getString("permssion"));
							editor.putBoolean("isLogin", true); // 用户已登录
							editor.commit();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 初始化导航
	 */
	private void initTabs() {
		// A plain substring test: "ElectricityModule" anywhere in the string enables the module.
		// An empty "permssion" disables all four, leaving only the last tab.
		if (DianXiaoBaoApplication.getInstance().getPreferences().getString("permssion", "").indexOf("ElectricityModule") == -1) {
			hasElectricity = false;
		}
		if (DianXiaoBaoApplication.getInstance().getPreferences().getString("permssion", "").indexOf("MonitorModule") == -1) {
			hasMonitor = false;
		}
		if (DianXiaoBaoApplication.getInstance().getPreferences().getString("permssion", "").indexOf("AlarmModule") == -1) {
			hasAlarm = false;
		}
		if (DianXiaoBaoApplication.getInstance().getPreferences().getString("permssion", "").indexOf("DeviceModule") == -1) {
			hasDevice = false;
		}

		// Location is only needed for the device module, and onDestroy stops it again.
		if (hasDevice) { // 有设备模块，则开启定位功能
			startLocation();
		}

		viewPager = (ViewPager)findViewById(R.id.viewPager);

		RelativeLayout tab1Layout = (RelativeLayout)findViewById(R.id.rl_tab1);
		RelativeLayout tab2Layout = (RelativeLayout)findViewById(R.id.rl_tab2);
		RelativeLayout tab3Layout = (RelativeLayout)findViewById(R.id.rl_tab3);
		RelativeLayout tab4Layout = (RelativeLayout)findViewById(R.id.rl_tab4);
		RelativeLayout tab5Layout = (RelativeLayout)findViewById(R.id.rl_tab5);

		tab1Layout.setOnClickListener(this);
		tab2Layout.setOnClickListener(this);
		tab3Layout.setOnClickListener(this);
		tab4Layout.setOnClickListener(this);
		tab5Layout.setOnClickListener(this);

		tabIcon1 = (ImageView)findViewById(R.id.iv_tab1);
		tabIcon2 = (ImageView)findViewById(R.id.iv_tab2);
		tabIcon3 = (ImageView)findViewById(R.id.iv_tab3);
		tabIcon4 = (ImageView)findViewById(R.id.iv_tab4);
		tabIcon5 = (ImageView)findViewById(R.id.iv_tab5);

		tabText1 = (TextView)findViewById(R.id.tv_tab1);
		tabText2 = (TextView)findViewById(R.id.tv_tab2);
		tabText3 = (TextView)findViewById(R.id.tv_tab3);
		tabText4 = (TextView)findViewById(R.id.tv_tab4);
		tabText5 = (TextView)findViewById(R.id.tv_tab5);

		// The order of these blocks fixes the page indices. With only the monitor and device
		// modules, the lists hold tab2, tab4 and tab5, which become pages 0, 1 and 2.
		if (hasElectricity) { // 有"电能"模块
			tabLayouts.add(tab1Layout);
			tabIcons.add(tabIcon1);
			tabTexts.add(tabText1);
			fragments.add(new EnergyFragment());
		} else {
			tab1Layout.setVisibility(View.GONE);
		}

		if (hasMonitor) { // 有"监测数据"模块
			tabLayouts.add(tab2Layout);
			tabIcons.add(tabIcon2);
			tabTexts.add(tabText2);
			fragments.add(new DeviceDataFragment());
		} else {
			tab2Layout.setVisibility(View.GONE);
		}

		if (hasAlarm) { // 有"报警"模块
			tabLayouts.add(tab3Layout);
			tabIcons.add(tabIcon3);
			tabTexts.add(tabText3);
			fragments.add(new AlarmListFragment());
		} else {
			tab3Layout.setVisibility(View.GONE);
		}

		if (hasDevice) { // 有"设备"模块
			tabLayouts.add(tab4Layout);
			tabIcons.add(tabIcon4);
			tabTexts.add(tabText4);
			fragments.add(new DeviceListFragment());
		} else {
			tab4Layout.setVisibility(View.GONE);
		}

		// The last tab is always added, so the lists are never empty and get(0) below cannot fail.
		tabLayouts.add(tab5Layout);
		tabIcons.add(tabIcon5);
		tabTexts.add(tabText5);
		fragments.add(new MineFragment());

		resetTabSelection();

		// 初始显示第一个
		tabIcons.get(0).setSelected(true);
		tabTexts.get(0).setTextColor(Color.parseColor("#00c79f"));

		// Built once over the fragments list; the list is not changed after this point, which the
		// adapter requires.
		pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		};
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		// With at most five pages, keeping four pages on each side keeps every fragment created
		// after first load.
		viewPager.setOffscreenPageLimit(4); // 预加载Fragment
	}

	/**
	 * 初始化推送设置
	 */
	private void initPush() {
		if (JPushInterface.isPushStopped(getApplicationContext())) {
			JPushInterface.resumePush(getApplicationContext());
		}
		
		// Each of the two requests increments the shared sequence before sending, so they carry
		// different numbers.
		setPushAlias();
		setPushTag();
	}

	/**
	 * 设置别名（用户userId）
	 */
	private void setPushAlias() {
		// userId may hold several comma-separated ids. The first invalid part returns without
		// sending any alias. The LinkedHashSet drops repeats while keeping order, so "a,b,a"
		// becomes {a, b}. An empty id only shows a toast.
		String userIds = DianXiaoBaoApplication.getInstance().getPreferences().getString("userId", "");
		if (!TextUtils.isEmpty(userIds)) {
			String [] sourceStrArray = userIds.split(",");
			Set<String> alias = new LinkedHashSet<>();
			for (String userId : sourceStrArray) {
				if (!StringUtils.isValid(userId)) {
					return;
				} else {
					alias.add(userId);
				}
			}

			PushTagAliasHelper.PushRequest pushRequest = new PushTagAliasHelper.PushRequest();
			pushRequest.type = 2;
			PushTagAliasHelper.sequence++;
			pushRequest.aliases = alias;
			pushRequest.isTag = false;
			PushTagAliasHelper.getInstance().send(getApplicationContext(), PushTagAliasHelper.sequence, pushRequest);
		} else {
			Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 设置标签（message + 用户ID）
	 */
	private void setPushTag() {
		// Defaults to "1" when no id is stored; userId "42" gives the tag "message42".
		String tag = "message" + DianXiaoBaoApplication.getInstance().getPreferences().getString("userId", "1");

		if (TextUtils.isEmpty(tag)) {
			Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
			return;
		}
		// A tag rejected by StringUtils.isValid only shows a toast and no request is sent.
		if (!StringUtils.isValid(tag)) {
			Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
			return;
		}

		PushTagAliasHelper.PushRequest pushRequest = new PushTagAliasHelper.PushRequest();
		pushRequest.type = 2;
		PushTagAliasHelper.sequence++;
		pushRequest.tag = tag;
		pushRequest.isTag = true;
		PushTagAliasHelper.getInstance().send(getApplicationContext(), PushTagAliasHelper.sequence, pushRequest);
	}

	@Override
	public void onClick(View v) {
		selectTab(v);
	}

	/**
	 * 选择Tab
	 */
	private void selectTab(View v) {
		// Clears every highlight first, so exactly one tab is highlighted after the click.
		resetTabSelection();
		switch (v.getId()) {
		case R.id.rl_tab1: // 有"电能"模块
			tabIcon1.setSelected(true);
			tabText1.setTextColor(Color.parseColor("#00c79f"));
			// Moves without animation. The pager's onPageSelected also fires on a page change and
			// highlights through the lists, which agrees with the highlight set here.
			viewPager.setCurrentItem(0, false);
			if (hasElectricity)
				((EnergyFragment)fragments.get(0)).refresh();
			if (!hasElectricity && hasMonitor)
				((DeviceDataFragment)fragments.get(0)).refresh();
			if (!hasElectricity && !hasMonitor && hasAlarm)
				((AlarmListFragment)fragments.get(0)).refresh();
			break;
		case R.id.rl_tab2: // 有"监测数据"模块
			tabIcon2.setSelected(true);
			tabText2.setTextColor(Color.parseColor("#00c79f"));
			// Monitor comes right after electricity, so its page is 1 when electricity is present
			// and 0 otherwise.
			if (hasElectricity) {
				viewPager.setCurrentItem(1, false);
			} else {
				viewPager.setCurrentItem(0, false);
			}
			if (hasElectricity && hasMonitor)
				((DeviceDataFragment)fragments.get(1)).refresh();
			if (!hasElectricity && hasMonitor)
				((DeviceDataFragment)fragments.get(0)).refresh();
			break;
		case R.id.rl_tab3: // 有"报警"模块
			tabIcon3.setSelected(true);
			tabText3.setTextColor(Color.parseColor("#00c79f"));
			// The page equals the number of enabled modules among electricity and monitor: both
			// gives 2, neither gives 0, and one gives 1.
			if (hasElectricity && hasMonitor) {
				viewPager.setCurrentItem(2, false);
			} else if (!hasElectricity && !hasMonitor) {
				viewPager.setCurrentItem(0, false);
			} else {
				viewPager.setCurrentItem(1, false);
			}
			if (hasElectricity && hasMonitor && hasAlarm)
				((AlarmListFragment)fragments.get(2)).refresh();
			break;
		case R.id.rl_tab4: // 有"设备"模块
			tabIcon4.setSelected(true);
			tabText4.setTextColor(Color.parseColor("#00c79f"));
			// The page equals the count of enabled modules before the device tab; with only
			// electricity and alarm, tabNum4 is 2, so page 2.
			int tabNum4 = 0;
			if (hasElectricity) {
				tabNum4++;
			}
			if (hasMonitor) {
				tabNum4++;
			}
			if (hasAlarm) {
				tabNum4++;
			}
			if (tabNum4 == 3) {
				viewPager.setCurrentItem(3, false);
			} else if (tabNum4 == 2) {
				viewPager.setCurrentItem(2, false);
			} else if (tabNum4 == 1) {
				viewPager.setCurrentItem(1, false);
			} else if (tabNum4 == 0) {
				viewPager.setCurrentItem(0, false);
			}
			break;
		case R.id.rl_tab5: // 最后一个Tab（始终显示）
			tabIcon5.setSelected(true);
			tabText5.setTextColor(Color.parseColor("#00c79f"));
			// Same count over all four optional modules; with all enabled the last tab is page 4,
			// and with none it is page 0.
			int tabNum5 = 0;
			if (hasElectricity) {
				tabNum5++;
			}
			if (hasMonitor) {
				tabNum5++;
			}
			if (hasAlarm) {
				tabNum5++;
			}
			if (hasDevice) {
				tabNum5++;
			}
			if (tabNum5 == 4) {
				viewPager.setCurrentItem(4, false);
			} else if (tabNum5 == 3) {
				viewPager.setCurrentItem(3, false);
			} else if (tabNum5 == 2) {
				viewPager.setCurrentItem(2, false);
			} else if (tabNum5 == 1) {
				viewPager.setCurrentItem(1, false);
			} else if (tabNum5 == 0) {
				viewPager.setCurrentItem(0, false);
			}
			break;
		}
	}

	/**
	 * 重置Tab颜色
	 */
	private void resetTabSelection() {
		// 重置图片不选中
		for (int i = 0 ; i < tabIcons.size() ; i++) {
			// Only tabs present in the lists are reset; hidden tabs are never touched.
			tabIcons.get(i).setSelected(false);
		}
		// 重置文字颜色不选中
		for (int i = 0 ; i < tabTexts.size() ; i++) {
			tabTexts.get(i).setTextColor(Color.parseColor("#999999"));
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

	@Override
	public void onPageSelected(int position) {
		// The position indexes the parallel lists directly, so it relies on them matching the
		// fragments list one to one.
		resetTabSelection();
		tabIcons.get(position).setSelected(true);
		tabTexts.get(position).setTextColor(Color.parseColor("#00c79f"));
	}

	@Override
	public void onPageScrollStateChanged(int state) { }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the client only if it exists and is running, which matches the start condition in
		// startLocation.
		if (DianXiaoBaoApplication.getInstance().locationClient != null && DianXiaoBaoApplication
				.getInstance().locationClient.isStarted()) {
			System.out.println("------------>停止定位");
			DianXiaoBaoApplication.getInstance().locationClient.stop();
		}
	}
}
