// Stand-in for Umeng update (com.umeng.update), an update service that can't be had; written from
// the app's callers: the details of a new version, which never comes.
package com.umeng.update;

public class UpdateResponse {
}
