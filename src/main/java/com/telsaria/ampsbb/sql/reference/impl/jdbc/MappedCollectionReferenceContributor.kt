/*
 * Registers MappedCollectionReferenceProvider under its own pattern, so that string expressions
 * matching it get a MappedCollectionReference from the IDE.
 */
package com.telsaria.ampsbb.sql.reference.impl.jdbc

import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.psi.registerUastReferenceProvider

class MappedCollectionReferenceContributor : PsiReferenceContributor() {

    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        registrar.registerUastReferenceProvider(
            MappedCollectionReferenceProvider.pattern,
            MappedCollectionReferenceProvider()
        )
    }
}
