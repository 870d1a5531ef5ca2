/*
 * Starts the SDK under Robolectric with AssetsApplication as the app class, whose assets a test
 * can replace before start, so that start reads another engage-config.json or none at all. The
 * tests check that a normal start loads the shipped config and schedules refresh_task and
 * clean_task, that debug overrides reach the config only at its next load, and that a missing,
 * duplicate or unreadable config puts the SDK in restricted mode. Further tests cover the remote
 * disable key, the settings, the logging interceptor and the telemetry encoding. The companion's
 * assetsOverride is static state that setUp clears before SdkTestSupport.reset.
 */
package com.zaltevo.engage.core.start

import android.content.res.AssetManager
import android.util.Log
import android.provider.Settings
import com.zaltevo.engage.android.EngageApplication
import com.zaltevo.engage.android.LocalServers
import com.zaltevo.engage.core.ChallengeType
import com.zaltevo.engage.core.EngageApp
import com.zaltevo.engage.core.EngageDebugUtil
import com.zaltevo.engage.core.EngageServiceLocator
import com.zaltevo.engage.core.IEngageLoggingInterceptor
import com.zaltevo.engage.core.SdkTestSupport
import com.zaltevo.engage.core.config.EngageAppParams
import com.zaltevo.engage.core.data.source.DatabaseImpl
import com.zaltevo.engage.core.service.analytics.Event
import com.zaltevo.engage.core.service.analytics.TelemetryEvent
import com.zaltevo.engage.core.service.firebase.RemoteConfigWorkScheduler
import com.zaltevo.engage.core.util.log.L
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.util.Properties
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

