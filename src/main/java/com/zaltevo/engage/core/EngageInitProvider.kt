/*
 * App Startup initializer that constructs KoinStarter with the context. Listing
 * WorkManagerInitializer as a dependency makes App Startup initialize WorkManager first.
 */
package com.zaltevo.engage.core

import android.content.Context
import androidx.startup.Initializer
import androidx.work.WorkManagerInitializer
import com.zaltevo.engage.core.di.KoinStarter

internal class EngageInitProvider : Initializer<Any> {
    override fun create(context: Context): Any {
        return KoinStarter(context)
    }

    override fun dependencies() = listOf(WorkManagerInitializer::class.java)
}
