/*
 * Excludes every file under a Helm chart root from JSON schema catalog matching.
 */
package com.telsaria.ampintellij.kubernetes.helm

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.jsonSchema.remote.JsonSchemaCatalogExclusion

class HelmJsonSchemaCatalogExclusion : JsonSchemaCatalogExclusion {

    override fun isExcluded(file: VirtualFile): Boolean {
        return file.isInsideHelmChart()
    }

}
