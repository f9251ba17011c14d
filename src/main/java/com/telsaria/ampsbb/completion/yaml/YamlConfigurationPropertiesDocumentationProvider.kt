/*
 * Supplies the YAML parts to ConfigurationPropertiesDocumentationProvider. It finds the YAML
 * key-value that encloses the element being documented and turns it into the dotted full property
 * key.
 */
package com.telsaria.ampsbb.completion.yaml

import com.telsaria.ampsbb.properties.ConfigurationPropertiesDocumentationProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.YAMLUtil
import org.jetbrains.yaml.psi.YAMLKeyValue

class YamlConfigurationPropertiesDocumentationProvider :
  ConfigurationPropertiesDocumentationProvider<YAMLKeyValue>() {

  override fun getPropertyFullKey(extractedOriginalElement: YAMLKeyValue): String {
    return YAMLUtil.getConfigFullName(extractedOriginalElement)
  }

  override fun extractOriginalElement(originalElement: PsiElement?): YAMLKeyValue? {
    return originalElement?.let {
      // The strict search skips the element itself and returns the nearest enclosing YAMLKeyValue,
      // or null when there is none.
      PsiTreeUtil.getParentOfType(originalElement, YAMLKeyValue::class.java, true)
    }
  }
}
