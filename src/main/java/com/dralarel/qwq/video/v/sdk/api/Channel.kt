/*
 * Holds a channel's id and name, both null until set.
 */
package com.dralarel.qwq.video.v.sdk.api

/** A video channel that the channel list names. */
class Channel {
    var id: String? = null
    var name: String? = null
}
