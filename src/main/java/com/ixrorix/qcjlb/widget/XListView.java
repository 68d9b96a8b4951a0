/*
 * Extends ListView with a text header that reacts to pulling and a footer that can be tapped.
 * initWithContext adds the header as row 0 and builds the footer text, and setAdapter attaches the
 * footer once. onTouchEvent turns vertical drags at the top of the list into a pull distance and
 * fires onRefresh when released past PULL_DISTANCE. A footer tap fires onLoadMore. The caller must
 * call stopRefresh or stopLoadMore when its work ends, because the busy flags block further calls
 * until then.
 */
package com.ixrorix.qcjlb.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with pull-to-refresh and load-more. Its own header (always row 0) shows while the user
 * pulls the top of the list down; letting go far enough calls onRefresh. Its footer, the last row,
 * calls onLoadMore when tapped.
 */
public class XListView extends ListView {
    /**
     * Pixels of accumulated downward drag needed to arm a refresh.
     */
    private static final int PULL_DISTANCE = 60;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener mListViewListener;
    private TextView mHeaderText;
    private TextView mFooterText;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad = true;
    private boolean mPullRefreshing = false;
    private boolean mPullLoading = false;
    private boolean mFooterAdded = false;
    /**
     * -1 marks that no position is being tracked, so the next MOVE starts from its own y.
     */
    private float mLastY = -1;
    private float mPulled = 0;
    private String mRefreshTime = "";

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        LinearLayout header = new LinearLayout(context);
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        mHeaderText.setPadding(0, 20, 0, 20);
        mHeaderText.setVisibility(View.GONE);
        header.addView(mHeaderText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The header is not selectable, and as a header it shifts every adapter position up by
        // one.
        addHeaderView(header, null, false);

        mFooterText = new TextView(context);
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setPadding(0, 20, 0, 20);
        mFooterText.setText("查看更多");
        mFooterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // the footer goes in once, after every other footer
        if (!mFooterAdded) {
            mFooterAdded = true;
            LinearLayout footer = new LinearLayout(getContext());
            footer.addView(mFooterText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            addFooterView(footer, null, false);
        }
        super.setAdapter(adapter);
        // The footer shows only when load-more is enabled at the time the adapter is set.
        mFooterText.setVisibility(mEnablePullLoad ? View.VISIBLE : View.GONE);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            mHeaderText.setVisibility(View.GONE);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (!enable) {
            mPullLoading = false;
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    public void stopRefresh() {
        mPullRefreshing = false;
        mHeaderText.setVisibility(View.GONE);
    }

    public void stopLoadMore() {
        mPullLoading = false;
        // Restores the footer label that startLoadMore replaced.
        mFooterText.setText("查看更多");
    }

    public void setRefreshTime(String time) {
        mRefreshTime = time;
    }

    private void startLoadMore() {
        // mPullLoading makes repeated taps during one load call onLoadMore only once.
        if (mEnablePullLoad && !mPullLoading && mListViewListener != null) {
            mPullLoading = true;
            mFooterText.setText("正在加载...");
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            mPulled = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            if (mLastY == -1) {
                mLastY = ev.getRawY();
            }
            // Raw screen y is used, so scrolling the list does not change the delta.
            float deltaY = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            // The pull is counted only at the top of the list and while no refresh runs. Once
            // mPulled is positive, upward moves count too, which lets the user back out.
            if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                    && (deltaY > 0 || mPulled > 0)) {
                // The value is clamped at 0. Moves of +30, +30 and +30 give 90, which is past 60,
                // so the header switches to the release text. A later -100 move gives 0 and hides
                // the header.
                mPulled = Math.max(0, mPulled + deltaY);
                mHeaderText.setVisibility(mPulled > 0 ? View.VISIBLE : View.GONE);
                mHeaderText.setText(mPulled > PULL_DISTANCE ? "松开刷新数据" : "下拉刷新\n上次更新：" + mRefreshTime);
            }
            break;
        // Up, cancel and any other action end the gesture.
        default:
            mLastY = -1;
            if (mPulled > PULL_DISTANCE && !mPullRefreshing && mListViewListener != null) {
                mPullRefreshing = true;
                mHeaderText.setText("正在刷新...");
                mListViewListener.onRefresh();
            } else if (!mPullRefreshing) {
                mHeaderText.setVisibility(View.GONE);
            }
            mPulled = 0;
            break;
        }
        // The event still reaches ListView, so normal scrolling and row clicks keep working.
        return super.onTouchEvent(ev);
    }
}
