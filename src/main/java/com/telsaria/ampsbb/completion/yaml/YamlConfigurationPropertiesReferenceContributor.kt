/*
 * Registers two reference providers for YAML, one on every YAMLKeyValue and one on plain-text
 * scalars, so keys and plain values each get their own references.
 */
package com.telsaria.ampsbb.completion.yaml

import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.impl.YAMLPlainTextImpl

class YamlConfigurationPropertiesReferenceContributor : PsiReferenceContributor() {
  override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {

    registrar.registerReferenceProvider(
      PlatformPatterns.psiElement(YAMLKeyValue::class.java),
      YamlConfigurationPropertiesKeyReferenceProvider()
    )

    // Plain-text scalars are matched wherever they appear, and the value provider itself drops any
    // scalar whose parent is not a key-value.
    registrar.registerReferenceProvider(
      PlatformPatterns.psiElement(YAMLPlainTextImpl::class.java),
      YamlConfigurationPropertiesValueReferenceProvider()
    )
  }
}
