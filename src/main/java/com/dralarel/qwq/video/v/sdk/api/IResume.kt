/*
 * One-method contract that lets a caller tell a shown page to resume.
 */
package com.dralarel.qwq.video.v.sdk.api

/** A page that starts or refreshes its content when it is shown. */
interface IResume {
    fun resume()
}
