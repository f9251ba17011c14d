/*
 * Describes one persistence unit as a mutable data class with a default for every field. So it can
 * be created empty and filled property by property, as XML deserialization through
 * PersistenceUnitConfig does.
 */
package com.telsaria.ampjpb.config

/**
 * A persistence unit as the user configured it: its entity packages and manually added entities,
 * the module it belongs to, an optional persistence.xml and the class holding its constants.
 */
data class PersistenceUnit(
    var name: String = "",
    var moduleName: String? = null,
    var packages: MutableList<String> = mutableListOf(),
    var entities: MutableList<String> = mutableListOf(),
    var persistenceXmlPath: String? = null,
    var constantClass: String = "",
    /** Id of the search scope last chosen for this unit in the changelog dialogs. */
    var defaultSearchScope: String? = null,
    /** The changelog a new changelog of this unit was last included into. */
    var defaultIncludeChangeLogFile: String? = null,
) {
    /**
     * Shows only the name, so a unit with an empty name shows as an empty string. Equality still
     * compares every field, as it does for any data class.
     */
    override fun toString(): String = name
}
