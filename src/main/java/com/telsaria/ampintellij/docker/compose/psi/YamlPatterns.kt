/*
 * Builds patterns that match YAML key-value PSI elements, with an optional exact key; the String
 * overload chains the bare pattern with withKeyText.
 */
package com.telsaria.ampintellij.docker.compose.psi

import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.PsiElementPattern
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.psi.YAMLKeyValue

object YamlPatterns {
    fun yamlKeyValue(): PsiElementPattern.Capture<YAMLKeyValue> {
        return PlatformPatterns.psiElement(YAMLKeyValue::class.java)
    }

    fun PsiElementPattern.Capture<YAMLKeyValue>.withKeyText(text: String): PsiElementPattern.Capture<YAMLKeyValue> {
        return with(object : PatternCondition<YAMLKeyValue>("withKeyText") {
            override fun accepts(kv: YAMLKeyValue, context: ProcessingContext): Boolean {
                // This is plain string equality, so the match is case-sensitive and must cover the
                // whole key.
                return kv.keyText == text
            }
        })
    }

    fun yamlKeyValue(keyText: String): PsiElementPattern.Capture<YAMLKeyValue> {
        return yamlKeyValue().withKeyText(keyText)
    }
}
