/*
 * Wraps the Retrofit APIService: each public call builds a query map, signs it, enqueues the
 * request and reports back through a Result callback. getParams adds app, device, locale and
 * location fields for the main API, and getParams2 adds a shorter set for the weather endpoint.
 * Both add _sign last, over every other entry. response and sendResult turn Retrofit's callback
 * into a single success or error call per request.
 */
package com.dralarel.qwq.video.v.sdk.api

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import app.config.AppConfig
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.util.DeviceUid
import app.util.Md5Util
import app.util.NetworkType
import app.util.RequestSigner
import app.util.TimeZoneCodes
import java.util.HashMap
import java.util.Locale

class APIManager(private val context: Context) {
    /**
     * Each request ends in exactly one of success or error. Both run on Retrofit's callback
     * executor, which on Android is the main thread by default.
     */
    interface Result<T> {
        fun success(data: T)
        fun error()
    }

    /**
     * Built once per APIManager, so each manager gets its own OkHttp client and Retrofit instance.
     */
    private val service: APIService = APIUtil().server

    private fun getParams(params: HashMap<String, String>): Map<String, String> {
        val args = HashMap<String, String>()
        val packageManager = context.packageManager
        // Any failure reading package info falls back to 0. NoSuchMethodError is caught separately
        // because it is an Error, not an Exception.
        val versionCode = try {
            packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES).versionCode
        } catch (e: Exception) {
            e.printStackTrace()
            0
        } catch (e: NoSuchMethodError) {
            e.printStackTrace()
            0
        }
        args["args.vc"] = versionCode.toString()
        val versionName = try {
            packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES).versionName
        } catch (e: Exception) {
            e.printStackTrace()
            "null"
        } catch (e: NoSuchMethodError) {
            e.printStackTrace()
            "null"
        }
        args["args.vn"] = versionName
        args["args.sys"] = "android"
        args["args.sysver"] = Build.VERSION.RELEASE ?: ""
        args["args.net"] = NetworkType.getNetworkType(context)
        // Spaces are stripped from model and brand, so "A B 1" is sent as "AB1".
        args["args.model"] = (Build.MODEL ?: "").replace(" ", "")
        args["args.manufacturer"] = (Build.BRAND ?: "").replace(" ", "")
        args["args.pkg"] = context.packageName
        args["args.lang"] = Locale.getDefault().language
        args["args.timezone"] = TimeZoneCodes.getAbbreviation() ?: ""
        args["args.ts"] = System.currentTimeMillis().toString()
        args["args.uid"] = DeviceUid.getUid(context)
        // Both city values come from the cf preferences file and are sent only as MD5 hashes made
        // by Md5Util.
        val city = context.getSharedPreferences("cf", Context.MODE_PRIVATE).getString("city", "")
        val city1 = context.getSharedPreferences("cf", Context.MODE_PRIVATE).getString("city1", "")
        args["args.ac1"] = Md5Util.md5(city, "")
        args["args.ac2"] = Md5Util.md5(city1, "")
        args["args.thomas"] = "false"
        // Caller params are merged after the defaults, so a caller key replaces a default with the
        // same name.
        args.putAll(params)
        // _sign is added last so RequestSigner covers every other entry, caller params included;
        // changing any entry afterwards would break the match with the signature.
        args["_sign"] = RequestSigner.sign(args)
        return args
    }

    private fun getParams2(params: HashMap<String, String>): Map<String, String> {
        val args = HashMap<String, String>()
        args["pkg"] = context.packageName
        args["cc"] = "YOUR_CLIENT_CODE"
        args["ts"] = System.currentTimeMillis().toString()
        args.putAll(params)
        args["_sign"] = RequestSigner.sign(args)
        return args
    }

    private fun <T> response(result: Result<T>): Callback<APIResult<T>> {
        return object : Callback<APIResult<T>> {
            override fun onFailure(call: Call<APIResult<T>>, t: Throwable) {
                t.printStackTrace()
                result.error()
            }

            override fun onResponse(
                call: Call<APIResult<T>>,
                response: Response<APIResult<T>>
            ) {
                sendResult(response, result)
            }

        }
    }

    /**
     * Success needs HTTP 200, a body code of exactly 0 and non-null data; any other status or code
     * reports error. A 200 with an empty body or null data throws NullPointerException at !!
     * instead of reporting error.
     */
    private fun <T> sendResult(response: Response<APIResult<T>>, result: Result<T>) {
        val code = response.code()
        if (code == 200) {
            if (response.body()!!.code != null && response.body()!!.code == 0) {
                result.success(response.body()!!.data!!)
            } else {
                result.error()
            }
        } else {
            result.error()
        }
    }

    /**
     * 美女视频列表
     */
    fun beauties(page: Int, rows: Int, result: Result<Video>) {
        val args = hashMapOf(
            "args.page" to page.toString(),
            "args.rows" to rows.toString()
        )
        service.beauties(getParams(args)).enqueue(response(result))
    }

    fun channels(result: Result<ArrayList<Channel>>) {
        service.channels(getParams(HashMap())).enqueue(response(result))
    }

    /**
     * 视频列表
     */
    fun video(
        page: Int,
        rows: Int,
        keyword: String,
        channelId: String,
        result: Result<Video>
    ) {
        val args = hashMapOf(
            "args.page" to page.toString(),
            "args.rows" to rows.toString(),
            "args.channelId" to channelId
        )
        // keyword is sent only when it is non-empty, while channelId is always sent, even when
        // empty.
        if (keyword.isNotEmpty()) {
            args["args.keyword"] = keyword
        }
        service.videos(getParams(args)).enqueue(response(result))
    }

    /**
     * 请求天气数据
     */
    fun weather(code: String, result: Result<Weather>) {
        // The full URL built from AppConfig.forecastServer replaces the Retrofit base URL, and
        // this request is signed with getParams2 instead of getParams.
        val url = "${AppConfig.forecastServer}/open/api/weather/amap/$code/live"
        service.weather(url, getParams2(HashMap())).enqueue(response(result))
    }
}
