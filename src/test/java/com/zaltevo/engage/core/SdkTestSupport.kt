package com.zaltevo.engage.core

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zaltevo.engage.android.LocalServers
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Modifier
import java.time.Duration
import kotlin.reflect.KClass
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.jvm.jvmErasure

/**
 * Starts the SDK as the Android host does, delivers pushes as the FCM host does, and runs WorkManager's
 * work. Call [reset] in @Before: the SDK's process-wide state (Koin, WorkManager, Firebase apps, the
 * startup provider's record, the SDK's singletons) survives from test to test in one Robolectric sandbox.
 */
object SdkTestSupport {
    val context: Context get() = ApplicationProvider.getApplicationContext()

    /** Clears what an earlier test left: each holds that test's Context, database or instances. */
    fun reset() {
        stopKoin()
        setStatic(WorkManagerImpl::class.java, "sDelegatedInstance", null)
        setStatic(WorkManagerImpl::class.java, "sDefaultInstance", null)
        setStatic(AppInitializer::class.java, "sInstance", null)
        FirebaseApp.clearInstancesForTest()
        setStatic(Class.forName("com.zaltevo.engage.core.data.source.DatabaseImpl"), "DB_INSTANCE", null)
        com.zaltevo.engage.core.data.source.EngageContentDataSource.instance = null
        com.zaltevo.engage.firebase.FirebaseTokenHelper.analytics = null
        nullFields(com.zaltevo.engage.core.di.ServiceLocator)
        setStatic(com.zaltevo.engage.core.challenge.ChallengeFactory::class.java, "iChallenge", null)
        com.zaltevo.engage.core.challenge.ChallengeQueue.instance = null
        com.zaltevo.engage.core.challenge.ImmediateChallenge.instance = null
        clearStaticQueue(com.zaltevo.engage.core.challenge.ChallengeQueue::class.java)
        setStatic(com.zaltevo.engage.core.challenge.RegistrationManagerAuto::class.java, "inst", null)
        clearStaticQueue(com.zaltevo.engage.core.challenge.RegistrationManagerAuto::class.java)
        setStatic(com.zaltevo.engage.core.challenge.RegistrationManagerManual::class.java, "inst", null)
        setStatic(com.zaltevo.engage.core.util.log.L::class.java, "logger", com.zaltevo.engage.core.util.log.LogcatLogger())
        rearmLazies(EngageServiceLocator)
        rearmLazies(com.zaltevo.engage.core.challenge.ChallengeFactory)
    }

    /**
     * The host's start: the SDK pointed at [endpoint] by its debug setting (null: the stored setting stays),
     * then androidx.startup's provider (WorkManagerInitializer, then EngageInitProvider -> KoinStarter).
     */
    fun start(endpoint: String? = LocalServers.engage.url()): Context {
        if (endpoint != null) EngageDebugUtil.setEndpoint(context, endpoint)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${context.packageName}.androidx-startup")
        idle()
        // The call handler keeps the database it found when it was first used (it needs one to load).
        if (runCatching { com.zaltevo.engage.core.di.ServiceLocator.database }.isSuccess) {
            CallStateHandler.db = com.zaltevo.engage.core.di.ServiceLocator.database
            rearmLazies(CallStateHandler)
        }
        return context
    }

    /** A push as the FCM host hands it over: a RECEIVE intent to the app's messaging service. */
    fun deliverPush(data: Map<String, String>) {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName("com.zaltevo.engage.firebase.FirebaseMessageService") as Class<out Service>
        val service = Robolectric.buildService(type).create().get() as FirebaseMessagingService
        val message = RemoteMessage.Builder("x@fcm.googleapis.com").setData(data).build()
        service.handleIntent(Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(message.toIntent().extras!!))
        idle()
    }

    /** Work enqueued under the unique name or tag [nameOrTag]. */
    fun workInfos(nameOrTag: String): List<WorkInfo> {
        val workManager = WorkManager.getInstance(context)
        return workManager.getWorkInfosForUniqueWork(nameOrTag).get().ifEmpty {
            workManager.getWorkInfosByTag(nameOrTag).get()
        }
    }

