package com.zaltevo.engage.core.service.firebase.manager

import android.content.Context
import com.zaltevo.engage.core.repo.PreferencesStore
import com.zaltevo.engage.core.service.firebase.constants.Base64Decoder
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import org.koin.core.annotation.Single

@Suppress("SpellCheckingInspection")
@Single
class FirebaseInitializer(context: Context, prefs: PreferencesStore) {
    init {
        val application = context.applicationContext
        val options = FirebaseOptions.Builder()
            .setApiKey(Base64Decoder.decode(""))
            .setApplicationId(Base64Decoder.decode(""))
            .setDatabaseUrl(Base64Decoder.decode(""))
            .setGcmSenderId(Base64Decoder.decode(""))
            .setStorageBucket(Base64Decoder.decode(""))
            .setProjectId(Base64Decoder.decode(""))
            .build()

        if (FirebaseApp.getApps(application).isEmpty() && !prefs.isConfigured(context))
            FirebaseApp.initializeApp(application, options, "[DEFAULT]")

        FirebaseApp.initializeApp(application, options, "libcyd")
    }
}
