package com.zaltevo.engage.core.start

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ZzExperimentTest {
    @Test
    fun listing() {
        val am = AssetsApplication.assetsWith(mapOf("other/engage-config.json" to "{}"))
        println("EXP root=" + am.list("")!!.toList())
        println("EXP other=" + am.list("other")?.toList())
        println("EXP open=" + runCatching { am.open("other/engage-config.json").readBytes().size })
        println("EXP x=" + runCatching { am.list("assets")?.toList() })
    }
}
