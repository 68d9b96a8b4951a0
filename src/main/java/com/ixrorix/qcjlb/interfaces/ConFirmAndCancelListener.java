/*
 * Generic callback that hands one value of type T back on either confirm or cancel.
 */
package com.ixrorix.qcjlb.interfaces;

public interface ConFirmAndCancelListener<T> {
    public void cancel(T t);
    public void confirm(T t);
}
