// Stand-in for Umeng update (com.umeng.update), an update service that can't be had; written from
// the app's callers: receives the answer of an update check (status 1: no update).
package com.umeng.update;

public interface UmengUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse response);
}
