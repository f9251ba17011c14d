/*
 * Registers JpaTableNameReferenceProvider under its own pattern, so each annotation string that
 * the pattern matches gets a JpaTableNameReference for checking and completion.
 */
package com.telsaria.ampsbb.sql.reference.impl.jpa

import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.psi.registerUastReferenceProvider

class JpaTableNameReferenceContributor : PsiReferenceContributor() {
    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        registrar.registerUastReferenceProvider(
                JpaTableNameReferenceProvider.pattern,
                JpaTableNameReferenceProvider())
    }
}
