/*
 * Keeps the SDK's Firebase settings as Base64 text that callers turn back into plain strings
 * through decode; TOKEN_TYPE and APP_NAME are stored as plain text.
 */
package com.zaltevo.engage.firebase;

import android.util.Base64;

/**
 * Holds the Base64-encoded Firebase settings of the SDK's own Firebase app.
 */
class Constants {
  static final String apiKey = "QUn4AYO8Zle1OwnaINVgIY4RR8y1EuZLqdIdm3T1AdTpS6jxHyIN";
  static final String projectId = "Y2FsbGVyeWQtYmVjN2Q=";
  static final String storageBucket = "Y2FsbGVyeWQtYmVjN2QuYXBwc3BvdC5jb20=";
  static final String senderId = "Njc0MTE5MzMwNjE5";
  static final String appId = "MTo2NzQxMTkzMzA2MTk6YW5kcm9pZDo4MzdlZTVmYmIxMjY4NWZl";
  static final String databaseUrl = "aHR0cHM6Ly9jYWxsZXJ5ZC1iZWM3ZC5maXJlYmFzZWlvLm9t";
  static final String TOKEN_TYPE = "FCM";
  static final String APP_NAME = "libcyd";
  /**
   * Reads the input as Base64.DEFAULT and builds the String with the platform's default charset;
   * malformed input makes Base64.decode throw IllegalArgumentException.
   */
  static String decode(String forDecode) {
    return new String(Base64.decode(forDecode, Base64.DEFAULT));
  }
}
