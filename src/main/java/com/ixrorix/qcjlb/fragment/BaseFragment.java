/*
 * Base fragment for subclasses. In onCreate it caches the host activity as context, the private
 * "userInfo" preferences and a non-cancelable spinner ProgressDialog to show during requests;
 * showToast uses the cached context.
 */
package com.ixrorix.qcjlb.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * 自定义碎片的基础类
 *
 */
public class BaseFragment extends Fragment {

    protected Context context = null;
    protected SharedPreferences sharedPreferences = null;
    /**
     * 加载圈
     */
    public ProgressDialog pd ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();
        // sharedPreferences is still null here, so getSharedPreferences opens "userInfo" through
        // the context set on the line above.
        this.sharedPreferences = getSharedPreferences();
        pd =  new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setCancelable(false);
        pd.setMessage("正在请求数据...");
    }

    /**
     * 获取程序环境
     *
     * @return
     */
    public Context getContext() {
        return getActivity();
    }

    /**
     * 获取SharedPreferences
     *
     * @return
     */
    protected SharedPreferences getSharedPreferences() {
        // Returns the cached instance once onCreate has stored it; until then it opens the
        // "userInfo" file from context.
        if (sharedPreferences == null)
            return context.getSharedPreferences("userInfo",
                    Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    /**
     * 短暂时间内的显示消息提示信息
     *
     * @param content 显示内容
     */
    protected void showToast(String content) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }
}
