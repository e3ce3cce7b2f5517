/*
 * Shows one video record as a full page: an empty ad container for ads, or for other records a
 * looping ExoPlayer with cover, author avatar, counts and like and collection checkboxes. bindItem
 * is the main entry: it reloads both stored lists, resets the shared views, releases any previous
 * player and builds a new one on the PlayerView. Later callbacks act on whatever player that
 * PlayerView holds: visibility changes, resume and onPause play or pause it, and onDestroyView
 * releases it. Checkbox and double-tap handlers change the in-memory lists and save them whole
 * through AppUtils under "videoLike" and "collection". firstBind holds off playback until bindItem
 * has run once.
 */
package app.video.ui

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import app.image.RoundedCorners
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.ui.AppContextHolder
import app.ui.NumberFormats

import com.bumptech.glide.Glide
import com.google.android.exoplayer2.ui.PlayerView
import com.dralarel.qwq.video.v.sdk.R
import com.dralarel.qwq.video.v.sdk.api.IResume
import com.dralarel.qwq.video.v.sdk.api.Video
import com.dralarel.qwq.video.client.sdk.view.MyHeartRelativeLayout

import app.handler.MainThreadHandler

import java.math.BigDecimal

import app.util.AppLog

import app.storage.AppUtils

class VideoFragment2 : BaseViewFragment(), IResume {
    /**
     * Index from the latest bindItem call, read back through getPosition.
     */
    private var position = INITIAL_POSITION
    /**
     * In-memory copies of the stored lists, newest first; the listeners edit these fields and save
     * the whole list after each change.
     */
    private var likeRecords = mutableListOf<Video.Record>()
    private var collectionRecords = mutableListOf<Video.Record>()
    /**
     * Stays true until the first bindItem finishes, for ads too; only then do onVisibilityChanged
     * and resume start playback.
     */
    private var firstBind = true

    companion object {
        const val INITIAL_POSITION = 0
    }

