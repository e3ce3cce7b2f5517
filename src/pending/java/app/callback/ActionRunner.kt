package app.callback

import app.video.ui.SearchFragment
import app.video.ui.VideoPanel

class ActionRunner(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : P0.throw__2.do__2<O.b_2>, O1.if__2 {
    override fun do__5(layout: L1.case__2) {
        // Kind 1 needs a VideoPanel.Host target; every other kind needs a SearchFragment, or the
        // cast throws.
        when (kind) {
            1 -> (target as VideoPanel.Host).refresh(false, true)
            else -> SearchFragment.handleResult(target as SearchFragment, layout)
        }
    }

    override fun invoke(listener: O.b_2) {
        val eventTime = target as O.b_2.do__2
        listener.t(eventTime)
    }
}
