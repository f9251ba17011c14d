/*
 * Registers three basic-completion providers for the env entries of a pod container. The first
 * handles the value of a name key. The second handles value, valueFrom, or an item that has
 * neither key yet, and only in Helm charts. The third handles text placed directly in an env item.
 * Each pattern measures ancestors from the caret leaf upward with withSuperParent. A deeper
 * nesting, such as a key between the leaf and the item, therefore changes which rule matches. More
 * than one rule can match the same position, so their suggestions can appear together.
 */
package com.telsaria.ampintellij.kubernetes.completion

import com.telsaria.ampintellij.docker.compose.psi.YamlPatterns
import com.telsaria.ampintellij.kubernetes.KubernetesPatterns
import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.psi.YAMLMapping

class KubernetesEnvCompletionContributor : CompletionContributor() {
    init {
        extend(
            CompletionType.BASIC,
            PlatformPatterns
                .psiElement()
                .withSuperParent(2,
                  YamlPatterns.yamlKeyValue("name")
                        .withSuperParent(2, KubernetesPatterns.podContainerEnvItem)
                ),
            KubernetesEnvNameCompletionProvider()
        )
        extend(
            CompletionType.BASIC,
            PlatformPatterns
                .psiElement()
                //env.item.(value|valueFrom)
                .andOr(
                    PlatformPatterns
                        .psiElement()
                        //env.item.value
                        .withSuperParent(2, YamlPatterns.yamlKeyValue("value"))
                        //env.item
                        .withSuperParent(4, KubernetesPatterns.podContainerEnvItem),
                    PlatformPatterns
                        .psiElement()
                        //env.item.valueFrom
                        .withSuperParent(2, YamlPatterns.yamlKeyValue("valueFrom"))
                        //env.item
                        .withSuperParent(4, KubernetesPatterns.podContainerEnvItem),
                    PlatformPatterns
                        .psiElement()
                        .withSuperParent(2, YAMLMapping::class.java)
                        .withSuperParent(3, KubernetesPatterns.podContainerEnvItem)
                        .with(object : PatternCondition<PsiElement>("value-missing") {

                            // Accepts when the mapping around the caret has neither value nor
                            // valueFrom. For example, {name: FOO, <caret>} passes, but once value:
                            // is present it fails. If no mapping is found, both lookups are null,
                            // so it also accepts.
                            override fun accepts(element: PsiElement, context: ProcessingContext?): Boolean {
                                // The strict flag skips the element itself, and originalElement
                                // maps the completion copy back to the real file.
                                val mapping = PsiTreeUtil.getParentOfType(element.originalElement, YAMLMapping::class.java, true)

                                return mapping?.getKeyValueByKey("value") == null && mapping?.getKeyValueByKey("valueFrom") == null
                            }
                        })
                )
                .with(KubernetesPatterns.isFromHelmChart()),
            HelmEnvValueCompletionProvider()
        )
        // A grandparent that is exactly the env item means the caret sits in the item itself, not
        // under a key, which would add two levels.
        extend(
            CompletionType.BASIC,
            PlatformPatterns
                .psiElement()
                .withSuperParent(2, KubernetesPatterns.podContainerEnvItem),
            KubernetesEnvCompletionProvider()
        )
    }
}
