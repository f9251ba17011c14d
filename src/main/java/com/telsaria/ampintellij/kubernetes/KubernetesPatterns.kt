/*
 * Builds PSI pattern conditions and element patterns that match positions inside Kubernetes YAML
 * manifests. The file conditions judge the original file. The resource conditions read apiVersion
 * and kind from the enclosing YAML document and test the resulting ResourceId with a
 * caller-supplied predicate. The vals then chain by ancestor depth: workload spec, then template,
 * then pod spec, then each containers item, then env, then each env item. Each pattern narrows the
 * one before it, so a match deep in the chain implies that every outer level matched as well.
 */
package com.telsaria.ampintellij.kubernetes

import com.telsaria.ampintellij.docker.compose.psi.YamlPatterns
import com.telsaria.ampintellij.kubernetes.helm.isHelmTemplateFile
import com.telsaria.ampintellij.kubernetes.schema.ResourceId
import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.PsiElementPattern
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLSequenceItem

object KubernetesPatterns {

    fun isKubernetesFile(): PatternCondition<PsiElement> {
        return object : PatternCondition<PsiElement>("isKubernetesFile") {
            /**
             * The original file is used so that an element in a non-physical copy of the file,
             * such as a completion copy, is judged by the real file.
             */
            override fun accepts(element: PsiElement, context: ProcessingContext?): Boolean {
                val originalFile = element.containingFile.originalFile
                return originalFile.isKubernetesFile()
            }
        }
    }

    fun isFromHelmChart(): PatternCondition<PsiElement> {
        return object : PatternCondition<PsiElement>("isKubernetesFile") {
            override fun accepts(element: PsiElement, context: ProcessingContext?): Boolean {
                val originalFile = element.containingFile.originalFile
                return originalFile.isHelmTemplateFile()
            }
        }
    }

    /**
     * Accepts only when an enclosing document has both apiVersion and kind. Elements outside any
     * document, or in a document lacking either key, are rejected without calling condition.
     */
    fun isKubernetesResource(condition: (ResourceId) -> Boolean): PatternCondition<PsiElement> {
        return object : PatternCondition<PsiElement>("isKubernetesResource") {
            override fun accepts(element: PsiElement, context: ProcessingContext?): Boolean {
                val original = element.originalElement
                // Nearest enclosing YAML document, excluding the element itself
                val document = PsiTreeUtil.getParentOfType(original, YAMLDocument::class.java)
                if (document != null) {
                    val resourceId = document.getKubernetesResourceId()
                    if (resourceId != null) {
                        return condition.invoke(resourceId)
                    }
                }
                return false
            }
        }
    }

    /**
     * Matches any element inside a document whose kind is exactly one of WORKLOAD_RESOURCES_KINDS,
     * whatever its apiVersion.
     */
    val kubernetesWorkloadResource = isKubernetesResource { WORKLOAD_RESOURCES_KINDS.contains(it.kind) }

    val workloadResourceSpec: PsiElementPattern.Capture<YAMLKeyValue> = YamlPatterns.yamlKeyValue("spec").with(kubernetesWorkloadResource)

    /**
     * Depth 2 skips the intermediate YAMLMapping: the parent of a key-value is a mapping, and that
     * mapping's parent is the outer key-value. For example, this matches template directly under
     * spec: of a Deployment.
     */
    val workloadResourceSpecTemplate = YamlPatterns.yamlKeyValue("template").withSuperParent(2, workloadResourceSpec)

    // Pod spec either nested in a workload template or at the top of a Pod resource
    val podSpec: PsiElementPattern.Capture<YAMLKeyValue> = YamlPatterns.yamlKeyValue("spec").andOr(
        YamlPatterns.yamlKeyValue().withSuperParent(2, workloadResourceSpecTemplate),
        YamlPatterns.yamlKeyValue().with(isKubernetesResource { it.kind == "Pod" })
    )

    /**
     * A container entry is a sequence item whose parent is the YAMLSequence and whose grandparent
     * is the containers key-value, which must itself sit two levels below a pod spec.
     */
    val podContainerSpec = PlatformPatterns.psiElement(YAMLSequenceItem::class.java).withSuperParent(2, YamlPatterns.yamlKeyValue("containers").withSuperParent(2, podSpec))

    val podContainerEnv = YamlPatterns.yamlKeyValue("env").withSuperParent(2, podContainerSpec)

    /**
     * Matches each item of a container's env sequence, so the item's grandparent is the env
     * key-value.
     */
    val podContainerEnvItem = PlatformPatterns.psiElement(YAMLSequenceItem::class.java).withSuperParent(2, podContainerEnv)
}
