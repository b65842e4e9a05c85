/*
 * Collects the details needed to register one device and hands them to ActivityTab4Data. It shows
 * the serial and model numbers it was started with. The user picks a region from an area tree
 * loaded from the server, picks a company on ActivityTab4Company, types an install location, and
 * sets coordinates on a Baidu map. Several fields carry state between callbacks: areaTree, the
 * chosen ids, and latitude and longitude, which change on the first location fix, on the reset
 * button and after each finished pan. onCreate inflates the layout and runs initViews, initMap and
 * loadAreas in that order, because the map and the area selector both depend on fields the earlier
 * steps set.
 */
package com.alsaza.dianxiaobao.tab4;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.application.DianXiaoBaoApplication;
import com.alsaza.dianxiaobao.config.AppConfig;
import com.alsaza.dianxiaobao.http.JsonArrayCallback;
import com.alsaza.dianxiaobao.view.addressSelector.AddressSelectorDialog;
import com.alsaza.dianxiaobao.view.addressSelector.AreaSelectorCallback;
import com.alsaza.dianxiaobao.view.addressSelector.OnAddressSelectedListener;
import com.alsaza.dianxiaobao.view.addressSelector.model.City;
import com.alsaza.dianxiaobao.view.addressSelector.model.District;
import com.alsaza.dianxiaobao.view.addressSelector.model.Province;
import com.alsaza.dianxiaobao.view.addressSelector.model.Town;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityTab4DevInfo extends AppCompatActivity implements View.OnClickListener, OnAddressSelectedListener {
	/**
	 * Set to the running activity in initViews, so other code can reach this screen through the
	 * class.
	 */
	public static ActivityTab4DevInfo instance = null;

	private LinearLayout menuLayout;

	private TextView serialText;
	private TextView modelText;

	private LinearLayout orgLayout;
	private TextView orgText;

	private LinearLayout companyLayout;
	private TextView companyText;
	/**
	 * Filled from the company screen's result and sent as comId; it stays empty until a company is
	 * returned.
	 */
	private String companyId = "";

	private EditText locationEdit;

	private AddressSelectorDialog addressSelector;
	/**
	 * Chosen district id as a string; it is empty when the selection stops above district level.
	 */
	private String districtId = "";

	/**
	 * Province-level nodes. Each has areaId, areaName and a children array of cities, and each
	 * city's children are districts. It starts as an empty array, so the selector lists no
	 * provinces until the server answers.
	 */
	private JSONArray areaTree;

	private Button nextButton;

	private MapView mapView = null;
	private BaiduMap baiduMap;
	private RelativeLayout resetLayout;

	/**
	 * Heading given to every location marker; nothing in this class changes it from 0.
	 */
	private int bearing = 0;
	/**
	 * Coordinates sent to the next screen. moveToLocation sets them, and so does each finished map
	 * pan after that; they stay 0.0 if neither has run.
	 */
	private double latitude = 0.0;
	private double longitude = 0.0;
	private MyLocationData myLocationData;

	private LocationReceiver locationHelper;
	/**
	 * Lets only the first location fix recenter the map, so later fixes move the marker without
	 * pulling the view away from where the user panned.
	 */
	private boolean firstLocate = true;

	private ImageView locationIcon;

	/**
	 * Screen point of the map centre, read once in initMap. While it is non-null, each finished
	 * pan copies the centre coordinates into latitude and longitude.
	 */
	private Point targetScreenPoint = null;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab4_devinfo);
		// initViews runs before loadAreas so areaTree holds an empty array until the server's
		// answer replaces it.
		initViews();
		initMap();
		loadAreas();
	}

	BaiduMap.OnMapStatusChangeListener mapStatusListener = new BaiduMap.OnMapStatusChangeListener() {
		//地图状态改变相关
		@Override
		public void onMapStatusChangeStart(MapStatus mapStatus) {
			//手势操作地图，设置地图状态等操作导致地图状态开始改变。
		}

		@Override
		public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
			//地图状态变化开始
		}

		@Override
		public void onMapStatusChange(MapStatus mapStatus) {
			//地图状态变化中
		}

		// When a pan or zoom ends, the new map centre becomes the coordinates sent onward.
		@Override
		public void onMapStatusChangeFinish(MapStatus mapStatus) {
			//地图状态改变结束
			if (targetScreenPoint != null) {
				LatLng latLng = baiduMap.getMapStatus().target;
				System.out.println("---------->" + latLng.latitude);
				System.out.println("---------->" + latLng.longitude);
				latitude = latLng.latitude;
				longitude = latLng.longitude;
			}
		}
	};

	private boolean isWifiConnected() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		// Returns false when there is no active network at all, as well as when the active network
		// is not Wi-Fi.
		return (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * Fetches the area list for the stored user id; an empty id is sent if none is stored.
	 */
	private void loadAreas() {
		OkHttpUtils.get()
				.url(AppConfig.baseUrl + "sysAreaList")
				.addParams("userId", DianXiaoBaoApplication.getInstance().getPreferences().getString("userId", ""))
				.addParams("isAvailable", "1")
				.addParams("openLastLevel", "3")
				.build()
				.execute(new JsonArrayCallback() {
					@Override
					public void onResponse(Object response, int id) {
						handleResponse((JSONArray) response, id);
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						e.printStackTrace();
						Toast.makeText(ActivityTab4DevInfo.this, "服务异常,请稍后重试!", Toast.LENGTH_SHORT).show();
					}

					public void handleResponse(JSONArray response, int id) {
						try {
							// Only the first top-level node is used, and its children become the
							// province list. An empty array leaves areaTree as the empty array
							// from initViews.
							if (response.length() > 0) {
								areaTree = response.getJSONObject(0).getJSONArray("children");
							} else {
								Toast.makeText(ActivityTab4DevInfo.this, "未有查询到所属区域！", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// Reached when the first node has no children array; areaTree then
							// keeps its earlier value.
							Toast.makeText(ActivityTab4DevInfo.this, "数据异常", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void initViews() {
		instance = this;

		menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
		menuLayout.setOnClickListener(this);

		serialText = (TextView) findViewById(R.id.tv_serial);
		modelText = (TextView) findViewById(R.id.tv_model);
		serialText.setText(getIntent().getStringExtra("serialNumber"));
		modelText.setText(getIntent().getStringExtra("modelNumber"));

		orgLayout = (LinearLayout) findViewById(R.id.ll_org);
		orgLayout.setOnClickListener(this);
		orgText = (TextView) findViewById(R.id.tv_org);

		companyLayout = (LinearLayout) findViewById(R.id.ll_company);
		companyLayout.setOnClickListener(this);
		companyText = (TextView) findViewById(R.id.tv_company);

		locationEdit = (EditText) findViewById(R.id.et_location);

		areaTree = new JSONArray();

		nextButton = (Button) findViewById(R.id.btn_next);
		nextButton.setOnClickListener(this);
	}

	private void initMap() {
		// The warning is only shown; the map and location still start on any network.
		if (!isWifiConnected()) {
			Toast.makeText(ActivityTab4DevInfo.this, "开启wifi后定位更准确!", Toast.LENGTH_LONG).show();
		}
		firstLocate = true;
		mapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
		// hide zoom controls
		mapView.showZoomControls(false);
		// set baidu map location enabled
		baiduMap.setMyLocationEnabled(true);
		//设置地图状态改变时候的监听
		baiduMap.setOnMapStatusChangeListener(mapStatusListener);
		//设置触摸事件监听
		mapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so the map still handles its own
				// drag and zoom gestures.
				return false;
			}
		});
		targetScreenPoint = baiduMap.getMapStatus().targetScreen;

		// The application's shared location listener is cast to LocationReceiver, and the callback
		// set on it below is cleared in onDestroy.
		locationHelper = (LocationReceiver) DianXiaoBaoApplication.getInstance().locationListener;

		// reset request location
		resetLayout = (RelativeLayout) findViewById(R.id.rl_reset);
		resetLayout.setOnClickListener(this);
		locationIcon = (ImageView) findViewById(R.id.iv_location);
		locationHelper.setListener(new LocationReceiver.LocationCallback() {
			@Override
			public void onLocation(BDLocation location) {
				// mapView is null after onDestroy, so fixes that arrive later are ignored.
				if (location != null && mapView != null) {
					myLocationData = new MyLocationData.Builder()
							.direction(bearing)
							.latitude(location.getLatitude())
							.longitude(location.getLongitude())
							.build();
					baiduMap.setMyLocationData(myLocationData);
					if (firstLocate) {
						moveToLocation();
						firstLocate = false;
					}
				}
			}
		});
	}

	private void moveToLocation() {
		// Centres the map at zoom 18 on the last fix and makes those coordinates the ones sent
		// onward, replacing any earlier pan. The reset button calls this as well.
		LatLng latLng = new LatLng(LocationReceiver.getLatitude(), LocationReceiver.getLongitude());
		latitude = locationHelper.getLatitude();
		longitude = locationHelper.getLongitude();
		MapStatus.Builder builder = new MapStatus.Builder();
		builder.target(latLng).zoom(18.0f);
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
		locationIcon.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		// Views are matched by identity against the fields set in initViews and initMap.
		if (menuLayout == view) {
			finish();
		} else if (view == resetLayout) {
			moveToLocation();
		} else if (view == orgLayout) {
			// A new dialog is built on each tap. Its callback reads areaTree at the moment each
			// level is requested, so it sees the server data once that has arrived.
			addressSelector = new AddressSelectorDialog(this);
			addressSelector.setOnAddressSelectedListener(this);
			addressSelector.setAreaSelectorCallback(new AreaSelectorCallback() {
				@Override
				public void loadProvinces(ResultCallback<Province> callback) {
					try {
						List<Province> provinces = new ArrayList<Province>();
						// An empty tree gives an empty list, which is still passed to the
						// callback.
						if (areaTree.length() > 0) {
							for (int i = 0; i < areaTree.length(); i++) {
								Province province = new Province();
								province.id = areaTree.getJSONObject(i).getInt("areaId");
								province.name = areaTree.getJSONObject(i).getString("areaName");
								provinces.add(province);
							}
						}
						callback.onResult(provinces);
					} catch (JSONException e) {
						// If a key is missing, the callback is not invoked, so the dialog gets no
						// list for that level.
						e.printStackTrace();
					}
				}

				@Override
				public void loadCities(int province, ResultCallback<City> callback) {
					try {
						List<City> cities = new ArrayList<City>();
						if (areaTree.length() > 0) {
							for (int i = 0; i < areaTree.length(); i++) {
								// Matches the province by id and lists its children; the break
								// stops the search at the first match.
								if (province == areaTree.getJSONObject(i).getInt("areaId")) {
									JSONArray cityTree = areaTree.getJSONObject(i).getJSONArray("children");
									for (int j = 0; j < cityTree.length(); j++) {
										City city = new City();
										city.id = cityTree.getJSONObject(j).getInt("areaId");
										city.name = cityTree.getJSONObject(j).getString("areaName");
										city.provinceId = province;
										cities.add(city);
									}
									break;
								}
							}
						}
						callback.onResult(cities);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void loadDistricts(int city, ResultCallback<District> callback) {
					try {
						List<District> districts = new ArrayList<District>();
						if (areaTree.length() > 0) {
							for (int i = 0; i < areaTree.length(); i++) {
								JSONArray cityTree = areaTree.getJSONObject(i).getJSONArray("children");
								// Cities are searched under every province, because only the city
								// id is passed in.
								for (int j = 0; j < cityTree.length(); j++) {
									if (city == cityTree.getJSONObject(j).getInt("areaId")) {
										JSONArray districtsTree = cityTree.getJSONObject(j).getJSONArray("children");
										for (int k = 0; k < districtsTree.length(); k++) {
											District district = new District();
											district.id = districtsTree.getJSONObject(k).getInt("areaId");
											district.name = districtsTree.getJSONObject(k).getString("areaName");
											district.cityId = city;
											districts.add(district);
										}
										break;
									}
								}
							}
						}
						callback.onResult(districts);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void loadTowns(int district, ResultCallback<Town> callback) {
					// The area tree has no town level, so the fourth level is always an empty
					// list.
					List<Town> towns = new ArrayList<Town>();
					callback.onResult(towns);
				}
			});
			addressSelector.show();
		} else if (view == companyLayout) {
			Intent intent = new Intent(this, ActivityTab4Company.class);
			startActivityForResult(intent, 1);
		} else if (view == nextButton) {
			// The three checks run in order and only the first failure is shown. The labels are
			// trimmed and compared against the placeholder text they show before a choice is made.
			if ("--请选择--".equals(orgText.getText().toString().trim())) {
				Toast.makeText(ActivityTab4DevInfo.this, "请选择所属区域！", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(locationEdit.getText().toString().trim())) {
				Toast.makeText(ActivityTab4DevInfo.this, "安装位置不能为空！", Toast.LENGTH_SHORT).show();
			} else if ("--请选择--".equals(companyText.getText().toString().trim())) {
				Toast.makeText(ActivityTab4DevInfo.this, "请选择所属企业！", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(ActivityTab4DevInfo.this, ActivityTab4Data.class);
				intent.putExtra("serialNumber", getIntent().getStringExtra("serialNumber"));
				// Coordinates are sent as strings, for example 30.5 becomes "30.5". Any province,
				// city or district id not chosen is sent as an empty string.
				intent.putExtra("lat", "" + latitude);
				intent.putExtra("lng", "" + longitude);
				intent.putExtra("devLocation", locationEdit.getText().toString());
				intent.putExtra("comId", companyId);
				intent.putExtra("comProvince", provinceId);
				intent.putExtra("comCity", cityId);
				intent.putExtra("comDistrict", districtId);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the company screen started above; only result code 2 with data
		// updates the name and id.
		if (requestCode == 1 && resultCode == 2) {
			if (data != null && !"".equals(data)) {
				companyText.setText(data.getStringExtra("title"));
				companyId = data.getStringExtra("id");
			}
		}
	}

	/**
	 * mapView is nulled so the location callback skips later fixes, and the callback is taken off
	 * the application's location listener.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The map view is told to destroy while the field still holds it, before the field is
		// cleared below.
		mapView.onDestroy();
		baiduMap.setMyLocationEnabled(false);
		mapView = null;
		locationHelper.setListener(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwarded so the map resumes and pauses together with the screen.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * Set together with districtId in onAddressSelected and sent as comProvince and comCity.
	 */
	private String provinceId = "";
	private String cityId = "";

	/**
	 * Shows the chosen levels joined with ".", for example province, city and district as "P.C.D".
	 * It stores each chosen id as a string, such as 37 becoming "37". A level that is not chosen
	 * is cleared to "".
	 */
	@Override
	public void onAddressSelected(Province province, City city, District district, Town town) {
		String address = (province == null ? "" : province.name) +
				(city == null ? "" : "\n" + city.name) +
				(district == null ? "" : "\n" + district.name) +
				(town == null ? "" : "\n" + town.name);
		addressSelector.dismiss();
		// A null province changes nothing, so the label and ids keep any earlier choice.
		if (province != null) {
			if (city == null) {
				orgText.setText(province.name);
				provinceId = "" + province.id;
				cityId = "";
				districtId = "";
			} else {
				if (district == null) {
					orgText.setText(province.name + "." + city.name);
					provinceId = "" + province.id;
					cityId = "" + city.id;
					districtId = "";
				} else {
					orgText.setText(province.name + "." + city.name + "." + district.name);
					provinceId = "" + province.id;
					cityId = "" + city.id;
					districtId = "" + district.id;
				}
			}
		}
	}
}
