/*
 * Handles the end of a download task for one record; all progress callbacks are empty. On
 * completion it builds a record from copyOf(record) that points at the downloaded file and moves
 * it to the front of the persisted "download" list only. It then shows a long toast containing the
 * file path and sets the file as the video wallpaper. Any end without completion shows a different
 * long toast.
 */
package com.dralarel.qwq.video.client.sdk.view;

import app.storage.AppUtils;
import app.ui.AppContextHolder;

import android.widget.Toast;

import com.dralarel.qwq.video.v.sdk.api.Video;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import app.util.WallpaperUtils;

class ToastDownloadListener implements DownloadListener {
    final VideoAdapter owner;
    final Video.Record record;

    ToastDownloadListener(VideoAdapter owner, Video.Record record) {
        this.owner = owner;
        this.record = record;
    }

    @Override
    public void taskStart(DownloadTask downloadTask) {
    }

    @Override
    public void fetchProgress(DownloadTask downloadTask, int i, long j) {
    }

    @Override
    public void connectTrialEnd(DownloadTask downloadTask, int i, Map<String, List<String>> map) {
    }

    @Override
    public void fetchStart(DownloadTask downloadTask, int i, long j) {
    }

    @Override
    public void fetchEnd(DownloadTask downloadTask, int i, long j) {
    }

    @Override
    public void connectEnd(DownloadTask downloadTask, int i, int i2, Map<String, List<String>> map) {
    }

    @Override
    public void connectTrialStart(DownloadTask downloadTask, Map<String, List<String>> map) {
    }

    @Override
    public void connectStart(DownloadTask downloadTask, int i, Map<String, List<String>> map) {
    }

    @Override
    public void downloadFromBreakpoint(DownloadTask downloadTask, BreakpointInfo downloadInfo) {
    }

    @Override
    public void downloadFromBeginning(DownloadTask downloadTask, BreakpointInfo downloadInfo, ResumeFailedCause errorKind) {
    }

    @Override
    public void taskEnd(DownloadTask downloadTask, EndCause errorCause, Exception exc) {
        // Success is judged by StatusUtil.isCompleted on the task; errorCause and exc do not
        // affect the branch.
        if (StatusUtil.isCompleted(downloadTask)) {
            Video.Record wallpaper = Video.Record.Companion.copyOf(record);
            wallpaper.setLocalUri(downloadTask.getFile().getAbsolutePath());
            wallpaper.setSmall(true);
            // Move-to-front on the "download" list: the first equal entry is removed, then the new
            // one is inserted at index 0.
            List<Video.Record> download = AppUtils.loadList(owner.activity, "download", new TypeToken<ArrayList<Video.Record>>() {}.getType());
            download.remove(wallpaper);
            download.add(0, wallpaper);
            // Unlike the silent listener, nothing is added to the "videoWallpaper" list here.
            AppUtils.saveList(owner.activity, "download", download);
            // Uses the context held by AppContextHolder rather than the owner's activity. The
            // message ends with the file's absolute path.
            Toast.makeText(AppContextHolder.getInstance().context, "\u89c6\u9891\u4e0b\u8f7d\u5b8c\u6210,\u5df2\u50a8\u5b58\u81f3 " + downloadTask.getFile().getAbsolutePath(), Toast.LENGTH_LONG).show();
            // Same arguments as the silent path: start 0 and getDuration() * 1000L in long
            // arithmetic, so for example 20 gives 20000L.
            WallpaperUtils.setVideoWallpaper(owner.activity, downloadTask.getFile().getAbsolutePath(), 0L, wallpaper.getDuration() * 1000L);
            return;
        }
        // Shown for cancelled, failed or otherwise incomplete tasks.
        Toast.makeText(owner.activity, "\u4e0b\u8f7d\u5931\u8d25", Toast.LENGTH_LONG).show();
    }
}
