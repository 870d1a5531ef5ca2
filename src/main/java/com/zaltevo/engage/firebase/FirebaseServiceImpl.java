package com.zaltevo.engage.firebase;

import android.content.Context;

import com.zaltevo.engage.core.EngageApp;
import com.zaltevo.engage.core.service.analytics.Event;
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager;
import com.zaltevo.engage.core.service.analytics.TelemetryEvent;
import com.zaltevo.engage.core.util.log.L;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Handles push messages and tokens from Firebase Cloud Messaging.
 */
class FirebaseServiceImpl {
  // Receives telemetry about push messages whose priority was changed on delivery
  static IAnalyticsManager analytics;
  static String senderId = "";

  /**
   * Process the data received from the notification service
   *
   * @param pushMessage  Data received from the notification service
   * @param context Current application context in which code is operating
   */
  static void handleRemoteMessage(RemoteMessage pushMessage,
      Context context) {

    L.d("Received message");

    if (pushMessage == null) {
      L.e("Firebase RemoteMessage is null");
      return;
    }

    Map<String, String> data = pushMessage.getData();

    // Only messages EngageApp recognizes as its own are handled. All others are ignored.
    if (EngageApp.isEngageMessage(data)) {
      // A delivered priority differing from the original one is reported as a throttled push
      if (pushMessage.getPriority() != pushMessage.getOriginalPriority()
          && FirebaseServiceImpl.analytics != null) {

        // The event is stashed first so that the upload right after it includes it.
        FirebaseServiceImpl.analytics.stashImmediateEvent(
            new TelemetryEvent(UUID.randomUUID().toString(), null, new Event.DeviceState.PushThrottled()));

        FirebaseServiceImpl.analytics.uploadImmediateEvents(context);
      }

      // If engage application is not initialized the message is dropped
      if (EngageApp.isInitialized()) {
        EngageApp.getInstance().handlePushMessage(data);
      }
    }
  }

  /**
   * Process  new token
   *
   * @param context Current application context in which code is operating
   * @param token new token
   */
  static void handleNewToken(Context context, String token) {
    L.d("Token Refreshed by firebase");

    // A token that arrives before initialization, or a null token, is not forwarded and not kept
    // here.
    if (token != null && EngageApp.isInitialized()) {
      EngageApp.getInstance().onCustomTokenRefreshed(token);
    }
  }

  /**
   * Returns the current FCM token, or null if it couldn't be obtained.
   */
  static String getToken() {
    // Tasks.await blocks the thread and throws when called on the main thread. That failure, and
    // any other, ends in a null return.
    try {
      String token;
      List<FirebaseApp> apps =
          FirebaseApp.getApps(FirebaseApp.getInstance().getApplicationContext());
      // Assumes any extra app is the one named APP_NAME. If it is not registered, the lookup
      // throws and null is returned.
      if (apps.size() > 1) { // Several Firebase apps: use the SDK's own instance
        token = Tasks.await(
            FirebaseApp.getInstance(Constants.APP_NAME).get(FirebaseMessaging.class).getToken());
      } else { // Only the default Firebase app exists
        token = Tasks.await(FirebaseMessaging.getInstance().getToken());
      }

      L.v("Token from engage-firebase is: " + token, true);
      return token;
    } catch (Throwable t) {
      L.e("Couldn't get new token. " + t.getMessage());
      t.printStackTrace();
      return null;
    }
  }
}
