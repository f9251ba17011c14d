/*
 * Builds a dotted key path for a YAML PSI element by climbing through its enclosing key-values and
 * sequences.
 */
package com.telsaria.ampintellij.kubernetes.helm.psi

import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLPsiElement
import org.jetbrains.yaml.psi.YAMLSequence

// Dot-separated path of enclosing keys; each enclosing sequence contributes "<iter>".
fun YAMLPsiElement?.fullPath(): String {
    var yamlElement : YAMLPsiElement? = this
    val pathParts = mutableListOf<String>()
    while (yamlElement != null) {
        // The loop stops at the first element of any other kind, so a null receiver or a receiver
        // of another type gives an empty string.
        if (yamlElement is YAMLKeyValue || yamlElement is YAMLSequence) {
            val part = when (yamlElement) {
                is YAMLKeyValue -> yamlElement.keyText
                is YAMLSequence -> "<iter>"
                else -> ""
            }
            pathParts.add(0, part)
            // The strict lookup skips the element itself, so each ancestor is added once.
            yamlElement = PsiTreeUtil.getParentOfType(yamlElement, true, YAMLKeyValue::class.java, YAMLSequence::class.java)
        } else {
            break
        }
    }
    return pathParts.joinToString(".")
}
