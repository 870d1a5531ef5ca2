package com.zaltevo.engage.core.start

import com.zaltevo.engage.core.EngageApp
import com.zaltevo.engage.core.SdkTestSupport
import com.zaltevo.engage.core.config.EngageAppParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EngageStartTest {
    @Before
    fun setUp() = SdkTestSupport.reset()

    @Test
    fun hostStartInitializesWithTheAssetConfig() {
        SdkTestSupport.start()
        assertTrue(EngageApp.isInitialized())
        val config = GlobalContext.get().get<EngageAppParams>().getEngageConfig()!!
        assertEquals("engage-android", config.appId)
    }
}
