/*
 * Shows short videos in a vertically paged RecyclerView and keeps that list fed from APIManager
 * one page at a time. fetchNextPage appends each result batch to records and starts a background
 * pre-download of every item into the "loader" directory. The next page number is kept in
 * preferences under "small_video_page". Playback starts in the first attached child's PlayerView
 * when the fragment becomes visible, resumed or initialised, and releaseVideos pauses it on hide
 * or pause. firstLoad ensures the first fetch runs from whichever of setUserVisibleHint,
 * onViewCreated or resume sees the fragment visible first. onCreateView must run before
 * onViewCreated, which needs sourceConfig.
 */
package app.video.ui

import com.liulishuo.okdownload.DownloadTask
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import app.tasks.BackgroundTasks
import app.prefs.PreferenceHelper
import app.pager.PageChangeListener
import com.google.android.exoplayer2.source.MediaSource
import app.ui.AppContextHolder
import app.ui.NumberFormats
import app.util.AppLog
import app.util.FileUtils
import cn.jzvd.Jzvd
import com.google.android.exoplayer2.ui.PlayerView
import com.dralarel.qwq.video.R
import com.dralarel.qwq.video.v.sdk.api.APIManager
import com.dralarel.qwq.video.v.sdk.api.IResume
import com.dralarel.qwq.video.v.sdk.api.Video
import com.dralarel.qwq.video.client.sdk.view.VideoAdapter
import com.dralarel.qwq.video.client.sdk.view.ViewPagerLayoutManager
import kotlin.jvm.internal.Ref
import kotlin.random.Random
import java.io.File
import java.util.ArrayList

class ShortVideoFragment : Fragment(), IResume {

    companion object {
        const val ZERO_INDEX = 0
    }

    /**
     * Read from AppContextHolder in onCreateView; onViewCreated dereferences it with !! when
     * building the adapter.
     */
    private var sourceConfig: MediaSource.Factory? = null
    // 数据集
    val records = ArrayList<Video.Record>()
    // 第一次加载
    private var firstLoad = true
    lateinit var mAdapter: VideoAdapter
    // 记录一开始滑动的位置信息，方便在相同位置releaseVideos
    var currentPosition = -1
    // 播放开始时间
    private var visibleStartTime = 0L
    //布局管理器
    val layoutManager = ViewPagerLayoutManager(context, OrientationHelper.VERTICAL)

