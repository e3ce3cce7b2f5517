/*
 * Gson TypeToken that carries the generic MutableList<Video.Record> type for loading saved lists.
 */
package app.search

import com.dralarel.qwq.video.v.sdk.api.Video
import com.google.gson.reflect.TypeToken

class VideoListType : TypeToken<MutableList<Video.Record>>()
