/*
 * Produces references for a plain-text YAML value. It resolves the full key of the parent
 * key-value and passes the value element together with that key to
 * ConfigurationPropertiesValueReferenceSet.getReferences.
 */
package com.telsaria.ampsbb.completion.yaml

import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.properties.reference.ConfigurationPropertiesValueReferenceSet
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.YAMLUtil
import org.jetbrains.yaml.psi.YAMLKeyValue

class YamlConfigurationPropertiesValueReferenceProvider : PsiReferenceProvider() {

  override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
    // Only a scalar whose direct parent is a YAMLKeyValue is handled, and any other parent yields
    // no references.
    val yamlKeyValue = element.parent as? YAMLKeyValue ?: return PsiReference.EMPTY_ARRAY

    val propertyKey = YAMLUtil.getConfigFullName(yamlKeyValue)

    // The file gating matches the key provider: an unmarked file with hasUltimateSubscription
    // true, or a file that fails isConfigurationPropertyFile, gives an empty array.
    if (!SpringUtil.isMarkedAsConfigurationPropertyFile(yamlKeyValue.containingFile)
      && HProjectUtils.hasUltimateSubscription()
    ) return emptyArray()

    if (!SpringUtil.isConfigurationPropertyFile(yamlKeyValue.containingFile)) return emptyArray()

    return ConfigurationPropertiesValueReferenceSet.getReferences(element, propertyKey)
  }

}
