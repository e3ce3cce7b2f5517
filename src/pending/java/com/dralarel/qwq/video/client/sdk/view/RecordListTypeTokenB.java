package com.dralarel.qwq.video.client.sdk.view;

import com.dralarel.qwq.video.v.sdk.api.Video;

import java.util.ArrayList;

import reflect.TypeTokenBase;

/**
 * Carries the ArrayList<Video.Record> type through its generic superclass.
 */
class RecordListTypeTokenB extends TypeTokenBase<ArrayList<Video.Record>> {
    RecordListTypeTokenB(VideoAdapter adapter) {
    }
}
