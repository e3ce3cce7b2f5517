package app.search

import com.dralarel.qwq.video.v.sdk.api.Video
import u1.do__2

/**
 * The subclass captures List<Video.Record> so its full generic type can be read at runtime.
 */
class RecordListType : do__2<List<Video.Record>>()
