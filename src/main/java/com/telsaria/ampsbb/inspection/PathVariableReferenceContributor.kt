/*
 * Registers the UAST reference providers for request mapping strings and path variable strings.
 */
package com.telsaria.ampsbb.inspection

import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.psi.registerUastReferenceProvider

class PathVariableReferenceContributor : PsiReferenceContributor() {
  override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
    // When hasUltimateSubscription returns true, the method returns before registering either
    // provider, so this contributor creates none of these references.
    if (HProjectUtils.hasUltimateSubscription()) {
      return
    }

    registrar.registerUastReferenceProvider(RequestMappingReferenceProvider.pattern, RequestMappingReferenceProvider())

    registrar.registerUastReferenceProvider(PathVariableReferenceProvider.pattern, PathVariableReferenceProvider())
  }
}
