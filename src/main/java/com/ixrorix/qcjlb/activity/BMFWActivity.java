/*
 * Shows a convenience-services screen with two entries, vehicle annual inspection and designated
 * driving, plus the latest fuel prices. onCreate sizes the banner, wires the entries to open
 * ReviewActivity and DriveActivity with a slide animation, and then calls getData. getData fetches
 * the prices through WZInfoBean.getJRYJInfo and writes four fuel grades into their text views.
 * initView must run before getData, because the callback writes to the views that initView looks
 * up.
 */
package com.ixrorix.qcjlb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.bean.WZInfoBean;
import com.ixrorix.qcjlb.util.network.YJAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 便民服务类
 */
public class BMFWActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_clns;// 车辆年审

    private TextView tv_djfw;// 代驾服务

    private TextView tv_0,tv_10,tv_93,tv_97;// 油价

    private String TAG = "BMFWActivity";

    public void initView() {
        // 获取整个屏幕的宽度
        WindowManager pingmu = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int pwidth = pingmu.getDefaultDisplay().getWidth();

        View fragment_banner_layout = findViewById(R.id.layout_relative);
        ViewGroup.LayoutParams lp = fragment_banner_layout.getLayoutParams();
        // The banner height is three eighths of the screen width, with the division done first in
        // integers. For example, a width of 1080 px gives 1080 / 8 = 135, and 135 * 3 = 405 px.
        lp.height = (pwidth / 8) * 3;
        fragment_banner_layout.setLayoutParams(lp);

        tv_clns = (TextView) findViewById(R.id.tv_clns);
        tv_djfw = (TextView) findViewById(R.id.tv_djfw);

        tv_0 = (TextView) findViewById(R.id.tv_0);
        tv_10 = (TextView) findViewById(R.id.tv_10);
        tv_93 = (TextView) findViewById(R.id.tv_93);
        tv_97 = (TextView) findViewById(R.id.tv_97);

        tv_clns.setOnClickListener(this);
        tv_djfw.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.home_bmfw_activity);

        getMyActionBar(this , "车辆年审");

        initView();
        getData();

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.tv_clns:

                startActivity(new Intent(BMFWActivity.this,ReviewActivity.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

                break;
            case R.id.tv_djfw:

                startActivity(new Intent(BMFWActivity.this , DriveActivity.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;


        }
    }

    /**
     * 最新油价
     */
    public void getData() {
        // The succeed, failed and end callbacks all dismiss the dialog.
        pd.show();
        WZInfoBean.getJRYJInfo(context, new YJAsyncTask.IAsyncListener() {
            @Override
            public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
                pd.dismiss();
                try{
                    // The prices come from the first object of the "youjia" array, using keys
                    // "0#", "-10#", "93#" and "97#". An empty array or a missing key throws
                    // JSONException, which stops the updates at that point and is only logged.
                    JSONObject json = jsonObject.getJSONArray("youjia").getJSONObject(0);
                    tv_0.setText(json.getString("0#"));
                    tv_10.setText(json.getString("-10#"));
                    tv_93.setText(json.getString("93#"));
                    tv_97.setText(json.getString("97#"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAsyncPerExecute() {
            }

            @Override
            public void onAsyncNetworkDisconnect() {
            }

            @Override
            public void onAsyncFailed(int requestCode, JSONObject jsonObject) {
                pd.dismiss();
            }

            @Override
            public void onAsyncEndExecute(int requestCode, JSONObject jsonObject) {
                pd.dismiss();
            }
        });
    }

}
