package app.video.ui

import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView

class SearchEditorListener(
    private val owner: SearchFragment
) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // IME actions and the key event both submit the search; an empty field falls back to the hint
        if (actionId == 3
            || actionId == 4
            || actionId == 5
            || actionId == 6
            || actionId == 2
            || (event != null && event.keyCode == 66)
        ) {
            // Codes 2 to 6 are the IME actions GO, SEARCH, SEND, NEXT and DONE.
            val searchEditor = owner.findCachedViewById(R.id.search_text) as EditText
            owner.search(
                (if (searchEditor.text.isEmpty()) {
                    // The hint is copied into the field so the visible text matches the query
                    // searched.
                    searchEditor.setText(searchEditor.hint)
                    searchEditor.hint
                } else {
                    searchEditor.text
                }).toString()
            )
            // True marks the action handled; other actions return false and are left unhandled.
            return true
        }
        return false
    }
}
