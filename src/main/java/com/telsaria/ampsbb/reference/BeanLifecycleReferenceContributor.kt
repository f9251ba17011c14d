/*
 * Registers the bean lifecycle reference provider for initMethod and destroyMethod values of the
 * Bean annotation, but registers nothing when HProjectUtils.hasUltimateSubscription() returns
 * true.
 */
package com.telsaria.ampsbb.reference

import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.psi.registerUastReferenceProvider

class BeanLifecycleReferenceContributor : PsiReferenceContributor() {
    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        if (HProjectUtils.hasUltimateSubscription()) return

        val pattern = BeanLifecycleReferenceProvider.getPattern("initMethod", "destroyMethod")
        registrar.registerUastReferenceProvider(pattern, BeanLifecycleReferenceProvider())
    }
}
