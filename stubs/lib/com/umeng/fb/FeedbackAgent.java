// Stand-in for Umeng feedback (com.umeng.fb), a feedback service that can't be had; written from
// the app's callers: there is nothing to sync and no feedback screen to open.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

    public FeedbackAgent(Context context) {
    }

    public void sync() {
    }

    public void startFeedbackActivity() {
    }
}
