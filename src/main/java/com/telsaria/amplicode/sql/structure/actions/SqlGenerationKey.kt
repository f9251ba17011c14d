/*
 * Lists four SQL statement kinds, each carrying a display title.
 */
package com.telsaria.amplicode.sql.structure.actions

@Suppress("EnumEntryName")
enum class SqlGenerationKey(val title: String) {
    SEL("Select"),
    INS("Insert"),
    UPD("Update"),
    DEL("Delete")
}
