package app.pager

/** What a paging layout manager reports about its pages. */
interface PageChangeListener {
    /** The first page is laid out. */
    fun onInitComplete()

    /** The page at position left the screen; isNext tells the direction. */
    fun onPageRelease(isNext: Boolean, position: Int)

    /** The page at position is selected; isBottom is true on the last page. */
    fun onPageSelected(position: Int, isBottom: Boolean)
}
