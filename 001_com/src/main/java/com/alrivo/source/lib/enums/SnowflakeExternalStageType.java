/*
 * Stage type choices, each holding a string from Constants that getStageTypeValue returns; for
 * example, AzureBlob returns the AZURE value, "AzureBlob".
 */
package com.alrivo.source.lib.enums;

public enum SnowflakeExternalStageType {
	Local(Constants.LOCAL),
	AzureBlob(Constants.AZURE),
	S3(Constants.S3);

	private final String stageTypeValue;
	SnowflakeExternalStageType(String stageType){
		stageTypeValue = stageType;
	}

	public String getStageTypeValue(){
		return stageTypeValue;
	}

	public static class Constants{
		public static final String S3="S3";
		public static final String AZURE="AzureBlob";
		public static final String LOCAL="Local";
		/**
		 * This is the property name that both IS_EXTERNAL_STAGE expressions use in their
		 * {{properties.externalstagetype}} placeholder. Their quoted names must stay equal to S3
		 * and AZURE.
		 */
		public static final String EXTERNALSTAGETYPE_LOWER="externalstagetype";
		public static final String IS_EXTERNAL_STAGE_S3 = "'{{properties.externalstagetype}}'==='S3'";
		public static final String IS_EXTERNAL_STAGE_AZURE = "'{{properties.externalstagetype}}'==='AzureBlob'";
	}
}