    // 页面可见ing
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        AppLog.debug("aaaaaaaaaaaaa", "setUserVisibleHint isVisibleToUser:$isVisibleToUser")
        if (isVisibleToUser) {
            visibleStartTime = System.currentTimeMillis()
            // A BackgroundTasks thread is started on every gain of visibility, not only the first.
            Thread(BackgroundTasks).start()
            if (firstLoad) {
                firstLoad = false
                val prefetchRunnable = Thread(LoaderDirInitializer)
                prefetchRunnable.start()
                fetchNextPage()
            } else {
                val recyclerView = view?.findViewById<RecyclerView>(R.id.rv_tiktok)
                recyclerView ?: return
                // This plays the first attached child; the 0 only chooses which record's isAd flag
                // playVideoAt checks.
                playVideoAt(0)
            }
        } else {
            if (visibleStartTime >= 10) {
                // 可见时长（秒）
                hashMapOf("time" to (System.currentTimeMillis() - visibleStartTime) / 1000)
            }
            visibleStartTime = 0L
            releaseVideos()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        sourceConfig = AppContextHolder.getInstance().videoSource
        return inflater.inflate(R.layout.fragment_small_video, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns true if nothing is visible or the visible rect is narrower or shorter than the
     * measured size. For example, a 1080x1920 view with only 1080x1000 on screen counts as not
     * fully visible.
     */
    fun isNotFullyVisible(view: View): Boolean {
        //定义一个矩形，用于存储有效区域
        val mRect = Rect()
        //计算View在矩形里的可见的尺寸并且存储在mRect里
        val isFullyVisible = view.getGlobalVisibleRect(mRect)
        //对View大小进行对比
        return !isFullyVisible || mRect.width() < view.measuredWidth || mRect.height() < view.measuredHeight
    }

    override fun onPause() {
        super.onPause()
        releaseVideos()
        if (visibleStartTime >= 10) {
            // 可见时长（秒）
            hashMapOf("time" to (System.currentTimeMillis() - visibleStartTime) / 1000)
        }
        visibleStartTime = 0L
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        activity!!.window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        mAdapter = VideoAdapter(requireActivity(), this, sourceConfig!!)
        layoutManager.setOrientation(OrientationHelper.VERTICAL)
        /**设置是否允许滑动 */
        layoutManager.setScrollEnabled(true)
        requireView().findViewById<RecyclerView>(R.id.rv_tiktok).let {
            it.setHasFixedSize(true)
            // The view cache holds twice the layout manager's page index plus one; a page index of
            // 2 gives 5 cached views.
            it.setItemViewCacheSize(layoutManager.getPageIndex() * 2 + 1)
        }
        mAdapter.records = records
        requireView().findViewById<RecyclerView>(R.id.rv_tiktok).let {
            // LayoutManager负责为RecyclerView提供布局管理,它负责测量并放置条目视图，并确定何时重用条目视图
            it.layoutManager = layoutManager
            it.adapter = mAdapter
        }
        // Page events drive playback. A newly selected page starts its video, and a released page
        // stops playback only if it is the current one.
        mAdapter
        /**设置滑动翻页监听 */
        layoutManager.setPageChangeListener(object : PageChangeListener {
            override fun onInitComplete() {
                playVideoAt(0)
            }

            override fun onPageRelease(isNext: Boolean, position: Int) {
                if (currentPosition == position) {
                    releaseVideos()
                }
            }

            override fun onPageSelected(position: Int, isNext: Boolean) {
                // Fetches early once the page index added to the position reaches the list size.
                // With a page index of 2, position 8 and 10 records, 10 >= 10 triggers a fetch.
                if (layoutManager.getPageIndex() + position >= records.size) {
                    //可以自行定制，把每次加载后的数据条目数作为参数传入
                    fetchNextPage()
                }
                // Reselecting the current page returns early so its player is not restarted.
                if (currentPosition == position) {
                    return
                }
                playVideoAt(position)
                currentPosition = position
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rv_tiktok).addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewDetachedFromWindow(view: View) {

            }
            override fun onChildViewAttachedToWindow(view: View) {

            }
        })

        // Here the first load runs only if the root view is already fully on screen; otherwise
        // setUserVisibleHint or resume does it later.
        if (firstLoad && !isNotFullyVisible(view)) {
            firstLoad = false
            try {
                val thread = Thread(LoaderDirInitializer)
                thread.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            fetchNextPage()
        }
    }

    /**
     * Restarts the timer, then either does a pending first load or resumes playback. It does not
     * resume when there is no child, the current item is an ad, or isResumed is false.
     */
    override fun resume() {
        // Unlike playVideoAt, the ad check here reads the record at the layout manager's current
        // index.
        visibleStartTime = System.currentTimeMillis()
        Thread(BackgroundTasks).start()
        if (firstLoad && view != null) {
            val isNotFullyVisible = isNotFullyVisible(view!!)
            if (!isNotFullyVisible) {
                firstLoad = false
                val prefetchRunnable = Thread(LoaderDirInitializer)
                prefetchRunnable.start()
                fetchNextPage()
                return
            }
        }
        if (view?.findViewById<RecyclerView>(R.id.rv_tiktok)?.getChildAt(ZERO_INDEX) == null) {
            return
        }
        if (records[layoutManager.getCurrentIndex()].isAd) {
            return
        }
        if (!isResumed) {
            return
        }
        playVideoAt(ZERO_INDEX)
    }

    private fun releaseVideos() {
        // The guard is needed because onPause or setUserVisibleHint(false) can run before
        // onViewCreated assigns mAdapter.
        if (::mAdapter.isInitialized) mAdapter.pauseAllPlayers()
        Jzvd.releaseAllVideos()
    }

    private fun playVideoAt(position: Int) {
        // Each guard returns silently: no list view, no attached child, an ad record at position,
        // or a fragment not resumed.
        if (view?.findViewById<RecyclerView>(R.id.rv_tiktok) == null) {
            return
        }
        if (requireView().findViewById<RecyclerView>(R.id.rv_tiktok).getChildAt(0) == null) {
            return
        }
        if (records[position].isAd) {
            return
        }
        if (!isResumed) {
            return
        }

        val child = requireView().findViewById<RecyclerView>(R.id.rv_tiktok).getChildAt(0)
         (child.findViewById<PlayerView>(R.id.player_view)).let{
            it.player?.play()
        }
    }


    private fun fetchNextPage() {
        if (activity == null) {
            return
        }
        if (requireActivity().isFinishing) {
            return
        }


        // The pre-download directory is "loader" under the app's external files dir; its size is
        // measured on each fetch.
        val path = NumberFormats.joinPath(StringBuilder().append(AppContextHolder.getInstance().context.getExternalFilesDir(null)!!.absolutePath), File.separator, "loader")
        val size = FileUtils.folderSize(File(path))
        // Above 1100, as FileUtils.folderSize reports it, the directory is deleted on a background
        // thread. Records whose localUri points inside "loader" are then cleared so they do not
        // refer to removed files.
        if (size > 1100) {
            // 缓存目录过大时清空，并清除指向该目录的本地地址
            Thread {
                val loaderPath = NumberFormats.joinPath(StringBuilder().append(AppContextHolder.getInstance().context.getExternalFilesDir(null)!!.absolutePath), File.separator, "loader")
                FileUtils.delete(File(loaderPath))
                // toTypedArray iterates a new array, not the live list that the fetch callback may
                // be appending to.
                for (record in records.toTypedArray()) {
                    if (record.localUri != null) {
                        if (record.localUri!!.contains("loader")) {
                            record.localUri = null
                        }
                    }
                }
            }.start()
        }

        // The page is held in a Ref so the callback reads the page number that was requested.
        class RecordListCallback(private val page: Ref.ObjectRef<Int?>) : APIManager.Result<Video> {
            override fun success(result: Video) {
                val video: Video = result
                // When sustain is true the next stored page is the requested page plus one (7
                // becomes 8); otherwise paging restarts at 1.
                if (video.sustain == true) {
                    PreferenceHelper.put(AppContextHolder.getInstance().context,"small_video_page", page.element!! + 1)
                } else {
                    PreferenceHelper.put(AppContextHolder.getInstance().context,"small_video_page", 1)
                }
                // The inserted range begins at the old size: 6 existing records plus 3 new gives
                // notifyItemRangeInserted(6, 3).
                val start = records.size
                val list = video.records!!
                list.forEach { item ->
                    // 预先下载到 loader 目录
                    Thread {
                        val videoUri = item.videoUri!!
                        // The substring starts at the last "/", so the file name keeps it:
                        // ".../abc.mp4" yields "/abc.mp4".
                        val fileName = videoUri.substring(item.videoUri!!.lastIndexOf("/"))
                        val loaderDir = File(NumberFormats.joinPath(StringBuilder().append(AppContextHolder.getInstance().context.getExternalFilesDir(null)!!.absolutePath), File.separator, "loader"))
                        val builder = DownloadTask.Builder(item.videoUri!!, loaderDir)
                        builder.setMinIntervalMillisCallbackProcess(30)
                        builder.setFilename(fileName)
                        // With pass-if-completed set, an item already downloaded earlier completes
                        // without fetching again.
                        builder.setPassIfAlreadyCompleted(true)
                        builder.build().enqueue(PreloadDownloadListener(item))
                    }.start()
                }
                records.addAll(list)
                mAdapter.notifyItemRangeInserted(start, records.size - start)
            }

            override fun error() {
                Toast.makeText(AppContextHolder.getInstance().context.applicationContext, "加载失败", Toast.LENGTH_SHORT).show()
            }
        }

        val page = Ref.ObjectRef<Int?>()
        // With no stored page, a random page from 1 to 49 is requested, since nextInt excludes its
        // upper bound.
        page.element = PreferenceHelper.get(AppContextHolder.getInstance().context,"small_video_page", Random.nextInt(1, 50)) as Int
        APIManager(AppContextHolder.getInstance().context).video(page.element!!, 3, "", "15498",RecordListCallback(page))
    }


}
