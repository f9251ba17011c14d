/*
 * Helpers for compose YAML PSI: they match keys at services.<name>.volumes or ports by their
 * dotted full name, and look up or generate names under services.
 */
package com.telsaria.ampintellij.docker.compose

import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.getQualifiedKey
import org.jetbrains.yaml.YAMLUtil
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue

fun YAMLKeyValue.isVolumesKeyValue(): Boolean {
    return this.toPath().let { path -> (path.size == 3) && path[0] == "services" && (path[2] == "volumes") }
}

fun YAMLKeyValue.isPortsKeyValue(): Boolean {
    return this.toPath().let { path ->
        (path.size == 3) && path[0] == "services" && (path[2] == "ports")
    }
}

/**
 * Splits the dotted full key name, so services.web.ports gives three parts and matches, while a
 * top-level volumes key does not.
 */
private fun YAMLKeyValue.toPath(): List<String> =
    YAMLUtil.getConfigFullName(this).split(".")

fun YAMLFile.createUniqueServiceName(name: String): String {
    var uniqueName = name
    var operationCount = 2

    while (getServiceKeyValue(uniqueName) != null) {
        // Suffixes start at 2, so if db is taken it tries db-2, db-3 and so on; if db-99 is also
        // taken, the counter has reached 100 and it throws.
        if (operationCount >= 100) {
            throw RuntimeException("Too many operations")
        }
        uniqueName = "$name-${operationCount++}"
    }
    return uniqueName
}

fun YAMLFile.getServiceKeyValue(serviceName: String): YAMLKeyValue? {
    return this.getQualifiedKey("services", serviceName)
}
