/*
 * Chooses the root Field for a YAML document. If the document's resource id is known, it uses that
 * resource's model. If the file is recognised as Kubernetes, it uses the generic model. Otherwise
 * it returns null, and no Kubernetes schema applies.
 */
package com.telsaria.ampintellij.kubernetes.model

import com.telsaria.ampintellij.kubernetes.getKubernetesResourceId
import com.telsaria.ampintellij.kubernetes.isKubernetesFile
import com.intellij.openapi.project.Project
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.ModelAccess
import org.jetbrains.yaml.psi.YAMLDocument

class KubernetesModelAccess(val project: Project) : ModelAccess {
    override fun getRoot(document: YAMLDocument): Field? {
        val resourceId = document.getKubernetesResourceId()
        if (resourceId != null) {
            return KubernetesModelProvider.getModel(project).getResourceModel(resourceId)
        }
        // Checks originalFile, so a copied PSI file is judged by the file it was copied from.
        if (document.containingFile.originalFile.isKubernetesFile()) {
            return KubernetesModelProvider.getModel(project).genericModel
        }
        return null
    }
}
