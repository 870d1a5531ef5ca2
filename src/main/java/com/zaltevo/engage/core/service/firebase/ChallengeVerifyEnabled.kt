package com.zaltevo.engage.core.service.firebase

// The per-event switches of RemoteTelemetryConfig.ChallengeVerifyEvents, each read from its remote config key.
internal class ChallengeVerifyEnabled1(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "challenge_Verify_Verify_Success_Event")
internal class ChallengeVerifyEnabled2(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "challenge_Verify_Timeout_Event")
internal class ChallengeVerifyEnabled3(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "challenge_Verify_Generic_Error_Event")
internal class ChallengeVerifyEnabled4(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "challenge_Verify_Connection_Failure_Event")
internal class ChallengeVerifyEnabled5(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "challenge_Verify_Challenge_Never_Started_Event")
internal class ChallengeVerifyEnabled6(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "challenge_Verify_Jwt_Timeout_Event")
internal class ChallengeVerifyEnabled7(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "challenge_Verify_Bad_Jwt_Event")
internal class ChallengeVerifyEnabled8(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "challenge_Verify_Sms_Retry_Event")
internal class ChallengeVerifyEnabled9(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "challenge_Verify_Missing_Jwt_Event")
internal class ChallengeVerifyEnabled10(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "challenge_Verify_Jwt_Expired_Event")
internal class ChallengeVerifyEnabled11(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "challenge_Verify_Vs_Connection_Requested_Event")
internal class ChallengeVerifyEnabled12(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "challenge_Verify_Vs_Connection_Success_Event")
