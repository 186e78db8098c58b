/*
 * Adapts the HTTP library's range-download handler to the SDK's OnDownloadListener. It writes the
 * reply into the target file and forwards start, progress, success and failure events to the
 * listener.
 */
package cn.m4399.operate.control.update.download;

import cn.m4399.operate.model.callback.Callbacks;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import cn.m4399.recharge.utils.common.FtnnLog;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;

class DownloadResponseHandler
extends RangeFileAsyncHttpResponseHandler {
    final Callbacks.OnDownloadListener listener;
    final DownloadTask owner;
    /**
     * Starts false and stays true once set, so the Range header is computed at most once for each
     * handler.
     */
    private boolean resumeSet;

    DownloadResponseHandler(DownloadTask owner, File target, Callbacks.OnDownloadListener listener) {
        super(target);
        this.owner = owner;
        this.listener = listener;
    }

    /**
     * DownloadTask calls this before the request; the library's later call would reset the offset
     * while the reply is being written.
     */
    @Override
    public void updateRequestHeaders(HttpUriRequest request) {
        if (!resumeSet) {
            resumeSet = true;
            super.updateRequestHeaders(request);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable error, File response) {
        FtnnLog.v("doDownload, dowload onFailure: " + error.getMessage());
        // The status code and the throwable's localized message go to the listener;
        // DownloadListener shows the message as a toast and decides on a retry.
        this.listener.onDownloadFail(statusCode, error.getLocalizedMessage());
    }

    @Override
    public void onProgress(int byteWrote, int totalSize) {
        super.onProgress(byteWrote, totalSize);
        FtnnLog.v("doDownload, onProgress, written:total = " + byteWrote + ": " + totalSize);
        this.listener.onDownloadProgress(byteWrote, totalSize);
    }

    @Override
    public void onStart() {
        super.onStart();
        FtnnLog.v("doDownload, onStart...");
        this.listener.onDownloadStart();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, File response) {
        FtnnLog.d("doDownload, download patch(apk) onSuccess " + statusCode);
        // Besides 200 and 206 (partial content), 416 is accepted: a server answers Range Not
        // Satisfiable when the requested start is at or past the end, as with an already complete
        // file. Any other code is reported as a failure with a null message.
        if (statusCode != 200 && statusCode != 206 && statusCode != 416) {
            FtnnLog.v("doDownload, abnormal circumstance in download progress : {" + statusCode + "}");
            this.listener.onDownloadFail(statusCode, null);
        } else {
            this.listener.onDownloadSuccess();
        }
    }
}
