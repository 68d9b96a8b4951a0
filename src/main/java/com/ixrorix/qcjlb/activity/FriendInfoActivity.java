/*
 * Shows a pull-to-refresh, paged list of the latest friend posts. getListData requests one page by
 * index through TopicBean.getMyFriend and parses each returned object into a TopicBean. Each page
 * is appended to the shared list, and a fresh adapter is then rebuilt over the whole list.
 * startIndex is the page cursor: onLoadMore advances it, onRefresh resets it to zero after
 * clearing the list, and a failed request rolls it back. refresh() stops both XListView indicators
 * after every outcome.
 */
package com.ixrorix.qcjlb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.adapter.BaseAdapter;
import com.ixrorix.qcjlb.adapter.ImageGridViewAdapter;
import com.ixrorix.qcjlb.bean.BannerBean;
import com.ixrorix.qcjlb.bean.TopicBean;
import com.ixrorix.qcjlb.fragment.BannerFragment;
import com.ixrorix.qcjlb.util.BitmapHelp;
import com.ixrorix.qcjlb.util.network.MyAsyncTask;
import com.ixrorix.qcjlb.widget.MyGridView;
import com.ixrorix.qcjlb.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 车友最新动态
 */
public class FriendInfoActivity extends BaseActivity implements
        XListView.IXListViewListener, View.OnClickListener, BannerFragment.IAdItemOnClickedListener {

    private String TAG = FriendInfoActivity.class.getSimpleName();
    /**
     * Replaced each time a row with images is bound, so it only refers to the most recently bound
     * row's grid adapter.
     */
    private ImageGridViewAdapter img_adapter;
    private XListView list_friend_info;
    private BaseAdapter<TopicBean> adapter;
    /**
     * Holds every post from page 0 up to startIndex and is handed to the adapter whole; only
     * onCreate and onRefresh empty it.
     */
    public List<TopicBean> list = new ArrayList<TopicBean>();
    /**
     * Page number of the most recent request; the list scroll position after loading is also
     * derived from it, at ten items per page.
     */
    private int startIndex = 0; //start from zero
    private TextView tv_info_null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.friend_info_activity);
        getMyActionBar(this, "好友动态");
        initView();

        // Start from an empty list so the first page is not appended to stale entries.
        list.clear();
        getListData("0");
    }

    /**
     * Load more stays off here and is switched on only after a page arrives holding at least ten
     * posts.
     */
    public void initView() {
        list_friend_info = (XListView) findViewById(R.id.list_friend_info);
        list_friend_info.setPullRefreshEnable(true);
        list_friend_info.setPullLoadEnable(false);
        list_friend_info.setXListViewListener(this);

        tv_info_null = (TextView) findViewById(R.id.tv_info_null);
    }

    /**
     * The index string is the page number passed to the request; the dialog shown here is
     * dismissed in the success and failure callbacks.
     */
    public void getListData(String index) {
        pd.show();
        TopicBean.getMyFriend(context, new MyAsyncTask.IAsyncListener() {
            @Override
            public void onAsyncPerExecute() {

            }

            @Override
            public void onAsyncSucceed(int requestCode, JSONObject resultObj) {
                pd.dismiss();
                try {
                    JSONArray arr = resultObj.getJSONArray("data_info");
                    // An empty batch on page 0 means there are no posts, so the empty notice
                    // replaces the list; on a later page it only means the previous page was the
                    // last.
                    if (arr.equals("[]") || arr.length() == 0) {
                        refresh();
                        if(startIndex == 0) {
                            tv_info_null.setVisibility(View.VISIBLE);
                            list_friend_info.setVisibility(View.GONE);
                        } else {
                            list_friend_info.setPullLoadEnable(false);
                        }
                    } else {
                        for (int i = 0; i < arr.length(); i += 1) {
                            // A batch of ten or more is taken as a full page, so more may follow;
                            // a shorter batch disables loading more.
                            if(arr.length()>=10) {
                                list_friend_info.setPullLoadEnable(true);
                            }else{
                                list_friend_info.setPullLoadEnable(false);
                            }
                            TopicBean bean = new TopicBean();

                            JSONObject json = arr.getJSONObject(i);
                            bean.setId(json.getString("id"));
                            bean.setName(json.getString("name"));
                            bean.setCreateId(json.getString("createUid"));
                            // Titles of 17 or more characters are cut to their first 17 and get
                            // "..." appended, so a 20-character title shows 17 characters plus
                            // "...".
                            if(json.getString("title") != null && json.getString("title").length() >= 17) {
                                bean.setTitle(json.getString("title").substring(0, 17) + "...");
                            } else if(json.getString("title") != null){
                                bean.setTitle(json.getString("title"));
                            }

                            // Same rule as the title with a 70-character limit, e.g. a
                            // 90-character body shows its first 70 characters plus "...".
                            if(json.getString("content").length() >= 70) {
                                bean.setContent(json.getString("content").substring(0, 70) + "...");
                            } else {
                                bean.setContent(json.getString("content"));
                            }
                            // The reply count is read as an int and stored as text for direct
                            // display.
                            bean.setReplyCount(json.getInt("replyCount") + "");
                            bean.setAddress(json.getString("address"));
                            bean.setUserPic(json.getString("userPic"));
                            bean.setCreateTime(json.getString("createTime"));
                            bean.setSubClass(json.getString("subClass"));
                            bean.setImg(json.getString("imgs"));
                            list.add(bean);
                        }

                        // The adapter is rebuilt on every successful page but always bound to the
                        // full accumulated list.
                        adapter = new BaseAdapter<TopicBean>(FriendInfoActivity.this) {

                            class Holder {
                                ImageView photo;
                                TextView title;
                                TextView name;
                                TextView content;
                                TextView nums;
                                TextView time;
                                MyGridView gv_image;
                            }


                            //EFFECTS: 获得数据发送到屏幕上
                            public View getView(int position, View convertView, ViewGroup view) {

                                Holder holder;
                                // beans is the list given to setbeans below, so position indexes
                                // every page loaded so far.
                                final TopicBean bean = beans.get(position);
                                // Rows are inflated once and then recycled; the Holder tag saves
                                // repeating the findViewById lookups.
                                if (convertView == null) {
                                    holder = new Holder();
                                    convertView = LayoutInflater.from(FriendInfoActivity.this)
                                            .inflate(R.layout.friend_info_item, null);
                                    holder.gv_image = (MyGridView) convertView.findViewById(R.id.gv_image);
                                    holder.photo = (ImageView) convertView.findViewById(R.id.img_photo);
                                    holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                                    holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                                    holder.content = (TextView) convertView
                                            .findViewById(R.id.tv_content);
                                    holder.nums = (TextView) convertView.findViewById(R.id.tv_nums);
                                    holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                                    convertView.setTag(holder);
                                } else {
                                    holder = (Holder) convertView.getTag();
                                }

                                holder.title.setText(bean.getTitle());
                                if (bean.getContent() != null && !bean.getContent().isEmpty()) {
                                    // Content is rendered as HTML so any markup in the post text
                                    // is formatted rather than shown raw.
                                    holder.content.setText(Html.fromHtml(bean.getContent()));
                                }
                                holder.name.setText(bean.getName());
                                holder.nums.setText(bean.getReplyCount());
                                holder.time.setText(bean.getCreateTime());

                                if (bean.getUserPic() != null && !bean.getUserPic().isEmpty()) {
                                    BitmapHelp.getBitmapPhoto(context).display(holder.photo, bean.getUserPic());
                                }

                                if (bean.getImg() != null && !bean.getImg().isEmpty()) {
                                    // imgs is a comma-separated list of which at most three are
                                    // shown, e.g. "a,b,c,d" gives a, b, c; a row with no images
                                    // hides the grid.
                                    String[] sourceStrArray = bean.getImg().split(",");
                                    List<String> listb = new ArrayList<String>();
                                    for (int i = 0; i < (sourceStrArray.length > 3 ? 3 : sourceStrArray.length); i++) {
                                        listb.add(sourceStrArray[i]);
                                    }
                                    holder.gv_image.setVisibility(View.VISIBLE);
                                    img_adapter = new ImageGridViewAdapter(FriendInfoActivity.this, listb,
                                            null);
                                    holder.gv_image.setAdapter(img_adapter);
                                } else {
                                    holder.gv_image.setVisibility(View.GONE);
                                }

                                convertView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Opens the post detail with sign "1" and the post id;
                                        // bean is final so each row's listener keeps its own post.
                                        Intent intent = new Intent(FriendInfoActivity.this, TopicDetailActivity.class);
                                        intent.putExtra("sign","1");
                                        intent.putExtra("id", bean.getId());
                                        startActivity(intent);
                                    }
                                });
                                return convertView;
                            }
                        };
                        // The indicators are stopped before the new adapter is attached, so the
                        // list is rebuilt after the refresh header closes.
                        adapter.setbeans(list);
                        adapter.notifyDataSetChanged();
                        refresh();
                        list_friend_info.setAdapter(adapter);
                        // Scrolls to the first item of the page just loaded: with startIndex 2 and
                        // 25 items it selects 20; with only 15 items, 20 exceeds the size, so it
                        // selects (2-1)*10+1 = 11.
                        if (startIndex * 10 <= list.size()) {
                            list_friend_info.setSelection(startIndex * 10);
                        } else {
                            list_friend_info.setSelection((startIndex - 1) * 10 + 1);
                        }
                    } //else end
                } catch (JSONException e) {
                    // A malformed response only stops the indicators; items already parsed from
                    // this batch stay in the list.
                    refresh();
                    e.printStackTrace();
                }
            }

            @Override
            public void onAsyncFailed(int requestCode, JSONObject resultObj) {
                pd.dismiss();
                refresh();
                // Rolling back the page cursor makes the next load more request the same page
                // again; page 0 is never decremented below zero.
                if (startIndex != 0) {
                    startIndex--;
                }
                myToast("请求失败，请稍后重试！");
            }

            @Override
            public void onAsyncNetworkDisconnect() {

            }

            @Override
            public void onAsyncEndExecute(int requestCode, JSONObject resultObj) {

            }
        }, index);
    }

    @Override
    public void onItemClicked(View view, int i, BannerBean bannerBean) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {
        list.clear();
        startIndex = 0;
        getListData("0");

    }

    @Override
    public void onLoadMore() {
        startIndex++;
        getListData(startIndex + "");
    }

    /**
     * Closes both the pull-to-refresh and load-more indicators and stamps the refresh time; called
     * on every outcome of a request.
     */
    private void refresh() {
        list_friend_info.stopLoadMore();
        list_friend_info.stopRefresh();
        list_friend_info.setRefreshTime(time());
    }
}
