/*
 * Each class passes RemoteTelemetryConfig and one exception event key to RemoteEventSwitch and has
 * no body of its own. Most keys add Exception before _Event, so ExceptionJwtTokenParseEnabled
 * reads exception_Jwt_Token_Parse_Exception_Event.
 */
package com.zaltevo.engage.core.service.firebase

// The per-event switches of RemoteTelemetryConfig.ExceptionEvents, each read from its remote config key.
internal class ExceptionJwtTokenParseEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "exception_Jwt_Token_Parse_Exception_Event")
internal class ExceptionJwtTokenSignatureEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "exception_Jwt_Token_Signature_Exception_Event")
internal class ExceptionJwtTokenSignatureTimeEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "exception_Jwt_Token_Signature_Time_Exception_Event")
internal class ExceptionNoActionEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "exception_No_Action_Exception_Event")
internal class ExceptionAcceptCallEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "exception_Accept_Call_Exception_Event")
/**
 * This key has no inner Exception: it is
 * exception_Content_Push_Contact_Not_Created_Due_To_Error_Event, so it cannot be built from the
 * class name by the usual pattern.
 */
internal class ExceptionContentPushContactNotCreatedDueToErrorEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "exception_Content_Push_Contact_Not_Created_Due_To_Error_Event")
internal class ExceptionRejectCallEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "exception_Reject_Call_Exception_Event")
internal class ExceptionSilenceEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "exception_Silence_Exception_Event")
internal class ExceptionContentPushDownloadEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "exception_Content_Push_Download_Exception_Event")
/**
 * The show video key follows the usual pattern and ends in _Exception_Event.
 */
internal class ExceptionContentPushShowVideoEnabled(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "exception_Content_Push_Show_Video_Exception_Event")
