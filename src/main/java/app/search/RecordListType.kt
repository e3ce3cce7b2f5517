/*
 * A TypeToken subclass that keeps the type List<Video.Record> at runtime for Gson.
 */
package app.search

import com.dralarel.qwq.video.v.sdk.api.Video
import com.google.gson.reflect.TypeToken

class RecordListType : TypeToken<List<Video.Record>>()
