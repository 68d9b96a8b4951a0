/*
 * Searches users by name and lets the current user follow or unfollow each result. A submit tap
 * runs searchUser, which stores the query, replaces the shared list with the parsed UserBeans and
 * calls loadData to rebuild the adapter or show the empty notice. Follow and unfollow requests
 * both rerun the stored query through onRefresh, so each row's button reflects the server's new
 * state. The search views are set up only when a network connection is available at creation.
 */
package com.ixrorix.qcjlb.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.adapter.BaseAdapter;
import com.ixrorix.qcjlb.bean.BannerBean;
import com.ixrorix.qcjlb.bean.PersonBean;
import com.ixrorix.qcjlb.bean.TopicBean;
import com.ixrorix.qcjlb.bean.UserBean;
import com.ixrorix.qcjlb.fragment.BannerFragment;
import com.ixrorix.qcjlb.util.BitmapHelp;
import com.ixrorix.qcjlb.util.network.CheckNetUtil;
import com.ixrorix.qcjlb.util.network.MyAsyncTask;
import com.ixrorix.qcjlb.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 车友搜索
 */
public class FriendSearchActivity extends BaseActivity implements
        XListView.IXListViewListener, View.OnClickListener, BannerFragment.IAdItemOnClickedListener {
    private String TAG = FriendSearchActivity.class.getSimpleName();
    private XListView list_search_info;
    private EditText et_search_content;
    private ImageView img_search_submit;
    private BaseAdapter<UserBean> adapter;
    private TextView tv_tuijian;
    /**
     * Current search results, cleared and refilled on each successful search; the adapter reads
     * rows straight from it.
     */
    private List<UserBean> list = new ArrayList<UserBean>();
    /**
     * Last submitted query, kept so onRefresh and the follow actions can repeat the same search.
     */
    private String info = "";
    private TextView tv_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        // Without a connection the offline layout is shown and initView is skipped, so the search
        // views are never looked up in that case.
        if (!CheckNetUtil.isNetworkAvailable(this)) {
            setContentView(R.layout.no_wifi);
            myToast("网络未连接，请稍后重试！");
        }else{
            setContentView(R.layout.friend_search_activity);
            initView();
        }
        getMyActionBar(this, "车友搜索");
    }

    public void initView() {
        list_search_info = (XListView) findViewById(R.id.list_friend_search);
        list_search_info.setPullRefreshEnable(true);
        list_search_info.setPullLoadEnable(false);
        list_search_info.setXListViewListener(this);

        et_search_content = (EditText) findViewById(R.id.et_search_content);
        img_search_submit = (ImageView) findViewById(R.id.img_search_submit);
        tv_tuijian = (TextView) findViewById(R.id.tv_tuijian);
        tv_empty = (TextView) findViewById(R.id.tv_empty);

        img_search_submit.setOnClickListener(this);
        // Toggles between a search icon inside the empty field and a visible submit button once
        // non-blank text is typed.
        et_search_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!et_search_content.getText().toString().trim().isEmpty()) {
                    et_search_content.setCompoundDrawables(null, null, null, null);
                    img_search_submit.setVisibility(View.VISIBLE);
                } else {
                    // setCompoundDrawables draws nothing without bounds, so they are set from the
                    // drawable's minimum size first.
                    Drawable dr = getResources().getDrawable(R.drawable.search);
                    dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
                    et_search_content.setCompoundDrawables(dr, null, null, null);
                    img_search_submit.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Unfollows the given user id; on success the search reruns so the row's button switches back
     * to follow.
     */
    private void delAttention(String uid){
        pd.show();
        PersonBean.getDelAttention(context, new MyAsyncTask.IAsyncListener() {
            @Override
            public void onAsyncPerExecute() {

            }

            @Override
            public void onAsyncSucceed(int requestCode, JSONObject resultObj) {
                pd.dismiss();
                onRefresh();
                myToast("取消成功！");
            }

            @Override
            public void onAsyncNetworkDisconnect() {

            }

            @Override
            public void onAsyncFailed(int requestCode, JSONObject resultObj) {
                pd.dismiss();
                myToast("取消失败！");
            }

            @Override
            public void onAsyncEndExecute(int requestCode, JSONObject resultObj) {

            }
        }, uid);

    }

    /**
     * Follows the given user id; on success the current query is searched again to refresh the row
     * states.
     */
    public void  attentionUser(String uid){
        pd.show();
        TopicBean.attentionUser(context,new MyAsyncTask.IAsyncListener() {
            @Override
            public void onAsyncSucceed(int requestCode, JSONObject resultObj) {
                pd.dismiss();
                myToast("操作成功");
                onRefresh();
            }

            @Override
            public void onAsyncFailed(int requestCode, JSONObject resultObj) {
                pd.dismiss();
                try {
                    // On failure the server's data_info text is shown as the message; if that
                    // field is missing nothing is shown.
                    String sign = resultObj.getString("data_info");
                    myToast(sign);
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
            public void onAsyncEndExecute(int requestCode, JSONObject resultObj) {

            }
        }, uid);
    }

    /**
     * Stores the query before sending it so a later refresh repeats the same search.
     */
    public void searchUser(String info_Str) {
        info = info_Str;
        pd.show();
        TopicBean.getSearchUser(context, new MyAsyncTask.IAsyncListener() {
            @Override
            public void onAsyncPerExecute() {

            }

            @Override
            public void onAsyncSucceed(int requestCode, JSONObject resultObj) {
                pd.dismiss();
                // After the first completed search the heading reads as search results instead of
                // the initial title.
                tv_tuijian.setText("搜索结果");
                try {
                    JSONArray arr = resultObj.getJSONArray("data_info");
                    // An empty result clears the list, so loadData then hides the list and shows
                    // the empty notice.
                    if (arr.equals("[]") || arr.length() == 0) {
                        list.clear();
                        myToast("没有搜索结果");
                        loadData();
                    } else {
                        list.clear();
                        for (int i = 0; i < arr.length(); i += 1) {
                            UserBean bean = new UserBean();
                            JSONObject json = arr.getJSONObject(i);
                            // Maps server fields onto UserBean: user_nice to nickname, user_pic to
                            // avatar, uid to id, state to attention.
                            bean.nickname = json.getString("user_nice");
                            bean.avatar = json.getString("user_pic");
                            bean.id = json.getString("uid");
                            bean.attention = json.getString("state");
                            list.add(bean);
                        }
                        loadData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAsyncFailed(int requestCode, JSONObject resultObj) {
                // A failed request leaves the list untouched, so loadData redraws whatever results
                // were shown before.
                pd.dismiss();
                myToast("没有搜索结果");
                loadData();
            }

            @Override
            public void onAsyncNetworkDisconnect() {

            }

            @Override
            public void onAsyncEndExecute(int requestCode, JSONObject resultObj) {

            }
        }, info_Str);
    }

    @Override
    public void onItemClicked(View view, int i, BannerBean bannerBean) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the submit button is handled; a blank query shows an inline error instead of
            // searching.
            case R.id.img_search_submit:
                String search_content = et_search_content.getText().toString().trim();
                if (search_content.isEmpty()) {
                    et_search_content.setError("请输入搜索内容");
                } else {
                    searchUser(search_content);
                }
                break;
        }
    }

    /**
     * Builds a new adapter over the current list on each call and shows either the list or the
     * empty notice, depending on whether it has any entries.
     */
    private void loadData() {
        adapter = new BaseAdapter<UserBean>(this) {

            class Holder {
                ImageView photo;
                TextView name;
                ImageView atten;
            }

            //EFFECTS: 获得数据发送到屏幕上
            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                Holder holder;
                // Reads the activity's list directly, the same object handed to setbeans below.
                final UserBean bean = FriendSearchActivity.this.list.get(i);
                if (view == null) {
                    holder = new Holder();
                    view = LayoutInflater.from(FriendSearchActivity.this).inflate(R.layout.friend_search_item, null);
                    holder.photo = (ImageView) view.findViewById(R.id.img_photo);
                    holder.name = (TextView) view.findViewById(R.id.tv_name);
                    holder.atten = (ImageView) view.findViewById(R.id.img_atten);
                    view.setTag(holder);
                } else {
                    holder = (Holder) view.getTag();
                }
                holder.name.setText(bean.nickname);
                BitmapHelp.getBitmapPhoto(context).display(holder.photo,bean.avatar);
                // The signed-in user's own entry hides the follow button, so no one can follow
                // themselves.
                if(bean.id.equals(UserBean.getUserInfo(context).id)){
                    holder.atten.setVisibility(View.GONE);
                }else{
                    holder.atten.setVisibility(View.VISIBLE);
                }

                // State "0" means not yet followed and shows the follow image; any other value
                // shows the cancel image.
                if("0".equals(bean.attention)){
                    holder.atten.setImageDrawable(getResources().getDrawable(R.drawable.attention));
                } else {
                    holder.atten.setImageDrawable(getResources().getDrawable(R.drawable.cancle));
                }
                holder.atten.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same state check picks the action: "0" follows, anything else
                        // unfollows.
                        if("0".equals(bean.attention)){
                            attentionUser(bean.id);
                        }else{
                            delAttention(bean.id);
                        }
                    }
                });

                return view;
            }
        };
        if(list.size() == 0 ){
            list_search_info.setVisibility(View.GONE);
            tv_empty.setVisibility(View.VISIBLE);
        }else{
            list_search_info.setVisibility(View.VISIBLE);
            tv_empty.setVisibility(View.GONE);
            adapter.setbeans(list);
            adapter.notifyDataSetChanged();
            // Used here only to stop the pull indicators and stamp the time; it loads no further
            // data.
            onLoadMore();
            list_search_info.setAdapter(adapter);
        }
    }

    @Override
    public void onRefresh() {
        searchUser(info);
    }

    @Override
    public void onLoadMore() {
        list_search_info.stopLoadMore();
        list_search_info.stopRefresh();
        list_search_info.setRefreshTime(time());
    }
}
