// Stand-in for the Kotlin plug-in's idea.util helpers: annotations on declarations, line counts, expect/actual commands.
package org.jetbrains.kotlin.idea.util

import com.intellij.openapi.command.WriteCommandAction
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType
import org.jetbrains.kotlin.analysis.api.analyze
import org.jetbrains.kotlin.name.ClassId
import org.jetbrains.kotlin.name.FqName
import org.jetbrains.kotlin.psi.KtAnnotated
import org.jetbrains.kotlin.psi.KtAnnotationEntry
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.KtElementImpl
import org.jetbrains.kotlin.psi.KtModifierListOwner
import org.jetbrains.kotlin.psi.KtPsiFactory

/** The entry whose type is the class, its name read against the file's imports. */
fun KtAnnotated.findAnnotation(classId: ClassId): KtAnnotationEntry? = analyze(this) {
    annotationEntries.firstOrNull { entry ->
        val type = entry.typeReference?.type as? org.jetbrains.kotlin.analysis.api.types.KaClassType
        type?.classId?.asSingleFqName() == classId.asSingleFqName()
    }
}

/** Adds @fq.Name(inner) unless the declaration has that annotation; true when one was added. */
fun KtModifierListOwner.addAnnotation(annotationFqName: FqName, annotationInnerText: String? = null, searchForExistingEntry: Boolean = true): Boolean =
    addAnnotation(ClassId.topLevel(annotationFqName), annotationInnerText, searchForExistingEntry)

fun KtModifierListOwner.addAnnotation(annotationClassId: ClassId, annotationInnerText: String? = null, searchForExistingEntry: Boolean = true): Boolean {
    if (searchForExistingEntry && findAnnotation(annotationClassId) != null) return false
    val text = "@" + annotationClassId.asFqNameString() + (annotationInnerText?.let { "($it)" } ?: "")
    // The fully qualified name is kept as written; the plug-in's version shortens it, adding an
    // import.
    addAnnotationEntry(KtPsiFactory(project).createAnnotationEntry(text))
    return true
}

/** The number of line breaks in the element's text. */
fun PsiElement.getLineCount(): Int = text.count { it == '\n' }

/** Runs the body on the declaration (the stand-in has no multiplatform counterparts), as a command when asked. */
fun KtDeclaration.runCommandOnAllExpectAndActualDeclaration(command: String = "", writeAction: Boolean = false, body: (KtDeclaration) -> Unit) {
    if (writeAction) WriteCommandAction.runWriteCommandAction(project, command, null, Runnable { body(this) }) else body(this)
}

/** How a completed callable is called. */
enum class CallType { DEFAULT, DOT, SAFE, TYPE }

object CommentSaver {
    /** The kind of the token the element is. */
    fun getTokenType(element: PsiElement?): IElementType? = element?.node?.elementType
}
