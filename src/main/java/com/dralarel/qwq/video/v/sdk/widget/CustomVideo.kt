/*
 * Extends JzvdStd so a Video.Record can be bound to the player and playback can be gated by an
 * outside callback. bindRecord, or playRecordWithCallback, sets the source, duration label and
 * poster. When startVideo runs, it fires onFirstStart once, stores a weak current instance, and
 * stops early if no record is bound. Otherwise it hands startAndSaveHistory to playCallback, or
 * runs it directly. That step releases the other players, starts playback and moves the record to
 * the front of the "videoHistory" list. A separate fullscreen flag follows the screen-mode hooks.
 */
package com.dralarel.qwq.video.v.sdk.widget

import android.content.Context
import android.media.AudioManager
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.config.AppConfig
import cn.jzvd.JZMediaSystem
import app.storage.AppUtils
import app.ui.AppContextHolder
import app.util.AppLog
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.bumptech.glide.Glide
import com.dralarel.qwq.video.v.sdk.R
import com.dralarel.qwq.video.v.sdk.api.Video
import com.google.gson.reflect.TypeToken
import java.lang.ref.WeakReference

class CustomVideo : JzvdStd {

    /**
     * Property initializers such as rewardEnabled = false run before this body, so the true set
     * here is the value that stays.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        backButton = findViewById(R.id.player_back)
        rewardEnabled = true
        rewardedUris = HashSet()
        debugText = findViewById(R.id.debug_text)
        backButton.setOnClickListener { view -> handleBackClick(view) }
    }

    /**
     * startVideo fires this only while started is false; setStarted(false) arms it again.
     */
    private var onFirstStart: (() -> Unit)? = null
    private var started = false

    private var onFinish: (() -> Unit)? = null
    /**
     * Receives the continuation that actually starts playback and may run it at once, later or
     * never.
     */
    private var playCallback: ((() -> Unit) -> Unit)? = null
    private var onAutoComplete: (() -> Unit)? = null

    fun setStarted(started: Boolean) {
        this.started = started
    }

    fun setOnFinish(onFinish: (() -> Unit)?) {
        this.onFinish = onFinish
    }

    fun setOnFirstStart(onFirstStart: (() -> Unit)?) {
        this.onFirstStart = onFirstStart
    }

    /**
     * Returns without going fullscreen while the view is detached, because parent is cast to
     * ViewGroup.
     */
    public override fun clickFullscreen() {
        if (context == null || parent == null || (parent as ViewGroup).context == null) return
        super.clickFullscreen()
    }

    fun setOnAutoComplete(onAutoComplete: (() -> Unit)?) {
        this.onAutoComplete = onAutoComplete
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_std
    }

    private var backClickListener: View.OnClickListener? = null


    /**
     * The back button and the title alternate: a null listener hides the button and shows the
     * title, and any listener does the reverse.
     */
    fun setBackClickListener(listener: View.OnClickListener?) {
        backClickListener = listener
        backButton.visibility = if (listener == null) {
            titleTextView.visibility = View.VISIBLE
            View.GONE
        } else {
            titleTextView.visibility = View.GONE
            View.VISIBLE
        }
    }

    private lateinit var backButton: ImageView

    companion object {
        /**
         * Holds the last instance whose startVideo ran, even without a bound record, weakly, so
         * that it does not keep a destroyed activity.
         */
        private var currentInstance: WeakReference<CustomVideo>? = null

        fun getCurrentInstance(): CustomVideo? {
            return currentInstance?.get()
        }
    }

    /**
     * Set only in setScreenFullscreen and setScreenNormal, not in gotoFullscreen or
     * gotoNormalScreen.
     */
    private var fullscreen = false
    override fun gotoFullscreen() {
        super.gotoFullscreen()
        AppLog.error("CustomVideo", "gotoFullscreen")
    }

    override fun gotoNormalScreen() {
        super.gotoNormalScreen()
        AppLog.error("CustomVideo", "gotoNormalScreen")
    }

