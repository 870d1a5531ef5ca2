package com.zaltevo.engage.core.service.worker

/**
 * Interface that defines a family of functions that every class that implements this interface
 * should have in order to schedule work or cancel the work that has been scheduled previously
 * */
internal interface Schedulable {
    /**
     * timeInMillis is the repeat interval. forceSchedule replaces an existing schedule.
     */
    fun schedule(timeInMillis: Long, forceSchedule: Boolean)
    fun cancel()
}
