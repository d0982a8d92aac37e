/*
 * Declares the native functions and integer constant sets that JNA binds to the OpenVR runtime
 * library; callers get an implementation of this interface from OpenVRInteropImpl and call its
 * methods directly. The enums are nested interfaces of plain int constants, which are implicitly
 * public static final, so they can be passed straight into, or compared with, the int arguments
 * and out-values of native calls. Errors come back through IntByReference out-parameters that the
 * native side fills, and VR_GetStringForHmdError turns such a code into text.
 */
package org.ralvovik.processprofiler3d.compviz.vr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.Library;

/**
 * JNA binds each method to the native function with the same name when the library is loaded, so
 * renaming a method breaks its binding. In VR_InitInternal, peError is an out-parameter: read it
 * with getValue() after the call and compare it with EVRInitError.None.
 */
public interface OpenVRInterop extends Library {

	// methods
	Pointer VR_InitInternal(IntByReference peError, int eType);

	/**
	 * Takes no arguments and returns nothing, so a failure during shutdown cannot be seen from
	 * Java.
	 */
	void VR_ShutdownInternal();

	/**
	 * Returns a plain boolean with no error out-parameter, so a false result carries no reason
	 * code.
	 */
	boolean VR_IsHmdPresent();

	boolean VR_IsRuntimeInstalled();

	/**
	 * Takes an int code, such as one left in peError by VR_InitInternal or VR_GetGenericInterface.
	 * JNA converts the returned native C string into a Java String and maps a native null to Java
	 * null.
	 */
	String VR_GetStringForHmdError(int error);

	String VR_RuntimePath();

	/**
	 * JNA passes pchInterfaceVersion to the native side as a NUL-terminated C string.
	 */
	boolean VR_IsInterfaceVersionValid(String pchInterfaceVersion);

	/**
	 * Returns an untyped Pointer. After the call, compare the int left in peError with
	 * EVRInitError.None (0) before using the pointer.
	 */
	Pointer VR_GetGenericInterface(String pchInterfaceVersion, IntByReference peError);

	/**
	 * Codes are grouped by hundreds: 0 and 1 are general, 100 to 124 initialisation, 200 to 208
	 * driver, 300 to 305 IPC, 400 to 402 compositor, 1000 and 1101 to 1113 vendor-specific, and
	 * 2000 Steam. For example, a peError value of 204 falls in the driver block.
	 */
	interface EVRInitError {

		/**
		 * None is the only zero code in this set, and every other code is nonzero.
		 */
		int None = 0;
		int Unknown = 1;

		int Init_InstallationNotFound = 100;
		int Init_InstallationCorrupt = 101;
		int Init_VRClientDLLNotFound = 102;
		int Init_FileNotFound = 103;
		int Init_FactoryNotFound = 104;
		int Init_InterfaceNotFound = 105;
		int Init_InvalidInterface = 106;
		int Init_UserConfigDirectoryInvalid = 107;
		int Init_HmdNotFound = 108;
		int Init_NotInitialized = 109;
		int Init_PathRegistryNotFound = 110;
		int Init_NoConfigPath = 111;
		int Init_NoLogPath = 112;
		int Init_PathRegistryNotWritable = 113;
		int Init_AppInfoInitFailed = 114;
		int Init_Retry = 115;
		int Init_InitCanceledByUser = 116;
		int Init_AnotherAppLaunching = 117;
		int Init_SettingsInitFailed = 118;
		int Init_ShuttingDown = 119;
		int Init_TooManyObjects = 120;
		int Init_NoServerForBackgroundApp = 121;
		int Init_NotSupportedWithCompositor = 122;
		int Init_NotAvailableToUtilityApps = 123;
		int Init_Internal = 124;

		int Driver_Failed = 200;
		int Driver_Unknown = 201;
		int Driver_HmdUnknown = 202;
		int Driver_NotLoaded = 203;
		int Driver_RuntimeOutOfDate = 204;
		int Driver_HmdInUse = 205;
		int Driver_NotCalibrated = 206;
		int Driver_CalibrationInvalid = 207;
		int Driver_HmdDisplayNotFound = 208;

		int IPC_ServerInitFailed = 300;
		int IPC_ConnectFailed = 301;
		int IPC_SharedStateInitFailed = 302;
		int IPC_CompositorInitFailed = 303;
		int IPC_MutexInitFailed = 304;
		int IPC_Failed = 305;

		int Compositor_Failed = 400;
		int Compositor_D3D11HardwareRequired = 401;
		int Compositor_FirmwareRequiresUpdate = 402;

		int VendorSpecific_UnableToConnectToOculusRuntime = 1000;