    override fun onStateAutoComplete() {
        super.onStateAutoComplete()
        AppLog.error("CustomVideo", "onStateAutoComplete")
        onAutoComplete?.invoke()
    }


    override fun setScreenFullscreen() {
        super.setScreenFullscreen()
        AppLog.error("CustomVideo", "setFullscreen")
        fullscreen = true
    }

    override fun setScreenNormal() {
        super.setScreenNormal()
        AppLog.error("CustomVideo", "setScreenNormal")
        fullscreen = false
    }

    fun isFullscreen(): Boolean {
        return fullscreen
    }

    private var currentRecord: Video.Record? = null
    /**
     * Calls the base setUp, then sets JZMediaSystem as the media interface. bindRecord calls
     * super.setUp directly, so it repeats this step itself.
     */
    override fun setUp(url: String?, title: String?) {
        super.setUp(url, title)
        setMediaInterface(JZMediaSystem::class.java)
    }

    fun performBack() {
        clickBack()
    }

    fun bindRecord(record: Video.Record) {
        currentRecord = record
        val localUri = record.localUri
        // A local copy is played when present; otherwise the remote videoUri is used.
        val videoUri = localUri ?: record.videoUri
        super.setUp(videoUri, record.title)
        setMediaInterface(JZMediaSystem::class.java)
        // Throws if duration is null. The value is treated as seconds: 125 gives "02:05", and 3725
        // gives totalMinutes 62, hours 1, minutes 2, seconds 5, so "01:02:05". Any value of 100
        // hours or more shows "99:59:59".
        val duration = record.duration!!
        val formattedDuration = if (duration <= 0) {
            "00:00"
        } else {
            val totalMinutes = duration / 60
            if (totalMinutes < 60) {
                "${padTwoDigits(totalMinutes)}:${padTwoDigits(duration % 60)}"
            } else {
                val hours = totalMinutes / 60
                if (hours > 99) {
                    "99:59:59"
                } else {
                    val minutes = totalMinutes % 60
                    "${padTwoDigits(hours)}:${padTwoDigits(minutes)}:${padTwoDigits(duration - hours * 3600 - minutes * 60)}"
                }
            }
        }
        findViewById<TextView>(R.id.total).text = formattedDuration
        // The poster fades from transparent to opaque over 1000 ms while Glide loads it.
        posterImageView.alpha = 0f
        val poster = Glide.with(context).load(record.coverUri)
        poster.into(posterImageView)
        posterImageView.animate().alpha(1.0f).setDuration(1000).setInterpolator(LinearInterpolator()).start()
        // Every branch hides watch_complete and reward and shows layout_bottom.
        if (currentRecord?.categoryIds == null || !rewardEnabled) {
            findViewById<TextView>(R.id.watch_complete).visibility = View.GONE
            findViewById<FrameLayout>(R.id.reward).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.VISIBLE
        } else if (currentRecord != null && currentRecord!!.categoryIds != null) {
            findViewById<TextView>(R.id.watch_complete).visibility = View.GONE
            findViewById<FrameLayout>(R.id.reward).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.VISIBLE
        }
        bottomProgressBar.progressDrawable = context.resources.getDrawable(cn.jzvd.R.drawable.jz_bottom_progress)
        progressBar.progressDrawable = context.resources.getDrawable(cn.jzvd.R.drawable.jz_bottom_seek_progress)
    }

    /**
     * Pads only 0 through 9, so 7 gives "07" and 12 gives "12". Negative numbers pass through
     * unchanged.
     */
    private fun padTwoDigits(num: Int): String {
        return if (num in 0..9) "0${num}" else num.toString()
    }

    private lateinit var debugText: TextView
    private var rewardEnabled = false
    private lateinit var rewardedUris: HashSet<String>

