/*
 * Registers the Hibernate type reference provider only when HProjectUtils.hasUltimateSubscription
 * returns false. Otherwise it contributes nothing.
 */
package com.telsaria.ampjpb.reference

import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.psi.registerUastReferenceProvider

class HibernateTypeUastReferenceContributor : PsiReferenceContributor() {

    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        // The check runs once, when providers are registered.
        if (!HProjectUtils.hasUltimateSubscription()) {
            registrar.registerUastReferenceProvider(
                HibernateTypeReferenceProvider.pattern,
                HibernateTypeReferenceProvider()
            )
        }
    }

}
