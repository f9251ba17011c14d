/*
 * Lets implementers expose a database type, which may be null.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase

import com.telsaria.ampjpb.model.dbtype.DbType

interface HasDbType {

    val dbType : DbType?
}
