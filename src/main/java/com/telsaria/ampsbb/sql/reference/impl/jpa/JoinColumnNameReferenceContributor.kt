/*
 * Registers JoinColumnReferenceProvider under its companion pattern as a UAST reference provider,
 * so that matching string expressions get join-column references.
 */
package com.telsaria.ampsbb.sql.reference.impl.jpa

import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.psi.registerUastReferenceProvider

class JoinColumnNameReferenceContributor : PsiReferenceContributor() {

    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        registrar.registerUastReferenceProvider(JoinColumnReferenceProvider.pattern, JoinColumnReferenceProvider())
    }

}
