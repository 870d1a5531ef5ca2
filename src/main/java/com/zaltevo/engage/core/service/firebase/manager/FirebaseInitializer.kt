/*
 * Creates the Firebase apps the SDK relies on when Koin builds this single instance. It builds
 * options from the SDK's own encoded settings, falls back to the host app's resources if building
 * throws, then registers the app named "libcyd" and, in one case, the default app too.
 * RemoteConfigManager looks up "libcyd" by name, so this initializer has to run before it.
 */
package com.zaltevo.engage.core.service.firebase.manager

import android.content.Context
import com.zaltevo.engage.core.repo.PreferencesStore
import com.zaltevo.engage.core.service.firebase.constants.Base64Decoder
import com.zaltevo.engage.core.util.log.L
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import org.koin.core.annotation.Single

@Suppress("SpellCheckingInspection")
@Single
class FirebaseInitializer(context: Context, prefs: PreferencesStore) {
    init {
        // The application context keeps the Firebase apps from holding on to an activity or other
        // short-lived context.
        val application = context.applicationContext
        val options = try {
            FirebaseOptions.Builder()
                .setApiKey(Base64Decoder.decode(""))
                .setApplicationId(Base64Decoder.decode(""))
                .setDatabaseUrl(Base64Decoder.decode(""))
                .setGcmSenderId(Base64Decoder.decode(""))
                .setStorageBucket(Base64Decoder.decode(""))
                .setProjectId(Base64Decoder.decode(""))
                .build()
        } catch (e: IllegalArgumentException) {
            // This build carries no settings of its own: the host app's Firebase settings (its
            // google-services resources) are used instead.
            FirebaseOptions.fromResource(application)
        }

        // fromResource returns null when the host app has no Firebase resources either, so the
        // fallback path can leave options null.
        if (options == null) {
            L.e("No Firebase settings found; the SDK's Firebase app is not created.")
        } else {
            // The default app is made only when the host has none yet and isConfigured is false,
            // because initializing a name that already exists throws.
            if (FirebaseApp.getApps(application).isEmpty() && !prefs.isConfigured(context))
                FirebaseApp.initializeApp(application, options, "[DEFAULT]")

            // "libcyd" is initialized with no existence check, so a second run in the same process
            // would throw; @Single keeps it to one instance per Koin context.
            FirebaseApp.initializeApp(application, options, "libcyd")
        }
    }
}
