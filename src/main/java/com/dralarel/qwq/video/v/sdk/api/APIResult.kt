/*
 * Holds an API answer's code and typed payload, both null until set.
 */
package com.dralarel.qwq.video.v.sdk.api

/** The API's answer: code 0 with its data, or another code. */
class APIResult<T> {
    var code: Int? = null
    var data: T? = null
}
