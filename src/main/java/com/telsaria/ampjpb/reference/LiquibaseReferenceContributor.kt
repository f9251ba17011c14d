/*
 * Registers a reference provider for each Liquibase property descriptor that implements
 * HasReferenceProvider. It uses the element pattern and provider that the descriptor itself
 * supplies.
 */
package com.telsaria.ampjpb.reference

import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.LiquibasePropertiesManager
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.descriptor.HasReferenceProvider
import com.intellij.openapi.diagnostic.Logger
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar

class LiquibaseReferenceContributor : PsiReferenceContributor() {

    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        // Descriptors without HasReferenceProvider are skipped, and the cast below relies on this
        // filter.
        LiquibasePropertiesManager.PROPERTY_DESCRIPTORS
                .filter { it is HasReferenceProvider }
                .forEach {
                    // An IllegalArgumentException from one descriptor is logged with that
                    // descriptor's class name and the loop moves on, so the remaining descriptors
                    // still register. Other exceptions are not caught here.
                    try {
                        registrar.registerReferenceProvider((it as HasReferenceProvider).getReferenceElementPattern(),
                                it.createReferenceProvider())
                    } catch (e: IllegalArgumentException) {
                        Logger.getInstance(LiquibaseReferenceContributor::class.java)
                                .error("Exception during register property descriptor: '${it::class.qualifiedName}'", e)
                    }
                }
    }

}
