/*
 * Gives every JpqlIdentifier found among usages one shared usage type, created once in the
 * companion object, with its label text taken from JpqlBundle; any other element yields null.
 */
package com.telsaria.jpql.ql.reference.search

import com.telsaria.jpql.JpqlBundle
import com.telsaria.jpql.ql.psi.JpqlIdentifier
import com.intellij.psi.PsiElement
import com.intellij.usages.impl.rules.UsageType
import com.intellij.usages.impl.rules.UsageTypeProvider

class JpqlUsageTypeProvider : UsageTypeProvider {
  override fun getUsageType(element: PsiElement): UsageType? {
    if (element is JpqlIdentifier) {
      return myUsageType
    }
    return null
  }

  companion object {
    private val myUsageType = UsageType { JpqlBundle.message("telsaria.jpql.usage.type") }
  }
}
