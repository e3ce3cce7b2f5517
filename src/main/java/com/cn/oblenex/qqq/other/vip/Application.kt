/*
 * Installs AppContextHolder when the application is created, passing a Config with four numeric
 * fields set and enabled turned off.
 */
package com.cn.oblenex.qqq.other.vip

import app.ui.AppContextHolder

class Application : android.app.Application() {
    override fun onCreate() {
        super.onCreate()
        AppContextHolder.install(this, AppContextHolder.Config().apply {
            styleRes = 2131099649
            iconRes = 2131230939
            logoRes = 2131231035
            bannerRes = 2131231036
            enabled = false
        })
    }
}
