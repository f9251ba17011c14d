package com.telsaria.ampsbb.dependency.gradle.model.kotlin

import com.telsaria.ampsbb.model.dependency.AliasKt
import com.telsaria.ampsbb.model.dependency.DeclaredBom
import com.telsaria.ampsbb.model.dependency.DeclaredPlugin
import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.psi.KtScriptInitializer

private val emptyDependencyManagementBlock = """
dependencyManagement {
}
""".trimIndent() + "\n"

private val emptyDependencyImportsBlock = """
imports {
}
""".trimIndent() + "\n"

/**
 * Produces mavenBom("group:artifact:version"); a null version would be written as the text "null".
 */
private val DeclaredBom.dependencyText: String
    get() = buildString {
        append("mavenBom(\"")
        append(groupId)
        append(':')
        append(artifactId)
        append(':')
        append(version)
        append("\")")
    }

private fun <T : PsiElement> T.addNewLineBeforeDeclaration(): PsiElement =
    parent.addBefore(
        KtPsiFactory(project).createNewLine(),
        this
    )

/**
 * Parses the text as a throwaway script and takes its first declaration; the cast fails if that
 * text is not a top-level statement.
 */
private fun KtPsiFactory.createKtScriptInitializer(text: String) =
    createFile("script.kts", text).script!!.declarations.first() as KtScriptInitializer

/**
 * An alias, when present, supplies both the call name and the id instead of the plugin's own
 * values.
 */
private fun DeclaredPlugin.dependencyText(): String =
    buildString {
        if (aliasKt == null) {
            append(scopeName)
            append("(\"")
            append(id)
            append("\")")
        } else {
            append(aliasKt!!.scopeName)
            append("(\"")
            append(aliasKt!!.id)
            append("\")")
        }

        // The version clause is appended in infix form, e.g. id("x") version "1.0", and omitted
        // when no version is known.
        if (version != null) {
            append(" version ")
            append("\"")
            append(version)
            append("\"")
        }
    }
