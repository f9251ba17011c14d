/*
 * Gives each YAML key-value in a configuration property file one reference that carries its full
 * dotted key, and gives any other element the empty array.
 */
package com.telsaria.ampsbb.completion.yaml

import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.YAMLUtil
import org.jetbrains.yaml.psi.YAMLKeyValue

class YamlConfigurationPropertiesKeyReferenceProvider : PsiReferenceProvider() {

  override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
    val yamlKeyValue = element as? YAMLKeyValue ?: return PsiReference.EMPTY_ARRAY

    val propertyKey = YAMLUtil.getConfigFullName(yamlKeyValue)

    // No references are returned when the file is not marked as a configuration property file and
    // hasUltimateSubscription returns true.
    if (!SpringUtil.isMarkedAsConfigurationPropertyFile(yamlKeyValue.containingFile)
      && HProjectUtils.hasUltimateSubscription()
    ) return PsiReference.EMPTY_ARRAY

    // Files that isConfigurationPropertyFile rejects also yield no references, even when the file
    // is marked.
    if (!SpringUtil.isConfigurationPropertyFile(yamlKeyValue.containingFile)) return PsiReference.EMPTY_ARRAY

    return arrayOf(YamlConfigurationPropertiesKeyReference(yamlKeyValue, propertyKey))
  }
}
