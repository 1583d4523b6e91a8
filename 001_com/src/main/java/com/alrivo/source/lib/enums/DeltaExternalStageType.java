/*
 * Staging location choices: ADLSGen2, DBFSROOT, S3 or PersonalStagingLocation.
 */
package com.alrivo.source.lib.enums;

public enum DeltaExternalStageType {
	ADLSGen2,
	DBFSROOT,
	S3,
	PersonalStagingLocation
}
