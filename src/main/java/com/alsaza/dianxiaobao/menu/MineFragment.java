/*
 * Shows the user tab. It inflates its layout once and fills name, user type and organisation from
 * the application preferences. It compares the installed version name with the stored "APPVersion"
 * string to decide whether a new-version marker is shown. Taps on the rows open the user info,
 * password reset, agreement and guide screens, or show a notice for the value-added service row.
 * For the update row it repeats the version check and asks before starting DownloadAPPService.
 * initViews must run before any click, because onClick relies on the row fields and appVersion
 * that it sets.
 */
package com.alsaza.dianxiaobao.menu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.application.DianXiaoBaoApplication;
import com.alsaza.dianxiaobao.service.DownloadAPPService;
import com.alsaza.dianxiaobao.tab5.ActivityTab5Agreement;
import com.alsaza.dianxiaobao.tab5.ActivityTab5_Reset;
import com.alsaza.dianxiaobao.tab5.ActivityTab5_UserInfo;
import com.alsaza.dianxiaobao.util.AppVersion;
import com.alsaza.dianxiaobao.welcome.ActivityGuide;

/**
 * The fragment is the single listener for all six rows, and onClick tells them apart by identity
 * against the fields filled in initViews.
 */
public class MineFragment extends Fragment implements View.OnClickListener{
    private Activity activity;
    /**
     * Cached across onCreateView calls so the layout, listeners and texts are built once per
     * fragment instance, even when the view hierarchy is recreated.
     */
    private View rootView;

    private LinearLayout ll_userinfo;       //个人信息
    private LinearLayout ll_passWord;       //密码修改
    private LinearLayout ll_agreement;      //协议
    private LinearLayout ll_guide;          //使用指南
    private LinearLayout ll_valueService;   //增值服务
    private LinearLayout ll_upload;         //版本更新


    private TextView tv_name;
    private TextView tv_type;
    private TextView tv_company;
    private TextView mine_version_tv;
    private ImageView iv_new;

    /**
     * Created in initViews and reused by onClick for the update check.
     */
    private AppVersion appVersion;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On later calls the cached view is reused, but it is first removed from any previous
        // parent, since adding a view that already has a parent throws IllegalStateException.
        if(rootView == null){
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_tab5,null);
            initViews();
        }else{
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initViews(){
        ll_userinfo = (LinearLayout)rootView.findViewById(R.id.ll_userinfo);
        ll_passWord = (LinearLayout)rootView.findViewById(R.id.ll_passWord);
        ll_agreement = (LinearLayout)rootView.findViewById(R.id.ll_agreement);
        ll_guide = (LinearLayout)rootView.findViewById(R.id.ll_guide);
        ll_valueService = (LinearLayout)rootView.findViewById(R.id.ll_valueService);
        ll_upload = (LinearLayout)rootView.findViewById(R.id.ll_upload);

        ll_userinfo.setOnClickListener(this);
        ll_passWord.setOnClickListener(this);
        ll_agreement.setOnClickListener(this);
        ll_guide.setOnClickListener(this);
        ll_valueService.setOnClickListener(this);
        ll_upload.setOnClickListener(this);

        tv_name = (TextView) rootView.findViewById(R.id.tv_name);       //用户名
        tv_type = (TextView) rootView.findViewById(R.id.tv_type);       //用户类型
        tv_company = (TextView) rootView.findViewById(R.id.tv_company);  //公司名称
        mine_version_tv = (TextView) rootView.findViewById(R.id.tv_version);        //版本信息
        iv_new = (ImageView) rootView.findViewById(R.id.iv_new);                    //最新版本图标

        // Missing preference keys give blank text instead of an error.
        tv_name.setText(DianXiaoBaoApplication.getInstance().getPreferences().getString("realName",""));
        tv_type.setText(DianXiaoBaoApplication.getInstance().getPreferences().getString("userTypeName",""));
        tv_company.setText(DianXiaoBaoApplication.getInstance().getPreferences().getString("orgName",""));
        appVersion = new AppVersion(getActivity());
        mine_version_tv.setText(appVersion.getVersionName());
        // The marker is hidden only when isSameString reports a match between the installed
        // version name and the stored version string; otherwise it stays visible.
        if(appVersion.isSameString(appVersion.getVersionName(), DianXiaoBaoApplication.getInstance().getPreferences().getString("APPVersion","")))
        {
            iv_new.setVisibility(View.GONE);
        }else
        {
            iv_new.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        if(v == ll_userinfo){
            startActivity(new Intent(getActivity(), ActivityTab5_UserInfo.class));
        }
        else if(v == ll_passWord)
        {
            startActivity(new Intent(getActivity(), ActivityTab5_Reset.class));
        }
        else if(v == ll_agreement){     //协议
            startActivity(new Intent(getActivity(), ActivityTab5Agreement.class));

        }else if(v == ll_guide){    //使用指南
            Intent intent = new Intent(getActivity(), ActivityGuide.class);
            intent.putExtra("type","1");
            startActivity(intent);
        }else if(v == ll_valueService){     //增值服务
            Toast.makeText(getActivity(), "该功能未开放!", Toast.LENGTH_SHORT).show();
        }else if(v == ll_upload){
            // The check is repeated at tap time rather than trusting the marker, so a version
            // string stored after the view was built is taken into account; on a match the marker
            // is hidden as well.
            if(appVersion.isSameString(appVersion.getVersionName(), DianXiaoBaoApplication.getInstance().getPreferences().getString("APPVersion","")))
            {
                Toast.makeText(getActivity(), "已是最新版本!", Toast.LENGTH_SHORT).show();
                iv_new.setVisibility(View.GONE);
            }
            else
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Not cancelable, so the back key or an outside tap cannot close it; only the two
                // buttons can.
                builder.setCancelable(false);
                builder.setTitle("提示");
                builder.setMessage("有最新的版本"+ DianXiaoBaoApplication.getInstance().getPreferences().getString("APPVersion","") +",是否要下载更新？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The download runs in the started service, so it goes on after this
                        // dialog closes; the intent is never null here, so the service goes
                        // straight to downloading.
                        Intent setupIntent = new Intent(getActivity(), DownloadAPPService.class);
                        getActivity().startService(setupIntent);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // Nothing to do here; AlertDialog buttons dismiss the dialog on their own.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }
}
