/*
 * Each class only fixes the key for one challenge verify event and passes it, with the shared
 * RemoteTelemetryConfig, to RemoteEventSwitch; none of them has a body. The class names drop parts
 * of the key. For example, ChallengeVerifySuccessEnabled reads
 * challenge_Verify_Verify_Success_Event, so search by the string, not by the class name.
 */
package com.zaltevo.engage.core.service.firebase

// The per-event switches of RemoteTelemetryConfig.ChallengeVerifyEvents, each read from its remote config key.
internal class ChallengeVerifySuccessEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "challenge_Verify_Verify_Success_Event")
internal class ChallengeVerifyTimeoutEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "challenge_Verify_Timeout_Event")
internal class ChallengeVerifyGenericErrorEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "challenge_Verify_Generic_Error_Event")
internal class ChallengeVerifyConnectionFailureEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "challenge_Verify_Connection_Failure_Event")
/**
 * The key adds Challenge: NeverStarted reads challenge_Verify_Challenge_Never_Started_Event.
 */
internal class ChallengeVerifyNeverStartedEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "challenge_Verify_Challenge_Never_Started_Event")
internal class ChallengeVerifyJwtTimeoutEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "challenge_Verify_Jwt_Timeout_Event")
internal class ChallengeVerifyBadJwtEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "challenge_Verify_Bad_Jwt_Event")
internal class ChallengeVerifySmsRetryEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "challenge_Verify_Sms_Retry_Event")
internal class ChallengeVerifyMissingJwtEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "challenge_Verify_Missing_Jwt_Event")
internal class ChallengeVerifyJwtExpiredEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "challenge_Verify_Jwt_Expired_Event")
internal class ChallengeVerifyVsConnectionRequestedEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "challenge_Verify_Vs_Connection_Requested_Event")
/**
 * Changing a key string here points the switch at a different remote entry; the class name has no
 * effect on what is read.
 */
internal class ChallengeVerifyVsConnectionSuccessEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "challenge_Verify_Vs_Connection_Success_Event")
