/*
 * Declares the binding step each subclass must implement to show one record at a list position.
 */
package app.video.ui

import com.dralarel.qwq.video.v.sdk.api.Video

abstract class BaseViewFragment : BaseFragment() {
    abstract fun bindItem(position: Int, record: Video.Record?, nsfw: Boolean?, usePortrait: Int?, coverPrefix: String?)


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
