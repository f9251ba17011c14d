/*
 * An Oracle variant whose constructor receives the fixed "jdbc:oracle:thin:@" prefix below.
 */
package com.telsaria.ampjpb.model.dbtype

class OracleSidType : OracleType("Oracle SID", URL_PREFIX) {
    companion object {
        const val URL_PREFIX = "jdbc:oracle:thin:@"
    }
}