    /**
     * Becoming visible plays only after a bind, while hiding always pauses; with no player
     * attached, the safe call does nothing.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) {
            if (!firstBind) {
                requireView().findViewById<PlayerView>(R.id.playerView).player?.play()
            }
        } else {
            requireView().findViewById<PlayerView>(R.id.playerView).player?.pause()
        }
    }

    override fun onBackPressed(): Boolean {
        pausePlayer()
        return true
    }

    /**
     * Only videoAd and position are used; isHigh, result and source are ignored here.
     */
    override fun bindItem(
        position: Int,
        videoAd: Video.Record?,
        isHigh: Boolean?,
        result: Int?,
        source: String?
    ) {
        // Throws NullPointerException on a null record and smart-casts videoAd to non-null for the
        // rest of the method.
        videoAd!!
        // The collection and like lists are reloaded from storage on every bind.
        collectionRecords = AppUtils.loadList(
            AppContextHolder.getInstance().context,
            "collection",
            CollectionBindTypeToken().type
        )
        likeRecords = AppUtils.loadList(AppContextHolder.getInstance().context, "videoLike", LikeTypeToken().type)
        this.position = position
        // The same views serve every bind, so state from the previous record is reset first: ad
        // container emptied and hidden, user info hidden, follow invisible but still taking space,
        // alpha back to 1.
        requireView().findViewById<FrameLayout>(R.id.videoAdLayout).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.videoAdLayout).removeAllViews()
        requireView().findViewById<LinearLayout>(R.id.userInfoLayout).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.follow).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.follow).alpha = 1f
        // For ads only the empty ad container is shown; no player, counts or listeners are set up
        // on this branch.
        if (videoAd.isAd) {
            requireView().findViewById<FrameLayout>(R.id.videoAdLayout).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.userInfoLayout).visibility = View.VISIBLE
            // Avatar is center-cropped, then rounded with a radius of dp_34 in pixels; the 0 and 1
            // are passed to app.image.RoundedCorners as they stand.
            Glide.with(AppContextHolder.getInstance().context)
                .load(videoAd.authorHeadUri)
                .apply(
                    RequestOptions.bitmapTransform(
                        MultiTransformation(
                            CenterCrop(),
                            RoundedCorners(
                                AppContextHolder.getInstance().context.resources.getDimensionPixelSize(
                                    R.dimen.dp_34
                                ),
                                0,
                                1
                            )
                        )
                    )
                )
                .into(requireView().findViewById<ImageView>(R.id.userInfoImage))
            // A new player is built on each non-ad bind, after the previous one is released.
            // context!! throws if the fragment is detached.
            requireView().findViewById<PlayerView>(R.id.playerView).player?.release()
            val player = ExoPlayer.Builder(context!!).apply {
                setLoadControl(DefaultLoadControl())
                setMediaSourceFactory(AppContextHolder.getInstance().videoSource)
            }
                .build()
                .apply {
                    // Plays as soon as it is ready, and repeat-all over a single item loops that
                    // one video.
                    setPlayWhenReady(true)
                    // start of the first item, time left unset
                    seekTo(0, C.TIME_UNSET)
                    setRepeatMode(Player.REPEAT_MODE_ALL)
                }
            requireView().findViewById<PlayerView>(R.id.playerView).setPlayer(player)
            val videoUri = videoAd.videoUri!!
            val mediaSource = MediaItem.Builder()
                .apply { setUri(videoUri) }
                .build()
            val videos = listOf(mediaSource)
            // Passing true resets the position, so playback starts at the beginning of the only
            // item.
            player.setMediaItems(videos, true)
            player.prepare()
            requireView().findViewById<PlayerView>(R.id.playerView).keepScreenOn = true
            // The cover stays in view until the player first starts loading; from then on the
            // thumbnail is GONE and the controller is hidden.
            player.addListener(object : Player.Listener {

                override fun onIsLoadingChanged(loading: Boolean) {
                    if (loading) {
                        requireView().findViewById<PlayerView>(R.id.playerView).hideController()
                        requireView().findViewById<ImageView>(R.id.videoThumb).visibility =
                            View.GONE
                    }
                }
            })
            // Cover image for videoThumb, loaded asynchronously as a center-cropped bitmap.
            Glide.with(requireView().findViewById<PlayerView>(R.id.playerView).context)
                .asBitmap()
                .load(videoAd.coverUri)
                .apply(
                    RequestOptions.bitmapTransform(
                        CenterCrop()
                    )
                )
                .into(requireView().findViewById<ImageView>(R.id.videoThumb))
            val heart: CheckBox = requireView().findViewById(R.id.heart)
            // The heart label shows views divided by 1000, formatted by NumberFormats to one
            // decimal setting, plus 'k'; a null count shows the fixed text "0.2k".
            heart.text = if (videoAd.views != null) {
                val views = videoAd.views!!.toInt()
                val builder = StringBuilder()
                NumberFormats.appendDivided(1000, BigDecimal(views), 1, 1, builder)
                builder.append('k').toString()
            } else {
                "0.2k"
            }
            val likeCount: CheckBox = requireView().findViewById(R.id.likeCount)
            // Same formatting for praiseNum on the likeCount box, with "0.1k" when the count is
            // null.
            likeCount.text = if (videoAd.praiseNum != null) {
                val praiseNum = videoAd.praiseNum!!.toInt()
                val builder = StringBuilder()
                NumberFormats.appendDivided(1000, BigDecimal(praiseNum), 1, 1, builder)
                builder.append('k').toString()
            } else {
                "0.1k"
            }
            requireView().findViewById<TextView>(R.id.userInfoName).text = videoAd.author
            requireView().findViewById<TextView>(R.id.name).text = videoAd.title
            // The checked states come from List.contains, so matching depends on Video.Record
            // equality; heart follows the like list and likeCount follows the collection list.
            requireView().findViewById<CheckBox>(R.id.heart).isChecked =
                likeRecords.contains(videoAd)
            requireView().findViewById<CheckBox>(R.id.likeCount).isChecked =
                collectionRecords.contains(videoAd)
            // The record is marked small before either listener may save it into a list.
            videoAd.isSmall = true
            // The isPressed check means only a user touch saves; setting isChecked from code, as
            // above or in onDoubleTap, fires this listener without saving. Removing before add(0)
            // keeps a single copy at the front, e.g. [A, B] and liking B gives [B, A].
            requireView().findViewById<CheckBox>(R.id.heart)
                .setOnCheckedChangeListener { buttonView, isChecked ->
                    if (buttonView.isPressed) {
                        if (!isChecked) {
                            likeRecords.remove(videoAd)
                        } else {
                            likeRecords.remove(videoAd)
                            likeRecords.add(0, videoAd)
                        }
                        AppUtils.saveList(AppContextHolder.getInstance().context, "videoLike", likeRecords)
                    }
                }
            // Same remove-then-prepend rule as the heart box, applied to the collection list and
            // saved under "collection".
            requireView().findViewById<CheckBox>(R.id.likeCount)
                .setOnCheckedChangeListener { buttonView, isChecked ->
                    if (buttonView.isPressed) {
                        if (!isChecked) {
                            collectionRecords.remove(videoAd)
                        } else {
                            collectionRecords.remove(videoAd)
                            collectionRecords.add(0, videoAd)
                        }
                        AppUtils.saveList(
                            AppContextHolder.getInstance().context,
                            "collection",
                            collectionRecords
                        )
                    }
                }
            requireView().findViewById<MyHeartRelativeLayout>(R.id.center)
                .likeListener = (object : MyHeartRelativeLayout.OnTapListener {
                    override fun onDoubleTap() {
                        // Double tap can only add a like, never remove one; the list is saved here
                        // because the isChecked change below does not come from a press.
                        if (!requireView().findViewById<CheckBox>(R.id.heart).isChecked) {
                            likeRecords.remove(videoAd)
                            likeRecords.add(0, videoAd)
                            AppUtils.saveList(
                                AppContextHolder.getInstance().context,
                                "videoLike",
                                likeRecords
                            )
                            requireView().findViewById<CheckBox>(R.id.heart).isChecked = true
                        }
                    }

                    // Toggles play and pause on the player built in this bind, not on whatever the
                    // PlayerView holds later.
                    override fun onSingleTap() {
                        if (player.playWhenReady) {
                            player.setPlayWhenReady(false)
                        } else {
                            player.setPlayWhenReady(true)
                        }
                    }
                })

            // Both click handlers receive the record and this fragment.
            requireView().findViewById<TextView>(R.id.shareText)
                .setOnClickListener(WallpaperClickListener(videoAd, this))
            requireView().findViewById<TextView>(R.id.download)
                .setOnClickListener(DownloadClickListener(videoAd, this))
        }
        // Cleared after both branches, so an ad bind also lets later visibility and resume calls
        // play.
        firstBind = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Lists are loaded before the first bind; this token and the one in bindItem describe the
        // same list type.
        likeRecords = AppUtils.loadList(
            AppContextHolder.getInstance().context, "videoLike",
            LikeTypeToken().type
        )
        collectionRecords = AppUtils.loadList(
            AppContextHolder.getInstance().context, "collection",
            CollectionTypeToken().type
        )
        return inflater.inflate(R.layout.video_list, container, false)
    }

    override fun onStop() {
        super.onStop()
        // A null token removes every pending callback and message on that handler, including any
        // posted from outside this fragment.
        MainThreadHandler.get().removeCallbacksAndMessages(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Frees the player's resources when the view goes away.
        requireView().findViewById<PlayerView>(R.id.playerView).player?.release()
    }

    fun getPosition(): Int {
        return position
    }

    override fun onDestroy() {
        super.onDestroy()
        MainThreadHandler.get().removeCallbacksAndMessages(null)
    }


    fun pausePlayer() {
        requireView().findViewById<PlayerView>(R.id.playerView).player?.pause()
    }


    override fun onPause() {
        AppLog.debug("rrrrrrrrrrrrrrrr", "onPause")
        super.onPause()
        // Pauses the current player and drops every pending post on that handler.
        requireView().findViewById<PlayerView>(R.id.playerView).player?.pause()
        MainThreadHandler.get().removeCallbacksAndMessages(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The cast throws ClassCastException if userAndOperatorLayout is not inside a FrameLayout;
        // its bottom margin is set to 0.
        val params = requireView().findViewById<FrameLayout>(R.id.userAndOperatorLayout).layoutParams
        (params as FrameLayout.LayoutParams).bottomMargin = 0
        requireView().findViewById<ImageView>(R.id.backView).visibility = View.VISIBLE
        // The back arrow hands the press to the activity's back handling.
        requireView().findViewById<ImageView>(R.id.backView)
            .setOnClickListener { requireActivity().onBackPressed() }
    }

    override fun clearViews() {
        // views are looked up directly, so there is no cache to clear
    }

    override fun resume() {
        // resume playback shortly after the page comes back
        MainThreadHandler.postDelayed({
            if (!firstBind) {
                requireView().findViewById<PlayerView>(R.id.playerView).player?.play()
            }
        }, 100)
    }
}
