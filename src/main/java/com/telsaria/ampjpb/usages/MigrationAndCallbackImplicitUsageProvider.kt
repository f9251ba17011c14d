/*
 * Treats an element as implicitly used when its containing class has Flyway's Java migration base
 * class or its callback interface among its supertypes. The read and write checks always answer
 * false.
 */
package com.telsaria.ampjpb.usages

import com.telsaria.ampjpb.util.getContainingClass
import com.intellij.codeInsight.daemon.ImplicitUsageProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.util.InheritanceUtil

/**
 * Marks members of Flyway Java migrations and callbacks as implicitly used.
 */
class MigrationAndCallbackImplicitUsageProvider : ImplicitUsageProvider {

    override fun isImplicitUsage(element: PsiElement): Boolean {
        // Elements with no containing class are never implicit usages.
        val containingClass = element.getContainingClass() ?: return false
        return InheritanceUtil.isInheritor(containingClass, BASE_JAVA_MIGRATION_FQN)
                || InheritanceUtil.isInheritor(containingClass, CALLBACK_FQN)
    }

    override fun isImplicitRead(element: PsiElement): Boolean {
        return false
    }

    override fun isImplicitWrite(element: PsiElement): Boolean {
        return false
    }

    companion object {
        /**
         * These are fully qualified names, matched against the containing class's supertypes.
         */
        const val BASE_JAVA_MIGRATION_FQN = "org.flywaydb.core.api.migration.BaseJavaMigration"
        const val CALLBACK_FQN = "org.flywaydb.core.api.callback.Callback"
    }
}
