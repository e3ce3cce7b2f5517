/*
 * Live wallpaper service whose engine uses ExoPlayer to play a video file, muted and looped, on
 * the wallpaper surface. The file path is read from preferences under "k_wallpaper_path" each time
 * a surface is created. The player is built then, released when the surface is destroyed, and
 * paused or resumed as visibility changes. The engine's single player field is the shared state.
 * Visibility changes while no player exists are ignored because the field is null then.
 */
package com.dralarel.qwq.video.v.sdk.other.wallpaper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;

import app.prefs.PreferenceHelper;

import android.net.Uri;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import app.ui.AppContextHolder;
import app.util.AppLog;

import java.io.File;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;

public class VideoWallpaper extends WallpaperService {
    public static final int DEFAULT_MODE = 0;

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends WallpaperService.Engine {

        private SimpleExoPlayer player;

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);


        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
           //在这里启动媒体播放引擎
            int level = DEFAULT_MODE;
            // An empty or missing path skips playback entirely and only logs a debug message.
            String videoPath = (String) PreferenceHelper.get(AppContextHolder.getInstance().context,"k_wallpaper_path", "");


            if(!TextUtils.isEmpty(videoPath))
           {

               try {

                   // A repeated surface creation releases the earlier player first, so only one
                   // player renders to the surface.
                   if(player != null)
                   {
                       player.release();
                       player = null;
                   }

                   player = new SimpleExoPlayer.Builder(VideoWallpaper.this.getApplicationContext()).build();
                   player.setVideoSurface(holder.getSurface());
                   player.setVolume(0f);//不要声音
                   player.setRepeatMode(Player.REPEAT_MODE_ALL);//循环播发..
                   // Scales to fill the surface while keeping the aspect ratio, cropping what
                   // overflows.
                   player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                   player.setPlayWhenReady(true);//播放
                   DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(VideoWallpaper.this.getApplicationContext(),
                           Util.getUserAgent(VideoWallpaper.this.getApplicationContext(), "VideoWallpaper"));
                   // The stored path is treated as a local file and wrapped in a file URI, which a
                   // progressive source with default extractors reads.
                   ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(new MediaItem.Builder().setUri(Uri.fromFile(new File((videoPath)))).build());

                   player.setMediaSource(mediaSource);
                   // playWhenReady was already set to true, so playback begins as soon as
                   // preparation finishes.
                   player.prepare();

               } catch (Exception e) {
                   // Exceptions are printed and otherwise swallowed, so surface creation does not
                   // throw from here.
                   e.printStackTrace();
               }



           }else{
               AppLog.debug("","videoPath must not be null ");
           }

        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Setting the field to null after release lets onVisibilityChanged skip a player that
            // no longer exists.
            if(player != null)
            {
                player.release();
                player = null;
            }

        }

        @Override
        public void onVisibilityChanged(boolean visible) {

            if(player != null)
            {
                // Pausing through playWhenReady keeps the prepared media and position, so becoming
                // visible again resumes rather than restarts.
                if(visible)
                player.setPlayWhenReady(true);//播放
                else
                player.setPlayWhenReady(false);//停止
            }

        }

    }
}
