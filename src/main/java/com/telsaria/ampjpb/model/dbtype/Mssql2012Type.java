/*
 * A SQL Server variant of MssqlType that shares its id, URL prefix and driver, differing only in
 * caption and version "2012".
 */
package com.telsaria.ampjpb.model.dbtype;

public class Mssql2012Type extends MssqlType {

    Mssql2012Type() {
        super("Microsoft SQL Server 2012+", ID, "jdbc:sqlserver://", "2012");
    }
}
