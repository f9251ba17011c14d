/*
 * Turns the value of an env item's `name` key into references, one for each element the
 * environment lookup returns for that name, each spanning from the value's start to the end of the
 * key-value.
 */
package com.telsaria.ampintellij.kubernetes.references

import com.telsaria.ampintellij.kubernetes.KubernetesEnvironmentProvider
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.psi.YAMLKeyValue

class KubernetesEnvNameReferenceProvider : PsiReferenceProvider() {
    companion object {
        val INSTANCE = KubernetesEnvNameReferenceProvider()
    }

    override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        // Elements that are not YAML key-values yield no references.
        val keyValue = (element as? YAMLKeyValue) ?: return emptyArray()
        val envName = keyValue.valueText
        val resolveResults = KubernetesEnvironmentProvider.getEnvironmentNameReferences(envName, keyValue)
        // If the key-value has no value node, the range starts at 0 and covers the whole key-value
        // text.
        return resolveResults.map { PsiReferenceBase.Immediate(keyValue, TextRange(keyValue.value?.startOffsetInParent ?: 0, keyValue.textLength), it) }.toTypedArray()
    }
}
