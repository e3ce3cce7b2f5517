/*
 * A no-argument callback that makes the owner's adapter redraw all rows.
 */
package app.video.ui

internal class PausePlayerAction(private val owner: DownloadListFragment) : () -> Unit {
    override fun invoke() {
        owner.adapter.notifyDataSetChanged()
    }
}