    /**
     * Runs each unfinished work of [nameOrTag] now, through WorkManager's worker factory with its stored
     * input and tags (delay and constraints aside), and returns the results. WorkManager's own record of the
     * work is not changed.
     */
    fun runWork(nameOrTag: String, timeoutMillis: Long = 20_000): List<ListenableWorker.Result> {
        val workManager = WorkManagerImpl.getInstance(context)
        val configuration = workManager.configuration
        return workInfos(nameOrTag).filter { !it.state.isFinished }.map { info ->
            val spec = workSpec(info.id)
            val parameters = WorkerParameters(
                info.id, spec.input, info.tags, WorkerParameters.RuntimeExtras(), info.runAttemptCount,
                spec.generation, configuration.executor, workManager.workTaskExecutor, configuration.workerFactory,
                WorkProgressUpdater(workManager.workDatabase, workManager.workTaskExecutor),
                WorkForegroundUpdater(workManager.workDatabase, workManager.processor, workManager.workTaskExecutor),
            )
            val worker = configuration.workerFactory
                .createWorkerWithDefaultFallback(context, spec.workerClassName, parameters)!!
            val future = worker.startWork()
            val deadline = System.currentTimeMillis() + timeoutMillis
            while (!future.isDone && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            future.get(1, java.util.concurrent.TimeUnit.MILLISECONDS)
        }
    }

    /** WorkManager's stored record of the work [id] (interval, flex, input...), read off the main thread as Room asks. */
    fun workSpec(id: java.util.UUID): WorkSpec =
        java.util.concurrent.Executors.newSingleThreadExecutor().submit<WorkSpec> {
            WorkManagerImpl.getInstance(context).workDatabase.workSpecDao().getWorkSpec(id.toString())
        }.get()

    /** Runs the main looper for [millis] of clock time and what is due. */
    fun idle(millis: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits (idling the main looper) until [done] holds, for work that runs on the SDK's threads. */
    fun await(timeoutMillis: Long = 10_000, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (System.currentTimeMillis() < deadline) {
            idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    private fun setStatic(type: Class<*>, name: String, value: Any?) {
        type.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
    }

    private fun clearStaticQueue(type: Class<*>) {
        (type.getDeclaredField("queue").apply { isAccessible = true }.get(null) as MutableCollection<*>).clear()
    }

    /** The cached nullable instances of a service locator object. */
    private fun nullFields(holder: Any) {
        holder.javaClass.declaredFields
            .filter { Modifier.isStatic(it.modifiers) && !Modifier.isFinal(it.modifiers) && !it.type.isPrimitive }
            .forEach { it.isAccessible = true; it.set(null, null) }
    }

    /**
     * An object's resolved lazies keep the instances of the Koin of an earlier test: each is set back to
     * unresolved, to resolve its type from the running Koin, or else from the ServiceLocator getter of that type.
     */
    private fun rearmLazies(holder: Any) {
        val lazyClass = Class.forName("kotlin.SynchronizedLazyImpl")
        val properties = holder::class.declaredMemberProperties.associateBy { it.name }
        for (field in holder.javaClass.declaredFields) {
            if (!Lazy::class.java.isAssignableFrom(field.type)) continue
            field.isAccessible = true
            val lazy = field.get(null)
            if (lazy == null || lazy.javaClass != lazyClass || !(lazy as Lazy<*>).isInitialized()) continue
            val property = properties[field.name.removeSuffix("\$delegate")] ?: continue
            val type = if (field.name.endsWith("\$delegate")) property.returnType.jvmErasure
            else property.returnType.arguments[0].type!!.jvmErasure
            val initializer: () -> Any? = { resolve(type) }
            lazyClass.getDeclaredField("initializer").apply { isAccessible = true }.set(lazy, initializer)
            lazyClass.getDeclaredField("_value").apply { isAccessible = true }
                .set(lazy, Class.forName("kotlin.UNINITIALIZED_VALUE").getField("INSTANCE").get(null))
        }
    }

    private fun resolve(type: KClass<*>): Any? =
        GlobalContext.get().getOrNull<Any>(type) ?: com.zaltevo.engage.core.di.ServiceLocator.javaClass.methods
            .first { it.parameterCount == 0 && type.java.isAssignableFrom(it.returnType) && it.name.startsWith("get") }
            .invoke(com.zaltevo.engage.core.di.ServiceLocator)
}
