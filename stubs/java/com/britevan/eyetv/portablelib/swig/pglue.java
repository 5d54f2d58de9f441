/*
 * Stand-in for pglue, the SWIG module class of the native portable library (not available): the
 * constants the code names. Property ids are the keys of the stand-in device's property table.
 */
package com.britevan.eyetv.portablelib.swig;

/**
 * Plain integer constants: device property ids numbered 1 to 24, one writable flag of 1,
 * content-protection values 0, 1, 2 and 4, equipment-control types 0 to 2, and a default EPG entry
 * color of 0.
 */
public class pglue
{
	public final static int kCEGenericDevicePropertyDeviceName = 1;
	public final static int kCEGenericDevicePropertyFirmwareName = 2;
	public final static int kCEGenericDevicePropertySerial = 3;
	public final static int kCEGenericDevicePropertyMacAddress = 4;
	public final static int kCEGenericDevicePropertyDeviceID = 5;
	public final static int kCEGenericDevicePropertySignalLocked = 6;
	public final static int kCEGenericDevicePropertySignalQuality = 7;
	public final static int kCEGenericDevicePropertyBatteryLevel = 8;
	public final static int kCEGenericDevicePropertyBatteryLevelResolution = 9;
	public final static int kCEGenericDevicePropertyChargingState = 10;
	public final static int kCEGenericDevicePropertyAutoShutdownTimeout = 11;
	public final static int kCEGenericDevicePropertySavePersistentProperties = 12;
	public final static int kCEGenericDevicePropertyFactoryReset = 13;
	public final static int kCEGenericDevicePropertyFirmwareFileUpload = 14;
	public final static int kCEGenericDevicePropertyFirmwareFileUploadEstimatedDuration = 15;
	public final static int kCEGenericDevicePropertyActivateCountryCode = 16;
	public final static int kCEGenericDevicePropertyCountryChangeWaitTime = 17;
	public final static int kCEGenericDevicePropertyContentProtection = 18;
	public final static int kCEGenericDevicePropertyInUseInformation = 19;
	public final static int kCEGenericDevicePropertySteal = 20;
	public final static int kCEGenericDevicePropertyNeedsRestart = 21;
	public final static int kCEGenericDevicePropertyDiseqC = 22;
	public final static int kCEGenericDevicePropertyLNBConfiguration = 23;
	public final static int kCEGenericDevicePropertyTranscodingParams = 24;

	public final static int kCEGenericDevicePropertyFlags_Writable = 1;

	public final static int kCEGEnericDeviceContentProtectionNone = 0;
	public final static int kCEGEnericDeviceContentProtectionPlaybackNotAllowed = 1;
	public final static int kCEGEnericDeviceContentProtectionSubscriptionNeeded = 2;
	public final static int kCEGEnericDeviceContentProtectionSubscribed = 4;

	public final static int kCEGenericDeviceEquipmentControlTypeDiSEqC = 0;
	public final static int kCEGenericDeviceEquipmentControlTypeQuattro = 1;
	public final static int kCEGenericDeviceEquipmentControlTypeUnicable = 2;

	public final static int kEpgStoreEntryColor_Default = 0;
}
