/*
 * Works out the new mode from the label that was clicked, so the label text itself holds the edit
 * state. It must read exactly "编辑" while editing is off.
 */
package app.listeners

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.video.ui.DownloadListFragment
import com.dralarel.qwq.video.v.sdk.R

/**
 * Kind 3: DownloadListFragment's edit label switches edit mode on ("编辑" becomes "退出" and the
 * selection bar shows) and off again, as HistoryFragment's does.
 */
class EditListener(private val fragment: DownloadListFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (kind != 3) return
        // "编辑" means editing is off and this click turns it on; any other text turns it off.
        val editing = (view as TextView).text == "编辑"
        // requireView throws IllegalStateException once the fragment's view is gone.
        fragment.requireView().findViewById<LinearLayout>(R.id.linear_bottom).visibility =
            if (editing) View.VISIBLE else View.GONE
        view.text = if (editing) "退出" else "编辑"
        fragment.adapter.isEditable = editing
    }
}
