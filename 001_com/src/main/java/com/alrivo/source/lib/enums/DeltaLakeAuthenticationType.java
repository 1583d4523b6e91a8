/*
 * Authentication choices, each holding its name string, taken from Constants, in the public
 * authenticationtype field.
 */
package com.alrivo.source.lib.enums;

public enum DeltaLakeAuthenticationType {
	AzureAD(Constants.AZUREAD),
	PersonalAccessToken(Constants.PERSONALACCESSTOKEN);

	public final String authenticationtype;
	private DeltaLakeAuthenticationType(String authenticationtype){
		this.authenticationtype = authenticationtype;
	}

	public static class Constants{
		public static final String AZUREAD="AzureAD";
		public static final String PERSONALACCESSTOKEN="PersonalAccessToken";
		/**
		 * These template expressions compare the {{properties.authenticationtype}} placeholder
		 * with a quoted name. That name must stay equal to AZUREAD or PERSONALACCESSTOKEN, or the
		 * comparison can never be true.
		 */
		public static final String IS_AUTHENTICATION_TYPE_AZUREAD="'{{properties.authenticationtype}}'==='AzureAD'";
		public static final String IS_AUTHENTICATION_TYPE_PERSONALACCESSTOKEN="'{{properties.authenticationtype}}'==='PersonalAccessToken'";
	}
}
