package com.zaltevo.engage.android.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel

/**
 * Activity-scoped state shared by Verify phone and Enter code.
 *
 * Its app-store lookup is a stand-in: the app store can't be had, so [storeVersionName] answers
 * that the store offers no version, and no update is ever reported.
 */
class VerificationViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * True when the app store offers a version other than the installed one.
     */
    fun compareCurrentAppVersionWithPlayStoreOne(): Boolean {
        val app = getApplication<Application>()
        val currentVersionName = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        val storeVersionName = storeVersionName() ?: return false
        return storeVersionName != currentVersionName
    }

    /**
     * Stand-in for the app store's version lookup: the store offers no version.
     */
    private fun storeVersionName(): String? = null
}
