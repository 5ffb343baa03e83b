package com.obsalio.ring.offline;

import java.util.List;

/**
 * 
 * zip包下载监听
 */
public interface DownloadListener {

    /**
     * Called repeatedly while a package downloads; the manager throttles notification updates but
     * forwards every call to listeners.
     */
    void onProgress(Progress p);

    void onError(DownloadException e);

    void onPostExecute(List<Progress> ps);

    void onPostProgress(int index, Progress p);
}
