package app.search

import com.dralarel.qwq.video.v.sdk.api.Video
import types.TypeTokenBase

/**
 * The subclass keeps MutableList<Video.Record> available at runtime for AppUtils.loadList.
 */
class VideoListType : TypeTokenBase<MutableList<Video.Record>>()
