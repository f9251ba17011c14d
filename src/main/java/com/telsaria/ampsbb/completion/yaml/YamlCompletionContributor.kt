/*
 * Registers YamlCompletionProvider for basic completion on elements whose language is YAML, and
 * the provider decides for itself whether a key suggestion applies.
 */
package com.telsaria.ampsbb.completion.yaml

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.patterns.PlatformPatterns
import org.jetbrains.yaml.YAMLLanguage

class YamlCompletionContributor : CompletionContributor() {

  init {
    extend(
      CompletionType.BASIC,
      PlatformPatterns
        .psiElement()
        .withLanguage(YAMLLanguage.INSTANCE),
      YamlCompletionProvider()
    )
  }
}
