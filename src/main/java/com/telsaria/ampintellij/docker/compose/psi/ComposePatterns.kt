/*
 * Defines IntelliJ PSI patterns that find places in a Docker Compose file. The file check calls
 * isDockerCompose on the element's containing file. The structural patterns build on YamlPatterns
 * key-value matchers and use withSuperParent depths that follow the YAML tree of key-value,
 * mapping, key-value.
 */
package com.telsaria.ampintellij.docker.compose.psi

import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.PsiElementPattern
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLKeyValue

object ComposePatterns {
    fun fromComposeFile(): PatternCondition<PsiElement> {
        return object : PatternCondition<PsiElement>("fromComposeFile") {
            override fun accepts(element: PsiElement, context: ProcessingContext): Boolean {
                return element.containingFile.isDockerCompose()
            }
        }
    }

    /**
     * Returning Self keeps the pattern's own type, so further conditions can chain after this one.
     */
    fun <T : PsiElement, Self : PsiElementPattern<T, Self>> PsiElementPattern<T, Self>.inComposeFile(): Self {
        return with(fromComposeFile())
    }

    // A leaf placed directly under the document, or one level below it
    val inEmptyComposeFile: PsiElementPattern.Capture<LeafPsiElement> = PlatformPatterns.psiElement(LeafPsiElement::class.java)
        .with(object : PatternCondition<LeafPsiElement>("emptyFile") {
            override fun accepts(psi: LeafPsiElement, context: ProcessingContext) =
                psi.parent.parent is YAMLDocument || psi.parent is YAMLDocument
        })

    val services = YamlPatterns.yamlKeyValue("services")

    /**
     * Depth 2 skips the mapping that holds the services value. For services: web:, web's parent is
     * that mapping and its grandparent is the services key.
     */
    val service = YamlPatterns.yamlKeyValue()
        .withSuperParent(2, services)

    /**
     * Depth 4 reaches services from services: web: environment:, passing web's mapping, web and
     * the services mapping.
     */
    val environment = YamlPatterns.yamlKeyValue("environment")
        .withSuperParent(4, services)
}
