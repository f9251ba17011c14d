/*
 * Registers JdbcColumnNameReferenceProvider for UAST expressions that match its pattern, so column
 * references are attached to those annotation strings.
 */
package com.telsaria.ampsbb.sql.reference.impl.jdbc

import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.psi.registerUastReferenceProvider

class JdbcColumnNameReferenceContributor : PsiReferenceContributor() {
    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        registrar.registerUastReferenceProvider(
            JdbcColumnNameReferenceProvider.pattern,
            JdbcColumnNameReferenceProvider()
        )
    }
}
