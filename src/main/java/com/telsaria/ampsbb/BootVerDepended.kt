/*
 * Chooses a value by the project's Spring Boot version. Pairs are sorted ascending, and by()
 * returns the value for the highest version not above the boot version, or null. byOrDefault falls
 * back to the value for the lowest version.
 */
package com.telsaria.ampsbb

import com.telsaria.ampsbb.model.dependency.SpringVersion
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.openapi.project.Project

class BootVerDepended<T>(vararg pairs: Pair<SpringVersion, T>) {

    private val pairs: List<Pair<SpringVersion, T>> = pairs.sortedWith { o1, o2 -> o1.first.compareTo(o2.first) }

    fun by(project: Project): T? {
        val bootVersion = SpringUtil.bootVersion(project) ?: return null
        return pairs.lastOrNull { bootVersion >= it.first }?.second
    }

    fun byOrDefault(project: Project): T {
        return by(project) ?: pairs.first().second
    }
}
