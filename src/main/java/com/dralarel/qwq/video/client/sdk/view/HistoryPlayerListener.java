/*
 * Reacts to one player's playback for one adapter row. When playback starts, it hides the player
 * controls and the cover image. Unless the record is an ad, it also moves the record to the front
 * of the persisted "videoHistory" list. Every other Player.Listener callback here is an empty
 * override, so only onIsPlayingChanged has any effect. The owner supplies the activity used to
 * load and save the list, and the holder supplies the views it toggles.
 */
package com.dralarel.qwq.video.client.sdk.view;

import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;

import com.google.android.exoplayer2.video.VideoSize;

import com.google.android.exoplayer2.audio.AudioAttributes;

import com.google.android.exoplayer2.DeviceInfo;

import app.storage.AppUtils;

import android.view.View;

import com.dralarel.qwq.video.v.sdk.api.Video;

import java.util.ArrayList;
import java.util.List;

import com.google.android.exoplayer2.source.TrackGroupArray;

import com.google.gson.reflect.TypeToken;

class HistoryPlayerListener implements Player.Listener {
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
        // Only the change into playing is handled. A false value does nothing, so the cover stays
        // hidden once playback has started.
        if (z) {
            holder.playerView.hideController();
            holder.coverImage.setVisibility(View.GONE);
            // Ads are kept out of the history, but their controls and cover are still updated
            // above.
            if (!record.isAd()) {
                // Sets the flag on the row's own record object before saving, so the adapter's
                // record carries it too, not only the stored list.
                record.setSmall(true);
                // The anonymous TypeToken subclass keeps the generic ArrayList<Video.Record> type
                // at runtime for deserializing. The list is read from storage on every start
                // rather than held in memory.
                List<Video.Record> history = AppUtils.loadList(owner.activity, "videoHistory", new TypeToken<ArrayList<Video.Record>>() {}.getType());
                // Move-to-front: remove drops the first element equal to record, then it is
                // inserted at index 0. For example, [A, B, C] with B becomes [B, A, C], and [A, C]
                // with B becomes [B, A, C]. Replaying a record therefore does not add a second
                // entry.
                history.remove(record);
                history.add(0, record);
                // Writes the whole reordered list back under the same key the load used.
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
    public void onTracksChanged(Tracks tracksInfo) {
    }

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
    public void onPositionDiscontinuity(Player.PositionInfo oldState, Player.PositionInfo newState, int reason) {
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

    public void onVideoDimensionsChanged(int i, int i1, int i2, float v) {
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands) {
    }
}
