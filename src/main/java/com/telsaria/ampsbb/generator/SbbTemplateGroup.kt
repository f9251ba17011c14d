/*
 * Holds constant identifiers, each a qualified name ending in .java or .kt, for Mongo document and
 * JDBC table templates.
 */
package com.telsaria.ampsbb.generator

class SbbTemplateGroup {
    companion object {
        const val MONGO_DOCUMENT_JAVA = "com.telsaria.ampsbb.MongoDocument.java"
        const val MONGO_DOCUMENT_KOTLIN = "com.telsaria.ampsbb.MongoDocument.kt"
        /**
         * The record variant exists only for Java, and the data variant only for Kotlin.
         */
        const val JDBC_TABLE_JAVA = "com.telsaria.ampsbb.JdbcTable.java"
        const val JDBC_TABLE_RECORD_JAVA = "com.telsaria.ampsbb.JdbcTableRecord.java"
        const val JDBC_TABLE_KOTLIN = "com.telsaria.ampsbb.JdbcTable.kt"
        const val JDBC_TABLE_DATA_KOTLIN = "com.telsaria.ampsbb.JdbcTableData.kt"
    }
}
