/*
 * Authentication choices, each holding its name string, taken from Constant, in the public
 * authenticationType field.
 */
package com.alrivo.source.lib.enums;

public enum SnowflakeAuthenticationType {
	OAuth(Constant.OAUTH),
	Password(Constant.PASSWORD),
	KeyPair(Constant.KEYPAIR_AUTHENTICATION);

	public final String authenticationType;
	private SnowflakeAuthenticationType(String authenticationType){
		this.authenticationType = authenticationType;
	}

	public static class Constant{
		public static final String OAUTH="OAuth";
		public static final String PASSWORD="Password";
		public static final String KEYPAIR_AUTHENTICATION = "KeyPair";
		/**
		 * Each expression compares the lower-case {{properties.authenticationtype}} placeholder
		 * with a quoted name. These names must match OAUTH, PASSWORD and KEYPAIR_AUTHENTICATION,
		 * or the checks never succeed.
		 */
		public static final String IS_AUTHENTICATION_TYPE_OAUTH="'{{properties.authenticationtype}}'==='OAuth'";
		public static final String IS_AUTHENTICATION_TYPE_PASSWORD="'{{properties.authenticationtype}}'==='Password'";
		public static final String IS_AUTHENTICATION_TYPE_KEYPAIR="'{{properties.authenticationtype}}'==='KeyPair'";
	}
}
