package app.callback

import com.dralarel.qwq.video.v.sdk.PlayerActivity

class PlayerActionTask(
    @JvmField val target: Any?,
    @JvmField val argument: Any?,
    @JvmField val kind: Int
) : P0.throw__2.do__2<O.b_2>, O1.if__2 {
    /**
     * This ignores kind. The target must be a PlayerActivity and the argument a String.
     */
    override fun do__5(layout: L1.case__2) {
        val activity = target as PlayerActivity
        val text = argument as String
        activity.loadMoreComments(true, text, null)
    }

    override fun invoke(listener: O.b_2) {
        // Kind 0 needs an R.new__2 argument and reports it through two calls, the second tagged 2.
        // Other kinds need a String.
        when (kind) {
            0 -> {
                val eventTime = target as O.b_2.do__2
                val format = argument as R.new__2
                listener.volatile__3(eventTime, format)
                listener.C(eventTime, 2, format)
            }
            else -> {
                val eventTime = target as O.b_2.do__2
                val text = argument as String
                listener.catch__3(eventTime, text)
            }
        }
    }
}
