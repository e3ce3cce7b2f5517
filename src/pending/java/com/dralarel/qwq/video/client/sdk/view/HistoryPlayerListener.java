package com.dralarel.qwq.video.client.sdk.view;

import trackselection.TrackSelectionArray;

import playback.Timeline;
import playback.MediaItem;
import playback.TracksInfo;
import playback.MediaMetadata;
import playback.PlaybackParameters;
import playback.VideoPlayer;

import video.VideoSize;

import audio.AudioAttributes;

import device.DeviceInfo;

import app.storage.AppUtils;

import android.view.View;

import com.dralarel.qwq.video.v.sdk.api.Video;

import java.util.ArrayList;
import java.util.List;

import source.TrackGroupArray;

import reflect.TypeTokenBase;

/**
 * Player listener that maintains the "videoHistory" list. Every callback except onIsPlayingChanged
 * is empty.
 */
class HistoryPlayerListener implements VideoPlayer.Listener {
    final VideoAdapter owner;
    final VideoAdapter.VideoViewHolder holder;
    final Video.Record record;

    HistoryPlayerListener(VideoAdapter owner, VideoAdapter.VideoViewHolder holder, Video.Record record) {
        this.owner = owner;
        this.holder = holder;
        this.record = record;
    }

    @Override
    public void onLoadingChanged(boolean z) {
    }

    @Override
    public void onPlaybackStateChanged(int i) {
    }

    @Override
    public void onIsPlayingChanged(boolean z) {
        // Runs on every switch into playing, including resume after a pause, so the history write
        // repeats each time.
        if (z) {
            // Once playback runs, the controller and the cover image are hidden.
            holder.playerView.hideController();
            holder.coverImage.setVisibility(View.GONE);
            // Ads are never written to history.
            if (!record.isAd()) {
                // setSmall changes record itself rather than a copy, unlike the download
                // listeners, so the adapter's object changes too.
                record.setSmall(true);
                List<Video.Record> history = AppUtils.loadList(owner.activity, "videoHistory", new TypeTokenBase<ArrayList<Video.Record>>() {}.getType());
                // Removing and then inserting at 0 moves an equal record to the top. Nothing here
                // trims the list, so each new video adds one entry.
                history.remove(record);
                history.add(0, record);
                AppUtils.saveList(owner.activity, "videoHistory", history);
            }
        }
    }

    @Override
    public void onRepeatModeChanged(int i) {
    }

    @Override
    public void onVolumeChanged(float f) {
    }

    @Override
    public void onPlayerStateChanged(boolean z, int i) {
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int i) {
    }

    @Override
    public void onCues(List list) {
    }

    @Override
    public void onTracksInfoChanged(TracksInfo tracksInfo) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean z) {
    }

    @Override
    public void onPlayWhenReadyChanged(boolean z, int i) {
    }

    @Override
    public void onPositionDiscontinuity(VideoPlayer.PositionInfo oldState, VideoPlayer.PositionInfo newState, int reason) {
    }

    @Override
    public void onAudioSessionIdChanged(int i) {
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean z) {
    }

    @Override
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
    }

    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
    }

    @Override
    public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
    }

    @Override
    public void onStaticMetadataChanged(List trackGroups) {
    }

    @Override
    public void onSurfaceSizeChanged(int i, int i1) {
    }

    @Override
    public void onDeviceVolumeChanged(int i, boolean z) {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
    }

    @Override
    public void onRenderedFirstFrame() {
    }

    @Override
    public void onVideoDimensionsChanged(int i, int i1, int i2, float v) {
    }

    @Override
    public void onEvents(VideoPlayer player, VideoPlayer.Events events) {
    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onAvailableCommandsChanged(VideoPlayer.Commands availableCommands) {
    }
}
