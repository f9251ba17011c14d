/*
 * Hooks ProfileGroupCompletionProvider into basic completion, using a pattern built by
 * forLanguages from the YAML and properties languages.
 */
package com.telsaria.ampsbb.completion.profile

import com.telsaria.ampintellij.util.forLanguages
import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.lang.properties.PropertiesLanguage
import org.jetbrains.yaml.YAMLLanguage

class ProfileGroupCompletionContributor : CompletionContributor() {

    init {
        extend(CompletionType.BASIC, forLanguages(YAMLLanguage.INSTANCE, PropertiesLanguage.INSTANCE), ProfileGroupCompletionProvider())
    }
}