		int VendorSpecific_HmdFound_CantOpenDevice = 1101;
		int VendorSpecific_HmdFound_UnableToRequestConfigStart = 1102;
		int VendorSpecific_HmdFound_NoStoredConfig = 1103;
		int VendorSpecific_HmdFound_ConfigTooBig = 1104;
		int VendorSpecific_HmdFound_ConfigTooSmall = 1105;
		int VendorSpecific_HmdFound_UnableToInitZLib = 1106;
		int VendorSpecific_HmdFound_CantReadFirmwareVersion = 1107;
		int VendorSpecific_HmdFound_UnableToSendUserDataStart = 1108;
		int VendorSpecific_HmdFound_UnableToGetUserDataStart = 1109;
		int VendorSpecific_HmdFound_UnableToGetUserDataNext = 1110;
		int VendorSpecific_HmdFound_UserDataAddressRange = 1111;
		int VendorSpecific_HmdFound_UserDataError = 1112;
		int VendorSpecific_HmdFound_ConfigFailedSanityCheck = 1113;

		int Steam_SteamInstallationNotFound = 2000;
	}

	/**
	 * Candidate values for the eType argument of VR_InitInternal, numbered 0 to 5 with no gaps.
	 */
	interface EVRApplicationType {
		int VRApplication_Other = 0;
		int VRApplication_Scene = 1;
		int VRApplication_Overlay = 2;
		int VRApplication_Background = 3;
		int VRApplication_Utility = 4;
		int VRApplication_VRMonitor = 5;
	}

	interface ETrackingUniverseOrigin {
		int TrackingUniverseSeated = 0;
		int TrackingUniverseStanding = 1;
		int TrackingUniverseRawAndUncalibrated = 2;
	}

	/**
	 * Success is the only zero code here, and the other codes run from 1 to 9.
	 */
	interface ETrackedPropertyError {
		int TrackedProp_Success = 0;
		int TrackedProp_WrongDataType = 1;
		int TrackedProp_WrongDeviceClass = 2;
		int TrackedProp_BufferTooSmall = 3;
		int TrackedProp_UnknownProperty = 4;
		int TrackedProp_InvalidDevice = 5;
		int TrackedProp_CouldNotContactServer = 6;
		int TrackedProp_ValueNotProvidedByDevice = 7;
		int TrackedProp_StringExceedsMaximumLength = 8;
		int TrackedProp_NotYetAvailable = 9;
	}

