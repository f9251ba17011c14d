package com.telsaria.ampsbb.model.dependency

/**
 * Links one value to its Gradle and Maven keys; value is null when the property has no value.
 */
data class BuildProperty(
        /** Property key used as extension, e.g. `firstPartyVersion` for `property("firstPartyVersion")`. */
        val gradleKey: String,
        /** Property key used inside <properties/> tag, e.g. `first.party.version` for `<first.party.version>`. */
        val mavenKey: String,
        /** Property value e.g. `1` for `firstPartyVersion = "1"`. */
        val value: String?
)
