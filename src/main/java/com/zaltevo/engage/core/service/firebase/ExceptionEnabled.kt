package com.zaltevo.engage.core.service.firebase

// The per-event switches of RemoteTelemetryConfig.ExceptionEvents, each read from its remote config key.
internal class ExceptionEnabled1(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "exception_Jwt_Token_Parse_Exception_Event")
internal class ExceptionEnabled2(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "exception_Jwt_Token_Signature_Exception_Event")
internal class ExceptionEnabled3(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "exception_Jwt_Token_Signature_Time_Exception_Event")
internal class ExceptionEnabled4(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "exception_No_Action_Exception_Event")
internal class ExceptionEnabled5(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "exception_Accept_Call_Exception_Event")
internal class ExceptionEnabled6(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "exception_Content_Push_Contact_Not_Created_Due_To_Error_Event")
internal class ExceptionEnabled7(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "exception_Reject_Call_Exception_Event")
internal class ExceptionEnabled8(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "exception_Silence_Exception_Event")
internal class ExceptionEnabled9(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "exception_Content_Push_Download_Exception_Event")
internal class ExceptionEnabled10(config: RemoteTelemetryConfig) : RemoteEventSwitch(config, "exception_Content_Push_Show_Video_Exception_Event")
