/*
 * Prints the visible view tree of the consent dialog, then of each tab after it is selected
 * through the RadioGroup. dump() walks each tree depth first, so the printed indentation mirrors
 * nesting.
 */
package start

import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import com.cn.oblenex.qqq.other.vip.R
import com.cn.oblenex.qqq.other.vip.activity.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testing.AppRule
import testing.idleUntil

/**
 * The start: runs the app as a phone would under Robolectric (its host here), against the stand-in
 * server, agrees to the consent dialog, shows each of the three tabs and prints what each shows.
 * Run it with: bash build/test.sh -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule
    val app = AppRule()

    /**
     * Prints a visible view only when it has a named id or non-empty text, indented two spaces per
     * level. A hidden view is skipped along with all its children.
     */
    private fun dump(view: View, depth: Int = 0) {
        if (view.visibility != View.VISIBLE) return
        // Resource ids above 0x00FFFFFF carry a package part and so have an entry name. Smaller
        // ids, such as generated ones, print with no name.
        val id = if (view.id > 0x00FFFFFF) view.resources.getResourceEntryName(view.id) else ""
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        if (id.isNotEmpty() || text.isNotEmpty()) println("  ".repeat(depth) + view.javaClass.simpleName + " " + id + text)
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), depth + 1)
    }

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("== consent dialog")
        val dialog = ShadowDialog.getLatestDialog()
        dump(dialog.window!!.decorView)
        // Clicks the second child of the dialog's first content group, which is the click this run
        // uses to agree.
        dialog.findViewById<ViewGroup>(android.R.id.content).let { (it.getChildAt(0) as ViewGroup).getChildAt(1).performClick() }
        for ((tab, name) in listOf(R.id.nav_play to "short videos", R.id.nav_home to "home", R.id.nav_mine to "mine")) {
            activity.findViewById<RadioGroup>(R.id.rg).check(tab)
            // Four seconds of looping with a condition that never holds lets each tab load its
            // data before the tab is printed.
            idleUntil(4000) { false }
            println("== tab: $name")
            dump(activity.window.decorView)
        }
    }
}
