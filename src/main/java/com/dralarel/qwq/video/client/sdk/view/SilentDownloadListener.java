/*
 * Acts only at the end of a download task for one record; every earlier progress callback is
 * empty. On completion it builds a record from copyOf(record) that points at the downloaded file.
 * It moves that record to the front of both the persisted "download" and "videoWallpaper" lists,
 * then sets the file as the video wallpaper. Any end without completion shows a long toast
 * instead. A successful download shows no message.
 */
package com.dralarel.qwq.video.client.sdk.view;

import app.storage.AppUtils;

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

class SilentDownloadListener implements DownloadListener {
    final VideoAdapter owner;
    final Video.Record record;

    SilentDownloadListener(VideoAdapter owner, Video.Record record) {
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
        // Success is judged by StatusUtil.isCompleted on the task; errorCause and exc play no part
        // in the choice.
        if (StatusUtil.isCompleted(downloadTask)) {
            Video.Record wallpaper = Video.Record.Companion.copyOf(record);
            // The stored record points at the absolute path of the downloaded file.
            wallpaper.setLocalUri(downloadTask.getFile().getAbsolutePath());
            // The flag is set before both saves, so each list stores it.
            wallpaper.setSmall(true);
            List<Video.Record> download = AppUtils.loadList(owner.activity, "download", new TypeToken<ArrayList<Video.Record>>() {}.getType());
            // Same move-to-front as elsewhere: the first equal entry is removed and the new one
            // goes to index 0, so a repeated download keeps a single entry at the top.
            download.remove(wallpaper);
            download.add(0, wallpaper);
            AppUtils.saveList(owner.activity, "download", download);
            // The wallpaper list is loaded and saved on its own, after the download list is
            // already written.
            List<Video.Record> wp = AppUtils.loadList(owner.activity, "videoWallpaper", new TypeToken<ArrayList<Video.Record>>() {}.getType());
            wp.remove(wallpaper);
            wp.add(0, wallpaper);
            AppUtils.saveList(owner.activity, "videoWallpaper", wp);
            // Starts at 0 and passes getDuration() * 1000L. The long literal makes the product a
            // long, so for example 15 gives 15000L.
            WallpaperUtils.setVideoWallpaper(owner.activity, downloadTask.getFile().getAbsolutePath(), 0L, wallpaper.getDuration() * 1000L);
            // Returning here keeps the failure toast below for tasks that did not complete.
            return;
        }
        Toast.makeText(owner.activity, "\u4e0b\u8f7d\u5931\u8d25", Toast.LENGTH_LONG).show();
    }
}
