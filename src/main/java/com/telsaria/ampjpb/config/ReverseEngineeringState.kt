/*
 * The serialized root of the reverse engineering settings, holding one mutable XML collection with
 * an entry per DBMS.
 */
package com.telsaria.ampjpb.config

import com.intellij.util.xmlb.annotations.XCollection

/** The project's reverse engineering settings: the type mappings per DBMS. */
class ReverseEngineeringState {
    @XCollection(propertyElementName = "database-infos")
    var databaseInfos: MutableList<ReDatabaseInfo> = mutableListOf()
}
