/*
 * Injects the plugin's SQL language into text hosts inside Liquibase changelog XML, covering the
 * whole host text when the nearest enclosing tag is listed in tagsToInject. The IDE asks
 * elementsToInjectIn which elements to offer and calls getLanguagesToInject for each one.
 */
package com.telsaria.ampsbb.sql.lang.injection

import com.telsaria.ampintellij.util.safeDoneInjecting
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.LiquibaseConstant
import com.telsaria.ampsbb.sql.lang.AmpSQLLanguage
import com.intellij.lang.injection.MultiHostInjector
import com.intellij.lang.injection.MultiHostRegistrar
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.util.findParentOfType
import com.intellij.psi.xml.XmlTag

class LiquibaseSQLInjector : MultiHostInjector {

    override fun getLanguagesToInject(registrar: MultiHostRegistrar, context: PsiElement) {
        // Returns without injecting whenever HProjectUtils.isUltimate() reports true.
        if (HProjectUtils.isUltimate()) return

        val file = context.containingFile
        if (!LiquibaseConstant.isLiquibaseChangeLog(file)) return
        // Only the nearest enclosing tag is checked, so text inside a child element of a sql tag
        // is skipped.
        val tag = context.findParentOfType<XmlTag>() ?: return
        if (tag.name !in tagsToInject) return

        registrar.startInjecting(AmpSQLLanguage.INSTANCE)
        // The cast holds because elementsToInjectIn offers only injection hosts, and the range
        // spans the whole host text.
        registrar.addPlace(null, null, context as PsiLanguageInjectionHost, TextRange(0, context.textLength))
        registrar.safeDoneInjecting()
    }

    override fun elementsToInjectIn(): List<Class<out PsiElement>> {
        return listOf(PsiLanguageInjectionHost::class.java)
    }
}

// Liquibase tags whose text content is treated as SQL
internal val tagsToInject = listOf("sql", "createView")
