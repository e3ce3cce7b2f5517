/*
 * Gson type token for a mutable list of Video.Record values.
 */
package app.video.ui

import com.google.gson.reflect.TypeToken
import com.dralarel.qwq.video.v.sdk.api.Video

internal class LikeTypeToken : TypeToken<MutableList<Video.Record>>()
