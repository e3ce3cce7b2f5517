/*
 * Namespace object that holds the Host contract for list pages.
 */
package app.video.ui

object VideoPanel {
    /** A page whose list reloads its first page (refresh) or loads the next one (loadMore). */
    interface Host {
        fun refresh(refresh: Boolean, loadMore: Boolean)
    }
}
