package com.zaltevo.engage.core.domain.usecase

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/**
 * Executor that posts tasks to the main thread.
 */
internal class MainThreadExecutor : Executor {
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Null commands are dropped. Others are posted to the main looper and never run inline, even
     * when called from the main thread.
     */
    override fun execute(command: Runnable?) {
        if(command == null) return
        mainHandler.post(command)
    }
}