	/**
	 * The suffix of each name (_String, _Bool, _Float, _Int32, _Uint64, _Matrix34) gives the type
	 * of the property value. Ids come in blocks that start at 1000, 2000, 3000 and 4000, with gaps
	 * inside some blocks.
	 */
	interface ETrackedDeviceProperty {
		int Prop_TrackingSystemName_String = 1000;
		int Prop_ModelNumber_String = 1001;
		int Prop_SerialNumber_String = 1002;
		int Prop_RenderModelName_String = 1003;
		int Prop_WillDriftInYaw_Bool = 1004;
		int Prop_ManufacturerName_String = 1005;
		int Prop_TrackingFirmwareVersion_String = 1006;
		int Prop_HardwareRevision_String = 1007;
		int Prop_AllWirelessDongleDescriptions_String = 1008;
		int Prop_ConnectedWirelessDongle_String = 1009;
		int Prop_DeviceIsWireless_Bool = 1010;
		int Prop_DeviceIsCharging_Bool = 1011;
		int Prop_DeviceBatteryPercentage_Float = 1012;
		int Prop_StatusDisplayTransform_Matrix34 = 1013;
		int Prop_Firmware_UpdateAvailable_Bool = 1014;
		int Prop_Firmware_ManualUpdate_Bool = 1015;
		int Prop_Firmware_ManualUpdateURL_String = 1016;
		int Prop_HardwareRevision_Uint64 = 1017;
		int Prop_FirmwareVersion_Uint64 = 1018;
		int Prop_FPGAVersion_Uint64 = 1019;
		int Prop_VRCVersion_Uint64 = 1020;
		int Prop_RadioVersion_Uint64 = 1021;
		int Prop_DongleVersion_Uint64 = 1022;
		int Prop_BlockServerShutdown_Bool = 1023;
		int Prop_CanUnifyCoordinateSystemWithHmd_Bool = 1024;
		int Prop_ContainsProximitySensor_Bool = 1025;
		int Prop_DeviceProvidesBatteryStatus_Bool = 1026;
		int Prop_DeviceCanPowerOff_Bool = 1027;
		int Prop_Firmware_ProgrammingTarget_String = 1028;
		int Prop_DeviceClass_Int32 = 1029;
		int Prop_HasCamera_Bool = 1030;
		int Prop_DriverVersion_String = 1031;
		int Prop_Firmware_ForceUpdateRequired_Bool = 1032;
		int Prop_ReportsTimeSinceVSync_Bool = 2000;
		int Prop_SecondsFromVsyncToPhotons_Float = 2001;
		int Prop_DisplayFrequency_Float = 2002;
		int Prop_UserIpdMeters_Float = 2003;
		int Prop_CurrentUniverseId_Uint64 = 2004;
		int Prop_PreviousUniverseId_Uint64 = 2005;
		int Prop_DisplayFirmwareVersion_Uint64 = 2006;
		int Prop_IsOnDesktop_Bool = 2007;
		int Prop_DisplayMCType_Int32 = 2008;
		int Prop_DisplayMCOffset_Float = 2009;
		int Prop_DisplayMCScale_Float = 2010;
		int Prop_EdidVendorID_Int32 = 2011;
		int Prop_DisplayMCImageLeft_String = 2012;
		int Prop_DisplayMCImageRight_String = 2013;
		int Prop_DisplayGCBlackClamp_Float = 2014;
		int Prop_EdidProductID_Int32 = 2015;
		int Prop_CameraToHeadTransform_Matrix34 = 2016;
		int Prop_DisplayGCType_Int32 = 2017;
		int Prop_DisplayGCOffset_Float = 2018;
		int Prop_DisplayGCScale_Float = 2019;
		int Prop_DisplayGCPrescale_Float = 2020;
		int Prop_DisplayGCImage_String = 2021;
		int Prop_LensCenterLeftU_Float = 2022;
		int Prop_LensCenterLeftV_Float = 2023;
		int Prop_LensCenterRightU_Float = 2024;
		int Prop_LensCenterRightV_Float = 2025;
		int Prop_UserHeadToEyeDepthMeters_Float = 2026;
		int Prop_CameraFirmwareVersion_Uint64 = 2027;
		int Prop_CameraFirmwareDescription_String = 2028;
		int Prop_DisplayFPGAVersion_Uint64 = 2029;
		int Prop_DisplayBootloaderVersion_Uint64 = 2030;
		int Prop_DisplayHardwareVersion_Uint64 = 2031;
		int Prop_AudioFirmwareVersion_Uint64 = 2032;
		int Prop_CameraCompatibilityMode_Int32 = 2033;
		int Prop_ScreenshotHorizontalFieldOfViewDegrees_Float = 2034;
		int Prop_ScreenshotVerticalFieldOfViewDegrees_Float = 2035;
		int Prop_AttachedDeviceId_String = 3000;
		int Prop_SupportedButtons_Uint64 = 3001;
		int Prop_Axis0Type_Int32 = 3002;
		int Prop_Axis1Type_Int32 = 3003;
		int Prop_Axis2Type_Int32 = 3004;
		int Prop_Axis3Type_Int32 = 3005;
		int Prop_Axis4Type_Int32 = 3006;
		int Prop_FieldOfViewLeftDegrees_Float = 4000;
		int Prop_FieldOfViewRightDegrees_Float = 4001;
		int Prop_FieldOfViewTopDegrees_Float = 4002;
		int Prop_FieldOfViewBottomDegrees_Float = 4003;
		int Prop_TrackingRangeMinimumMeters_Float = 4004;
		int Prop_TrackingRangeMaximumMeters_Float = 4005;
		int Prop_ModeLabel_String = 4006;
		/**
		 * Start and End are bounds, not properties: they enclose ids 10000 to 10999, so an id p
		 * lies in that range when Start <= p && p <= End.
		 */
		int Prop_VendorSpecific_Reserved_Start = 10000;
		int Prop_VendorSpecific_Reserved_End = 10999;
	}

	/**
	 * The values are not contiguous: 3 is unused and Other jumps to 1000, so code that indexes by
	 * device class cannot assume a dense 0 to 4 range.
	 */
	interface ETrackedDeviceClass {
		int TrackedDeviceClass_Invalid = 0;
		int TrackedDeviceClass_HMD = 1;
		int TrackedDeviceClass_Controller = 2;
		int TrackedDeviceClass_TrackingReference = 4;
		int TrackedDeviceClass_Other = 1000;
	}

	/**
	 * Each flag is a power of two, so flags can be combined with bitwise OR. For example,
	 * Submit_LensDistortionAlreadyApplied | Submit_GlRenderBuffer is 1 | 2 = 3, and Submit_Default
	 * (0) sets no bit.
	 */
	interface EVRSubmitFlags {
		int Submit_Default = 0;
		int Submit_LensDistortionAlreadyApplied = 1;
		int Submit_GlRenderBuffer = 2;
		int Submit_Screenshot = 4;
	}

	interface EColorSpace {
		int ColorSpace_Auto = 0;
		int ColorSpace_Gamma = 1;
		int ColorSpace_Linear = 2;
	}

	interface EGraphicsAPIConvention {
		int API_DirectX = 0;
		int API_OpenGL = 1;
	}