    override fun touchActionMove(xDiff: Float, yDiff: Float) {
        // Obtains the AudioManager from the application context before the base class handles the
        // drag.
        mAudioManager = applicationContext.getSystemService("audio") as AudioManager
        super.touchActionMove(xDiff, yDiff)
    }

    /**
     * Releasing every player first keeps this one as the only one playing.
     */
    private fun startAndSaveHistory() {
        Jzvd.releaseAllVideos()
        super.startVideo()
        findViewById<TextView>(R.id.total).visibility = View.GONE

        if (currentRecord != null && !currentRecord!!.isAd) {
            val savedList = AppUtils.loadList<Video.Record>(
                context, "videoHistory", object : TypeToken<MutableList<Video.Record>>() {}.type
            )

            // Removing an entry equal to the record and then inserting it at index 0 moves it to
            // the front without adding a duplicate. Ad records are never written to the history.
            savedList.remove(currentRecord!!)
            savedList.add(index = 0, element = currentRecord!!)
            AppUtils.saveList(context, "videoHistory", savedList)
        }
    }

    /**
     * The player's own back handling runs before the external listener.
     */
    private fun handleBackClick(view: View?) {
        clickBack()
        backClickListener?.onClick(view)
    }

    /**
     * started and currentInstance are updated even when no record is bound, so that case stops
     * before anything plays.
     */
    override fun startVideo() {
        if (!started && onFirstStart != null) {
            onFirstStart!!.invoke()
        }
        started = true
        currentInstance = WeakReference(this)

        if (currentRecord == null) {
            return
        }
        if (AppConfig.debug) {
            // In debug builds the record id is shown; otherwise the label is hidden.
            debugText.text = currentRecord!!.id.toString()
        } else {
            debugText.visibility = View.GONE
        }
        AppLog.debug(
            "CustomVideo",
            "判断播放reward playAd:" + rewardEnabled + ", categoryIds:" + currentRecord!!.categoryIds
        )
        // Each videoUri is handled once per instance. A null videoUri is never added, so it is
        // handled on every start.
        if (!rewardedUris.contains(currentRecord!!.videoUri)) {
            // The reward flag map is built but not used further.
            hashMapOf(
                "reward" to (
                    rewardEnabled && currentRecord!!.categoryIds != null && currentRecord!!.categoryIds!!.indexOf(
                        "40"
                    ) != -1
                )
            )
            if (currentRecord!!.videoUri != null) {
                rewardedUris.add(currentRecord!!.videoUri!!)
            }
        }
        if (playCallback != null) {
            // Playback begins only when the callback calls the lambda it receives.
            playCallback!!.invoke { startAndSaveHistory() }
        } else {
            startAndSaveHistory()
        }
    }

    /**
     * Replaces the base icon logic. ERROR uses INVISIBLE so the button keeps its space, and the
     * last branch leaves the button's visibility unchanged.
     */
    override fun updateStartImage() {
        if (state == Jzvd.STATE_PLAYING) {
            startButton.visibility = View.VISIBLE
            startButton.setImageResource(cn.jzvd.R.drawable.jz_click_pause_selector)
            replayTextView.visibility = View.GONE
        } else if (state == Jzvd.STATE_ERROR) {
            startButton.visibility = View.INVISIBLE
            replayTextView.visibility = View.GONE
        } else if (state == Jzvd.STATE_AUTO_COMPLETE) {
            startButton.visibility = View.VISIBLE
            startButton.setImageResource(cn.jzvd.R.drawable.jz_click_play_selector)
            replayTextView.visibility = View.VISIBLE
        } else {
            startButton.setImageResource(cn.jzvd.R.drawable.jz_click_play_selector)
            replayTextView.visibility = View.GONE
        }
    }

    /**
     * Binds the record but does not start playback. The callback stays in place for every later
     * startVideo until it is replaced.
     */
    fun playRecordWithCallback(record: Video.Record, callback: ((() -> Unit) -> Unit)?) {
        bindRecord(record)
        playCallback = callback
    }
}
