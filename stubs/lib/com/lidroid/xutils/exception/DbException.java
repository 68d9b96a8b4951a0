// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's callers: a failure of DbUtils.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    private static final long serialVersionUID = 1L;

    public DbException(Throwable cause) {
        super(cause);
    }
}
