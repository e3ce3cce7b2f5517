/*
 * Models one API page of videos and each video in it as mutable properties, all nullable except
 * videoUri and the two flags. A Record's identity is its id alone, so list remove, contains and
 * indexOf match a record across copies. copyOf makes a field-for-field duplicate that can be
 * edited without touching the instance held in a list.
 */
package com.dralarel.qwq.video.v.sdk.api

/** One page of videos as the API answers it; sustain is true while more pages remain. */
class Video {
    var sustain: Boolean? = null
    var records: MutableList<Record>? = null

    /**
     * One video. Records are equal when their id is equal, so a saved list finds the same video
     * again after a copy or a flag change.
     */
    class Record {
        var id: String? = null
        var title: String? = null
        var author: String? = null
        var views: Int? = null
        var praiseNum: Int? = null
        /** Length in seconds. */
        var duration: Int? = null
        /**
         * Never null; an unset record has an empty URI.
         */
        var videoUri: String = ""
        var coverUri: String? = null
        var authorHeadUri: String? = null
        /** Path of the downloaded or preloaded file, when there is one. */
        var localUri: String? = null
        var categoryIds: String? = null
        var isAd: Boolean = false
        var isSmall: Boolean? = null
        var isSelected: Boolean = false

        /**
         * Only ids are compared, so a copy with a different localUri or isSelected still equals
         * the original, and two records whose ids are both null are equal.
         */
        override fun equals(other: Any?): Boolean = other is Record && id == other.id

        /**
         * Uses id alone to match equals, so hash sets and map keys follow the same rule; a null id
         * hashes to 0.
         */
        override fun hashCode(): Int = id?.hashCode() ?: 0

        companion object {
            @JvmStatic
            fun copyOf(record: Record): Record = Record().also {
                it.id = record.id
                it.title = record.title
                it.author = record.author
                it.views = record.views
                it.praiseNum = record.praiseNum
                it.duration = record.duration
                it.videoUri = record.videoUri
                it.coverUri = record.coverUri
                it.authorHeadUri = record.authorHeadUri
                it.localUri = record.localUri
                it.categoryIds = record.categoryIds
                it.isAd = record.isAd
                it.isSmall = record.isSmall
                it.isSelected = record.isSelected
            }
        }
    }
}
