/*
 * When invoked, releases the players of the owner fragment's adapter.
 */
package app.video.ui

internal class ReleasePlayerAction(private val owner: HistoryFragment): () -> Unit {
    override fun invoke() {
        owner.adapter.releasePlayers()
    }
}
