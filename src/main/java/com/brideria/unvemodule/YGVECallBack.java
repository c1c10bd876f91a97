/*
 * Receives one edit's progress in whole percent, then its output path or a failure.
 */
package com.brideria.unvemodule;

public interface YGVECallBack {
    void onProgress(int progress);

    void onSuccess(String path);

    void onFailure();
}
