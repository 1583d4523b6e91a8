/*
 * Pairs a native column type string with its MySQLColumnType. Both are set only by the
 * constructor, which takes the native type first, and toString joins them with a hyphen.
 */
package com.taldadex.mariaMysqlCommon;

public class MySQLColTypeWithNativeType
{
    private MySQLColumnType mySQLColumnType;
    private String nativeColumnType;

    public MySQLColTypeWithNativeType(String nativeColumnType, MySQLColumnType mySQLColumnType)
    {
        this.mySQLColumnType = mySQLColumnType;
        this.nativeColumnType = nativeColumnType;
    }

    public MySQLColumnType getMySQLColumnType() {
        return mySQLColumnType;
    }

    public String getNativeColumnType() {
        return nativeColumnType;
    }

    @Override
    public String toString() {
        // A native type of varchar with MYSQL_VARCHAR prints as varchar-MYSQL_VARCHAR.
        return nativeColumnType + "-" + mySQLColumnType;
    }

}
