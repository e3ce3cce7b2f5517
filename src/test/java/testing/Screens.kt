/*
 * Helpers for Robolectric tests: startAgreed stores the agree flag before MainActivity is built,
 * tap clicks while the view reports pressed, saved reads back the ids of stored records through
 * AppUtils, record builds a Video.Record whose media URLs point at a running MediaServer, and
 * findText searches a view tree.
 */
package testing

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.cn.oblenex.qqq.other.vip.activity.MainActivity
import com.dralarel.qwq.video.v.sdk.api.Video
import com.google.gson.reflect.TypeToken
import app.storage.AppUtils
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** MainActivity started as on a phone whose user agreed to the consent dialog earlier. */
fun startAgreed(): MainActivity {
    // commit() writes synchronously, so the flag is stored before setup() drives the activity
    // through create, start and resume; written after, the activity would already have read the
    // preferences.
    RuntimeEnvironment.getApplication().getSharedPreferences("cf", Context.MODE_PRIVATE).edit().putBoolean("agree", true).commit()
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/** A tap as a user makes it: pressed while the click runs, which the app's check listeners ask for. */
fun tap(view: View) {
    view.isPressed = true
    view.performClick()
    view.isPressed = false
}

/** The ids of the records saved under key. */
fun saved(context: Context, key: String): List<String?> =
    AppUtils.loadList<Video.Record>(context, key, object : TypeToken<MutableList<Video.Record>>() {}.type).map { it.id }

/**
 * For id 4 the record gets videoUri "<url>/media/video/4.mp4" and coverUri
 * "<url>/media/cover/4.png", which the server answers because 4 is below SIZE.
 */
fun record(id: Int, server: stubs.MediaServer) = Video.Record().apply {
    this.id = id.toString(); title = "t$id"; author = "a$id"; views = 12345; praiseNum = 7; duration = 30
    videoUri = "${server.url}/media/video/$id.mp4"; coverUri = "${server.url}/media/cover/$id.png"
}

/** Every view under root whose text is text. */
fun findText(root: View, text: String): View? {
    if (root is android.widget.TextView && root.text.toString() == text) return root
    // Depth-first and in child order, so only the first matching TextView is returned, and null
    // when none matches.
    if (root is ViewGroup) for (i in 0 until root.childCount) findText(root.getChildAt(i), text)?.let { return it }
    return null
}

