/*
 * Builds its layout in code: a vertical stack of message, agree and cancel. All three views are
 * made as fields, so the init block can wire them before the dialog shows.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.cn.oblenex.qqq.other.vip.R

/**
 * The consent dialog: a message with an agree and a cancel button. Agree runs the confirm listener
 * and closes the dialog; cancel cancels it, which runs the cancel listener.
 */
class ConfirmDialog(activity: Activity) : Dialog(activity) {
    /**
     * Null until setOnConfirmListener runs; until then agree only dismisses.
     */
    private var onConfirm: View.OnClickListener? = null
    private val message = TextView(activity).apply { setText(R.string.consent_message) }
    private val agree = Button(activity).apply { setText(R.string.consent_agree) }
    private val cancel = Button(activity).apply { setText(R.string.consent_cancel) }

    init {
        setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            // 16dp in pixels, truncated: at density 2.75 this is 44.
            val padding = (16 * activity.resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            addView(message)
            addView(agree)
            addView(cancel)
        })
        // Touches outside the dialog do not close it; the buttons or the back key do.
        setCanceledOnTouchOutside(false)
        agree.setOnClickListener { view ->
            onConfirm?.onClick(view)
            // dismiss, unlike cancel, does not fire the cancel listener, so agreeing is never
            // reported as a refusal.
            dismiss()
        }
        cancel.setOnClickListener { cancel() }
    }

    fun setOnConfirmListener(listener: View.OnClickListener) {
        onConfirm = listener
    }
}
