/*
 * Names the two structure providers, each with the display text used as a toggle title.
 */
package com.telsaria.amplicode.sql.structure.actions

enum class DataSourceProviderType(val text: String) {
    ULTIMATE("Ultimate"),
    DBEAVER("DBeaver"),
}
