/*
 * Firebase component that, when constructed, logs a line, passes the decoded constant to
 * FirebaseTokenHelper.setToken and turns on export of delivery metrics to BigQuery. Later it
 * stores the analytics manager in FirebaseTokenHelper and reads the messaging token from it every
 * time the token is accessed.
 */
package com.zaltevo.engage.firebase

import com.zaltevo.engage.core.component.IFirebaseComponent
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager
import com.zaltevo.engage.core.util.log.L
import com.google.firebase.messaging.FirebaseMessaging

internal class FirebaseComponent : IFirebaseComponent {
    init {
        L.d("Setting up internal firebase messaging.")
        FirebaseTokenHelper.setToken(decodeBase64Value())
        FirebaseMessaging.getInstance().setDeliveryMetricsExportToBigQuery(true)
    }
    override fun setAnalytics(analyticsManager: IAnalyticsManager) {
        FirebaseTokenHelper.analytics = analyticsManager
    }

    override val token: String?
        get() {
            return FirebaseTokenHelper.getToken()
        }
}