/** The app with other assets than the shipped ones, as another build of the app would have. */
class AssetsApplication : EngageApplication() {
    /**
     * Stores a fixed ANDROID_ID before super.onCreate, so the value is already there when the base
     * application's start-up runs.
     */
    override fun onCreate() {
        Settings.Secure.putString(contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        super.onCreate()
    }

    /**
     * Tests swap assets by setting assetsOverride before SdkTestSupport.start; while it is null
     * the shipped assets are used.
     */
    override fun getAssets(): AssetManager = assetsOverride ?: super.getAssets()

    companion object {
        // Shared by every instance, so setUp clears it before each test.
        var assetsOverride: AssetManager? = null

        /** The app's assets, each of [files] put in (or, with null, left out). */
        fun assetsWith(files: Map<String, String?>): AssetManager {
            // The Android Gradle plugin's test_config.properties gives, under
            // android_resource_apk, the path of the app's resource APK that is copied below.
            val properties = Properties().apply {
                AssetsApplication::class.java.classLoader!!.getResourceAsStream("com/android/tools/test_config.properties").use { load(it) }
            }
            val apk = File.createTempFile("assets", ".apk").apply { deleteOnExit() }
            ZipOutputStream(apk.outputStream()).use { out ->
                ZipFile(properties.getProperty("android_resource_apk")).use { app ->
                    app.entries().asSequence().filter { it.name.removePrefix("assets/") !in files }.forEach {
                        out.putNextEntry(ZipEntry(it.name)); app.getInputStream(it).use { input -> input.copyTo(out) }
                    }
                }
                // Only non-null values are written, each under assets/ followed by its key.
                files.forEach { (path, text) -> if (text != null) { out.putNextEntry(ZipEntry("assets/$path")); out.write(text.toByteArray()) } }
            }
            // AssetManager's no-argument constructor and addAssetPath are not part of the public
            // SDK, so both are reached by reflection; the new manager sees only the temporary APK.
            return AssetManager::class.java.getDeclaredConstructor().newInstance().also {
                AssetManager::class.java.getMethod("addAssetPath", String::class.java).invoke(it, apk.path)
            }
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = AssetsApplication::class)
class EngageStartTest {
    private val context get() = SdkTestSupport.context
    private val params get() = GlobalContext.get().get<EngageAppParams>()
    /**
     * The %s takes the verification type: "sms" gives a second, readable config, while "SMS" is
     * expected to be refused as unknown.
     */
    private val config = """{"ConfigVersion": "3.0", "EngageEndpoint": "https://api.region-b.example",
        "EngageAppId": "other-app", "EngageTokenType": "FCM", "EngageVerificationType": "%s"}"""

    @Before
    fun setUp() {
        // Cleared first, so assets swapped by an earlier test cannot reach this test's start.
        AssetsApplication.assetsOverride = null
        SdkTestSupport.reset()
    }

    @Test
    fun hostStartInitializesWithTheAssetConfigAndRunsTheStartupWork() {
        SdkTestSupport.start()

        assertTrue(EngageApp.isInitialized())
        val loaded = params.getEngageConfig()!!
        assertEquals(listOf("engage-android", "FCM", ChallengeType.SMS, LocalServers.engage.url()),
            listOf(loaded.appId, loaded.tokenType, loaded.challengeType, loaded.endpoint))
        // EngageInitializer's work: the database, the workers
        DatabaseImpl.getDatabase()
        // Each periodic work is expected to be enqueued exactly once as unique work.
        assertEquals(1, SdkTestSupport.workInfos("refresh_task").size)
        assertEquals(1, SdkTestSupport.workInfos("clean_task").size)

        // The screens' call (Splash, Verify phone) finds the SDK started: it starts nothing again and
        // loads the config again, with the overrides stored since.
        val api = EngageServiceLocator.getEngageApi()
        EngageDebugUtil.setVerificationType(context, "pin")
        EngageApp.initializeEngage(context)
        // assertSame proves the second initializeEngage kept the existing API object, while the
        // next line shows the config was loaded again with the pin override.
        assertSame(api, EngageServiceLocator.getEngageApi())
        assertEquals(ChallengeType.PIN, params.getEngageConfig()!!.challengeType)
    }

    @Test
    fun debugOverridesApplyAtTheNextConfigLoad() {
        EngageDebugUtil.setVerificationType(context, "pin")
        SdkTestSupport.start()
        assertEquals(ChallengeType.PIN, params.getEngageConfig()!!.challengeType)

        // Overrides set after start leave the loaded config as it was until initializeLocalConfig
        // reads it again.
        EngageDebugUtil.setEndpoint(context, "https://api.region-b.example")
        EngageDebugUtil.setVerificationType(context, "")
        assertEquals(LocalServers.engage.url(), params.getEngageConfig()!!.endpoint)
        val next = params.initializeLocalConfig(context)
        assertEquals("https://api.region-b.example", next.endpoint)
        assertEquals(ChallengeType.SMS, next.challengeType)
        // The beacon (telemetry) id is made once and kept.
        assertEquals(params.getEngageConfig()!!.beaconID, next.beaconID)
    }

    @Test
    fun twoConfigFilesPlaceTheSdkInRestrictedMode() {
        // Adds a second engage-config.json under assets/other next to the shipped one.
        AssetsApplication.assetsOverride = AssetsApplication.assetsWith(mapOf("other/engage-config.json" to config.format("sms")))
        SdkTestSupport.start()

        assertTrue(EngageApp.isEngageRestricted)
        assertFalse(EngageApp.isInitialized())
        // describe() is also passed as the assertion message, so a failure shows the actual
        // restriction text.
        assertTrue(EngageApp.restrictionLevel.describe(), EngageApp.restrictionLevel.describe().contains("Found 2 engage-config.json"))
        // Polled, since the restricted-mode log line may be written after start returns.
        assertTrue(SdkTestSupport.await { ShadowLog.getLogsForTag("EngageSdk").any { it.msg.contains("placed into restricted mode") } })
        // Every call is switched off; nothing was scheduled.
        assertEquals(emptyList<String>(), EngageApp.getRegisteredPhoneNumbers(context))
        // An empty version here, against "4.0.5" in settingsReachTheSdk, shows that this getter is
        // switched off too.
        assertEquals("", EngageApp.sdkVersion)
        assertTrue(SdkTestSupport.workInfos("refresh_task").isEmpty())
    }

    @Test
    fun aConfigThatCannotBeReadRestrictsTheSdk() {
        for ((files, reason) in listOf(
            mapOf("engage-config.json" to null) to "not found",
            mapOf("engage-config.json" to config.format("SMS")) to "Unknown Verification Type SMS",
        )) {
            // Reset inside the loop, because the previous case already started the SDK.
            SdkTestSupport.reset()
            AssetsApplication.assetsOverride = AssetsApplication.assetsWith(files)
            SdkTestSupport.start()
            assertTrue(EngageApp.isEngageRestricted)
            assertTrue(EngageApp.restrictionLevel.describe(), EngageApp.restrictionLevel.describe().contains(reason))
        }
    }

    @Test
    fun remoteKillSwitchStopsTheSdkWork() {
        // The system key override is set before start, so the remote-disable check sees it from
        // the first run.
        EngageDebugUtil.setSystemKeyOverride(context, "system_Remote_Disable", true)
        SdkTestSupport.start()

        assertTrue(GlobalContext.get().get<RemoteConfigWorkScheduler>().checkRemotelyDisabled())
        assertTrue(SdkTestSupport.workInfos("refresh_task").isEmpty())
        // With the SDK disabled the metadata is dropped, unlike in settingsReachTheSdk where the
        // same call stores it.
        EngageApp.Settings.putCustomMetadata("carrierInfo", "310-260")
        assertNull(params.getExtraMetadata("carrierInfo"))
    }

    @Test
    fun settingsReachTheSdk() {
        SdkTestSupport.start()
        assertFalse(GlobalContext.get().get<RemoteConfigWorkScheduler>().checkRemotelyDisabled())
        EngageApp.Settings.putCustomMetadata("carrierInfo", "310-260")
        assertEquals("310-260", params.getExtraMetadata("carrierInfo"))
        assertEquals("4.0.5", EngageApp.sdkVersion)
    }

    @Test
    fun loggingInterceptorReceivesTheLogLinesFromItsLevelUp() {
        SdkTestSupport.start()
        val lines = mutableListOf<Pair<String, Int>>()
        EngageApp.Settings.setMinimumLoggingLevel(Log.WARN)
        EngageApp.Settings.setLoggingInterceptor(object : IEngageLoggingInterceptor {
            override fun intercept(message: String, level: Int) {
                lines += message to level
            }
        })

        // Both lines end in "the level", so the filter below keeps exactly these two, and only the
        // WARN line may pass.
        L.w("at the level")
        L.d("not at the level")
        SdkTestSupport.idle()
        // the SDK's own start-up work may log meanwhile on its threads: only this test's two lines are looked at
        assertEquals(listOf("at the level" to Log.WARN), lines.filter { it.first.endsWith("the level") })
    }

    @Test
    fun telemetryEventsReadBackAsSaved() {
        val first = TelemetryEvent("beacon", null, Event.DeviceState.PushThrottled(), "msg", measurement = 2.5)
        // Round-trips the event through its JSON encoding, the same path that savedEvents in
        // WorkJobsTest uses to read stored events back.
        val read = TelemetryEvent.fromJsonBody(first.encode().toString())
        assertEquals(listOf(first.tid, first.ctid, first.message, first.measurement, first.timestamp),
            listOf(read.tid, read.ctid, read.message, read.measurement, read.timestamp))
        // Events are compared by their status and code pair, the same way the other tests match
        // events.
        assertEquals(first.event.status to first.event.code, read.event.status to read.event.code)
        // Two events made at once keep their own timestamps (the key they are saved under).
        assertNotEquals(first.timestamp, TelemetryEvent("beacon", null, Event.DeviceState.PushThrottled()).timestamp)
    }
}
