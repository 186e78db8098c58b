/*
 * Single-method hook through which the background upgrade check reports its CheckApkResult.
 */
package cn.m4399.operate.control.update;

import cn.m4399.operate.model.CheckApkResult;

public interface CheckCallback {
    public void onCheckFinished(CheckApkResult result);
}
