/*
 * Carries the student and device details sent in an activation request. Each field name matches
 * the JSON key that ActivateInfoManager writes for it.
 */
package elearning.entity;

public class ActivateInfo {
	public String ActivateCode;

	public String CollegeId;

	public String StudentId;

	public String VersionName;

	public String StudentName;

	public String StudyCenter;

	public String StudentContact;

	public String Grade;

	public String Major;

	public String DeviceCpu;

	public String DeviceDensity;

	public String DeviceMAC;

	public String DeviceModel;

	public String DeviceResolution;

	public String DeviceSid;

	public String SDKVersion;

	public String IPAddress;

}
