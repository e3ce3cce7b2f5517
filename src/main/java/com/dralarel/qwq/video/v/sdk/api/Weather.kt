package com.dralarel.qwq.video.v.sdk.api

/** The live weather of a city. */
class Weather {
    var city: String? = null
    var weather: String? = null
    var temperature: String? = null
}
