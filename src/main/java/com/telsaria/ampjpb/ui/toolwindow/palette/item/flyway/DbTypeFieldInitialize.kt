/*
 * Lets a dialog receive a DbTypeField from outside, where null is accepted.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway

import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.DbTypeField

interface DbTypeFieldInitialize {

    fun setDbTypeField(field: DbTypeField?)
}
