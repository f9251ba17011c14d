/*
 * Maps a database column to Liquibase auto-increment information: only a Postgres/Greenplum-base
 * local table column with a sequence reference counts as auto-increment, and every other column
 * yields null.
 */
package com.telsaria.ampjpb.db.re

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseLocalTableColumn
import com.intellij.database.model.DasColumn
import liquibase.structure.core.Column

class LiquibaseDasUtil {
    companion object {
        fun getAutoIncrementInformation(dasColumn: DasColumn): Column.AutoIncrementInformation? {
            return if ((dasColumn is PgGPlumBaseLocalTableColumn) && dasColumn.sequenceRef != null) {
                // The object comes from the no-argument constructor, so no settings from the
                // sequence are copied into it.
                Column.AutoIncrementInformation()
            } else {
                null
            }
        }
    }
}
