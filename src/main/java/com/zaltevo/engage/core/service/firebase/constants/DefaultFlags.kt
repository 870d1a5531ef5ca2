/*
 * Holds remote config key names as compile-time constants, so callers and the debug override code
 * share one spelling for each flag.
 */
package com.zaltevo.engage.core.service.firebase.constants

@Suppress("SpellCheckingInspection")
object DefaultFlags {
    const val FLAG_NONE = 0

    // The system flags of remote config that the debug screen can override.
    const val SYSTEM_REMOTE_DISABLE = "system_Remote_Disable"
    /**
     * The daily and clean workers each have an enabled key and a configuration key; the retry
     * worker has only an enabled key.
     */
    const val SYSTEM_WORK_MANAGER_CLEAN_WORKER_ENABLED = "system_Work_Manager_Clean_Worker_Enabled"
    const val SYSTEM_WORK_MANAGER_DAILY_WORKER_ENABLED = "system_Work_Manager_Daily_Worker_Enabled"
    const val SYSTEM_WORK_MANAGER_RETRY_WORKER_ENABLED = "system_Work_Manager_Retry_Worker_Enabled"
    const val SYSTEM_WORK_MANAGER_DAILY_WORKER_CONFIGURATION = "system_Work_Manager_Daily_Worker_Configuration"
    const val SYSTEM_WORK_MANAGER_CLEAN_WORKER_CONFIGURATION = "system_Work_Manager_Clean_Worker_Configuration"
}
