/*
 * Wraps a version string and orders versions with the platform's version comparator, so 3.10.0
 * compares above 3.9.2.
 */
package com.telsaria.ampsbb.model.dependency

import com.telsaria.ampsbb.CandidateDependencies
import com.intellij.util.text.VersionComparatorUtil

class SpringVersion(val text: String) {

    operator fun compareTo(springVersion: SpringVersion) =
        VersionComparatorUtil.compare(text, springVersion.text)

    override fun toString() = text

    companion object {
        /**
         * Takes the version of the first resolved dependency whose group and artifact match
         * CandidateDependencies.Spring.boot, or null when none matches.
         */
        fun of(buildSystemModule: BuildSystemModule) =
            buildSystemModule.resolvedDependencies.firstOrNull {
                it.groupId == CandidateDependencies.Spring.boot.groupId
                        && it.artifactId == CandidateDependencies.Spring.boot.artifactId
            }?.let { SpringVersion(it.version) }
    }
}
