/*
 * Handles taps on one row's heart layout. A single tap toggles the player between playing and
 * paused through playWhenReady. A double tap, only while the like box is unchecked, moves the
 * record to the front of the adapter's liked list, saves that list under "videoLike" and checks
 * the box.
 */
package com.dralarel.qwq.video.client.sdk.view;

import com.google.android.exoplayer2.ExoPlayer;

import app.storage.AppUtils;

import com.dralarel.qwq.video.v.sdk.api.Video;

class LikeButtonListener implements MyHeartRelativeLayout.OnTapListener {
    final VideoAdapter owner;
    final VideoAdapter.VideoViewHolder holder;
    final Video.Record record;
    final ExoPlayer player;

    LikeButtonListener(VideoAdapter owner, VideoAdapter.VideoViewHolder holder, Video.Record record, ExoPlayer player) {
        this.owner = owner;
        this.holder = holder;
        this.record = record;
        this.player = player;
    }

    @Override
    public void onSingleTap() {
        if (player.getPlayWhenReady())
       {
           player.setPlayWhenReady(false);

       }else{
           player.setPlayWhenReady(true);

       }
    }

    @Override
    public void onDoubleTap() {
        // Double-tapping a row that is already liked does nothing, so this path never unlikes.
        if (!holder.likeCheckBox.isChecked()) {
            owner.likedRecords.remove(record);
            owner.likedRecords.add(0, record);
            AppUtils.saveList(owner.activity, "videoLike", owner.likedRecords);
            holder.likeCheckBox.setChecked(true);
        }
    }
}