	/**
	 * Left is 0 and Right is 1, so these values can index a two-element per-eye array.
	 */
	interface EVREye {
		int Eye_Left = 0;
		int Eye_Right = 1;
	}

	/**
	 * EVRButtonId_k_EButton_Max is 64, the bit width of the long masks ulButtonPressed and
	 * ulButtonTouched in VRControllerState. As a bit index, Grip (2) is the mask 1L << 2 = 4.
	 */
	interface EVRButtonId {
		int EVRButtonId_k_EButton_System = 0;
		int EVRButtonId_k_EButton_ApplicationMenu = 1;
		int EVRButtonId_k_EButton_Grip = 2;
		int EVRButtonId_k_EButton_DPad_Left = 3;
		int EVRButtonId_k_EButton_DPad_Up = 4;
		int EVRButtonId_k_EButton_DPad_Right = 5;
		int EVRButtonId_k_EButton_DPad_Down = 6;
		int EVRButtonId_k_EButton_A = 7;

		/**
		 * Axis ids start at 32 and leave 8 to 31 unassigned. There are five of them, as many
		 * entries as VRControllerState.rAxis holds.
		 */
		int EVRButtonId_k_EButton_Axis0 = 32;
		int EVRButtonId_k_EButton_Axis1 = 33;
		int EVRButtonId_k_EButton_Axis2 = 34;
		int EVRButtonId_k_EButton_Axis3 = 35;
		int EVRButtonId_k_EButton_Axis4 = 36;

		/**
		 * These names are aliases of earlier ids: Touchpad shares 32 with Axis0, Trigger shares 33
		 * with Axis1, and Dashboard_Back shares 2 with Grip. A Java switch over these ids cannot
		 * list both names of a pair, because duplicate case labels do not compile.
		 */
		int EVRButtonId_k_EButton_SteamVR_Touchpad = 32;
		int EVRButtonId_k_EButton_SteamVR_Trigger = 33;
		int EVRButtonId_k_EButton_Dashboard_Back = 2;
		int EVRButtonId_k_EButton_Max = 64;
	}

	/**
	 * Zero is None and 1 is a general request failure; the specific errors run from 100 to 108.
	 */
	interface EVRCompositorError {
		int EVRCompositorError_VRCompositorError_None = 0;
		int EVRCompositorError_VRCompositorError_RequestFailed = 1;
		int EVRCompositorError_VRCompositorError_IncompatibleVersion = 100;
		int EVRCompositorError_VRCompositorError_DoNotHaveFocus = 101;
		int EVRCompositorError_VRCompositorError_InvalidTexture = 102;
		int EVRCompositorError_VRCompositorError_IsNotSceneApplication = 103;
		int EVRCompositorError_VRCompositorError_TextureIsOnWrongDevice = 104;
		int EVRCompositorError_VRCompositorError_TextureUsesUnsupportedFormat = 105;
		int EVRCompositorError_VRCompositorError_SharedTexturesNotSupported = 106;
		int EVRCompositorError_VRCompositorError_IndexOutOfRange = 107;
		int EVRCompositorError_VRCompositorError_ScreenshotAlreadyInProgress = 108;
	}

	/**
	 * Categories step by hundreds: 100 loading, 200 not supported, 300 to 308 argument and model
	 * problems, and 400 texture.
	 */
	interface EVRRenderModelError {
		int EVRRenderModelError_VRRenderModelError_None = 0;
		int EVRRenderModelError_VRRenderModelError_Loading = 100;
		int EVRRenderModelError_VRRenderModelError_NotSupported = 200;
		int EVRRenderModelError_VRRenderModelError_InvalidArg = 300;
		int EVRRenderModelError_VRRenderModelError_InvalidModel = 301;
		int EVRRenderModelError_VRRenderModelError_NoShapes = 302;
		int EVRRenderModelError_VRRenderModelError_MultipleShapes = 303;
		int EVRRenderModelError_VRRenderModelError_TooManyVertices = 304;
		int EVRRenderModelError_VRRenderModelError_MultipleTextures = 305;
		int EVRRenderModelError_VRRenderModelError_BufferTooSmall = 306;
		int EVRRenderModelError_VRRenderModelError_NotEnoughNormals = 307;
		int EVRRenderModelError_VRRenderModelError_NotEnoughTexCoords = 308;
		int EVRRenderModelError_VRRenderModelError_InvalidTexture = 400;
	}

	/**
	 * Unknown is -1, the only negative value in this set, so it sorts below Idle (0) in any
	 * numeric comparison.
	 */
	interface EDeviceActivityLevel {
		int Unknown = -1;
		int Idle = 0;
		int UserInteraction = 1;
		int UserInteraction_Timeout = 2;
		int Standby = 3;
	}
}
