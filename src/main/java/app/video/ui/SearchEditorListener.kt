/*
 * Runs the owning fragment's search when the keyboard sends a submit-style action or an Enter key
 * event arrives. Any other editor action is left to the system.
 */
package app.video.ui

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

class SearchEditorListener(
    private val owner: SearchFragment
) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // IME actions and the key event both submit the search; an empty field falls back to the hint
        if (actionId == EditorInfo.IME_ACTION_SEARCH
            || actionId == EditorInfo.IME_ACTION_SEND
            || actionId == EditorInfo.IME_ACTION_NEXT
            || actionId == EditorInfo.IME_ACTION_DONE
            || actionId == EditorInfo.IME_ACTION_GO
            || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)
        ) {
            // The query is read from the fragment's cached search_text field, not from the view
            // passed in.
            val searchEditor = owner.findCachedViewById(R.id.search_text) as EditText
            owner.search(
                (if (searchEditor.text.isEmpty()) {
                    searchEditor.setText(searchEditor.hint)
                    searchEditor.hint
                } else {
                    searchEditor.text
                }).toString()
            )
            // Returning true consumes the action, so the system applies no default behaviour of
            // its own.
            return true
        }
        return false
    }
}
