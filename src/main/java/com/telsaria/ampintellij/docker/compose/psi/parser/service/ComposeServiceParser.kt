/*
 * Reads the top-level services mapping of a Compose YAML file and builds one model per service
 * entry, keyed by its name; each model is built inside a read action.
 */
package com.telsaria.ampintellij.docker.compose.psi.parser.service

import com.telsaria.ampintellij.docker.compose.psi.model.service.ComposeServicePsiModel
import com.intellij.openapi.application.runReadAction
import org.jetbrains.yaml.YAMLUtil
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping

object ComposeServiceParser {
    fun parseServices(file: YAMLFile): Map<String, ComposeServicePsiModel?> {
        val servicesKey =
            (YAMLUtil.getQualifiedKeyInFile(file, "services") ?: return mapOf())
        val services = servicesKey.value as? YAMLMapping ?: return mapOf()
        // A non-mapping services value gives an empty map, a null model stays under its key, and
        // duplicate keys keep the last entry.
        return services.keyValues.associate { it.keyText to parseService(it) }
    }

    fun parseService(keyValue: YAMLKeyValue): ComposeServicePsiModel? {
        return runReadAction { ComposeServicePsiModel.getInstance(keyValue) }
    }
}
