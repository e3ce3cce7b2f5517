/*
 * Gson TypeToken capturing ArrayList<Video.Record>, so record lists come back from JSON with their
 * element type.
 */
package com.dralarel.qwq.video.client.sdk.view;

import com.dralarel.qwq.video.v.sdk.api.Video;

import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

class RecordListTypeTokenB extends TypeToken<ArrayList<Video.Record>> {
    RecordListTypeTokenB(VideoAdapter adapter) {
    }
}
