/*
 * Ends an injection and runs a search with their failures logged rather than thrown, and also
 * gives small platform helpers: element patterns by language, opening an element in an editor,
 * module names, walks over action groups, and string attribute values of annotations. Only the
 * first two share state, namely the logger and the rule that a ControlFlowException is always
 * rethrown.
 */
package com.telsaria.ampintellij.util

import com.intellij.lang.Language
import com.intellij.lang.injection.MultiHostRegistrar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.module.Module
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.StandardPatterns
import com.intellij.psi.PsiElement
import com.intellij.util.Processor
import com.intellij.util.Query

private val LOG = Logger.getInstance("com.telsaria.ampintellij.util")

/** Ends the injection; a failure of the injected text (a fragment the language cannot take) is logged, not thrown. */
fun MultiHostRegistrar.safeDoneInjecting() {
    try {
        doneInjecting()
    } catch (e: Exception) {
        // Control-flow exceptions such as cancellation must reach the platform, so only other
        // failures are swallowed here.
        if (e is ControlFlowException) throw e
        LOG.warn("Injection failed", e)
    }
}

/**
 * The query's results, where a failure while reading them (a file whose index and text disagree) ends the search
 * with the results found so far instead of failing the caller.
 */
fun <T> Query<T>.wrapCatchingStubTextException(): Query<T> {
    val query = this
    return object : Query<T> {
        override fun forEach(consumer: Processor<in T>): Boolean = try {
            query.forEach(consumer)
        } catch (e: RuntimeException) {
            if (e is ControlFlowException) throw e
            LOG.warn("Search stopped", e)
            // Returning false tells the caller that the search stopped early, as a processor
            // returning false would.
            false
        }

        /**
         * Iterating walks a list copied from findAll(), so every result is gathered before the
         * first one is handed out.
         */
        override fun iterator(): MutableIterator<T> = findAll().toMutableList().iterator()
    }
}

/** Elements in files of any of the languages. */
fun forLanguages(vararg languages: Language): ElementPattern<PsiElement> =
    StandardPatterns.or(*languages.map { PlatformPatterns.psiElement().withLanguage(it) }.toTypedArray())

/** Opens the element's file in an editor at the element, and gives the editor. */
fun PsiElement.openInEditor(): Editor? {
    val file = containingFile?.virtualFile ?: return null
    // The editor opens at the element's text offset and takes focus; an element with no backing
    // file gives null.
    return FileEditorManager.getInstance(project).openTextEditor(OpenFileDescriptor(project, file, textOffset), true)
}

/** The module's directory (see [dir]). */
@JvmName("dirOf")
fun Module.getDir(): VirtualFile? = dir

/** The module's name without the source set a Gradle source set module adds: `app.main` gives `app`. */
fun Module.nameWithoutPrefix(): String =
    if (ExternalSystemApiUtil.getExternalModuleType(this) == "sourceSet") name.substringBeforeLast('.') else name

/** The group's actions, and those of the groups in it down to the given depth (1: the group's own). */
fun DefaultActionGroup.getChildrenRecursive(depth: Int): List<AnAction> =
    getChildren(null as com.intellij.openapi.actionSystem.AnActionEvent?).flatMap { child ->
        if (depth > 1 && child is DefaultActionGroup) listOf(child) + child.getChildrenRecursive(depth - 1) else listOf(child)
    }

/**
 * A popup of the group's actions, or null when none of its actions counts as content (say, when only a "disable"
 * entry would be left).
 */
fun com.intellij.openapi.ui.popup.JBPopupFactory.createNotEmptyActionGroupPopup(
    actions: DefaultActionGroup,
    dataContext: com.intellij.openapi.actionSystem.DataContext,
    title: String?,
    place: String,
    isContent: (AnAction) -> Boolean,
): com.intellij.ui.popup.PopupFactoryImpl.ActionGroupPopup? {
    // Int.MAX_VALUE walks every level; groups themselves never count as content, only the actions
    // in them.
    if (actions.getChildrenRecursive(Int.MAX_VALUE).none { it !is DefaultActionGroup && isContent(it) }) return null
    return com.intellij.ui.popup.PopupFactoryImpl.ActionGroupPopup(title, actions, dataContext, false, null, place, null)
}

/**
 * The string values of the annotation's attribute as written: the attribute's value, or each element of an array
 * value (`path = {"/a", "/b"}`), those that are string literals.
 */
fun org.jetbrains.uast.UAnnotation.findAllUHostInjectionAttrValue(name: String): List<org.jetbrains.uast.expressions.UInjectionHost> {
    val value = findAttributeValue(name) ?: return emptyList()
    // A value that UAST shows as a call, such as the array initializer `{"/a", "/b"}`, gives its
    // arguments; elements that are not string literals, such as a constant's name, are dropped.
    val values = (value as? org.jetbrains.uast.UCallExpression)?.valueArguments ?: listOf(value)
    return values.filterIsInstance<org.jetbrains.uast.expressions.UInjectionHost>()
}
