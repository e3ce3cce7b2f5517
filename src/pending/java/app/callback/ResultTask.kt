package app.callback

import app.video.ui.VideoFragment

class ResultTask(
    @JvmField val target: Any?,
    @JvmField val argument: Any?,
    @JvmField val kind: Int
) : P0.throw__2.do__2<O.b_2>, O1.if__2 {
    override fun do__5(layout: L1.case__2) {
        val fragment = target as VideoFragment
        val text = argument as String
        fragment.loadPage(true, text, null)
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(listener: O.b_2) {
        // The argument type depends on kind: 0 Exception, 1 List, 2 R.new__2, 3 N.o_2, otherwise
        // N.p_2.if__2. A mismatch throws ClassCastException.
        when (kind) {
            0 -> {
                val eventTime = target as O.b_2.do__2
                val error = argument as Exception
                listener.class__3(eventTime, error)
            }
            1 -> {
                val eventTime = target as O.b_2.do__2
                // The cast to List<Nothing> is unchecked, so the element types are not verified
                // here.
                val items = argument as List<Nothing>
                listener.v(eventTime, items)
            }
            2 -> {
                val eventTime = target as O.b_2.do__2
                val format = argument as R.new__2
                // These are the same two calls as PlayerActionTask kind 0, but tagged 1 instead of
                // 2.
                listener.do__5(eventTime, format)
                listener.C(eventTime, 1, format)
            }
            3 -> {
                val eventTime = target as O.b_2.do__2
                val value = argument as N.o_2
                listener.default__3(eventTime, value)
            }
            else -> {
                val eventTime = target as O.b_2.do__2
                val value = argument as N.p_2.if__2
                listener.a(eventTime, value)
            }
        }
    }
}
