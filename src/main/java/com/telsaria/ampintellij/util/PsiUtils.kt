/*
 * Helps with PSI and UAST elements: it finds classes, languages, packages and generated sources,
 * commits documents, resolves methods through UAST and marks code the plug-in writes. The marking
 * keeps two user-data flags: GENERATED on a single element, and GENERATING on the project while
 * amplicodeGeneratingEnv runs. isAmplicodeGenerated reads both. The @JvmName helpers give Java
 * callers fixed names where an extension and its plain function of the same name would clash.
 */
@file:JvmName("PsiUtilsKt")

package com.telsaria.ampintellij.util

import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.JavaSdkVersion
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiType
import com.intellij.psi.util.MethodSignatureBackedByPsiMethod
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiUtil
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UQualifiedReferenceExpression
import org.jetbrains.uast.UResolvable
import org.jetbrains.uast.toUElementOfType

/** The class a class type names: resolved, or looked up by its name without type arguments. */
fun PsiType.toPsiClass(project: Project): PsiClass? {
    (this as? PsiClassType)?.resolve()?.let { return it }
    // The fallback looks the class up by its erased name in the project and its libraries:
    // "java.util.List<String>" is looked up as "java.util.List".
    val name = canonicalText.substringBefore('<')
    return JavaPsiFacade.getInstance(project).findClass(name, GlobalSearchScope.allScope(project))
}

/** Whether the element is written in Java. */
fun PsiElement.isJava(): Boolean = language.isKindOf(JavaLanguage.INSTANCE)

/**
 * On the JVM, the getter of a property named isJava would clash with the function isJava().
 */
@get:JvmName("isJavaElement")
val PsiElement.isJava: Boolean
    get() = isJava()

/** Whether the file lies in the project's generated sources. */
fun VirtualFile.isInGeneratedSources(project: Project): Boolean =
    ProjectFileIndex.getInstance(project).isInGeneratedSources(this)

/** Whether the element's file lies in the project's generated sources. */
fun PsiElement.isInGeneratedSources(): Boolean {
    // An element with no backing file counts as not generated.
    val file = containingFile?.virtualFile ?: return false
    return file.isInGeneratedSources(project)
}

@get:JvmName("isElementInGeneratedSources")
val PsiElement.isInGeneratedSources: Boolean
    get() = isInGeneratedSources()

/** The package of the class, empty for the default package. */
fun PsiClass.calculatePackageName(): String = PsiUtil.getPackageName(this) ?: ""

@JvmName("packageNameOf")
fun calculatePackageName(psiClass: PsiClass): String = psiClass.calculatePackageName()

/** Commits the element's document, so that the PSI and the text agree. */
fun PsiElement.commitDocument() {
    val file = containingFile ?: return
    val manager = PsiDocumentManager.getInstance(project)
    // An element whose file has no document leaves nothing to commit.
    manager.getDocument(file)?.let { manager.commitDocument(it) }
}

@JvmName("commitDocumentOf")
fun commitDocument(element: PsiElement) = element.commitDocument()

/** Whether the language level of the element's module reaches the JDK's. */
fun PsiElement.versionAtLeast(version: JavaSdkVersion): Boolean =
    PsiUtil.getLanguageLevel(this).isAtLeast(version.maxLanguageLevel)

/** The method the expression calls or refers to, as UAST sees it. */
fun UExpression.resolveMethod(): UMethod? = when (this) {
    is UCallExpression -> resolve()
    is UQualifiedReferenceExpression -> selector.resolveMethod()?.let { return it } ?: resolve()
    is UResolvable -> resolve()
    else -> null
}.toUElementOfType<UMethod>()

@JvmName("resolveMethodOf")
fun resolveMethod(expression: UExpression): UMethod? = expression.resolveMethod()

/** The method the reference refers to, as UAST sees it. */
fun PsiReference.resolveMethod(): UMethod? = resolve().toUElementOfType<UMethod>()

/**
 * markAsGenerated sets this on single elements, and isAmplicodeGenerated also reads it from the
 * element's originalElement; user data stays in memory and is not written into the text.
 */
private val GENERATED = Key.create<Boolean>("com.telsaria.ampintellij.generated")

/** Marks the element as written by the plug-in (not by the user); gives it on. */
fun <T : PsiElement> T.markAsGenerated(): T = apply { putUserData(GENERATED, true) }

@JvmName("markAsGeneratedOf")
fun <T : PsiElement> markAsGenerated(element: T): T = element.markAsGenerated()

/** Whether the plug-in wrote the element: it is marked so, or the plug-in is writing code right now. */
fun PsiElement.isAmplicodeGenerated(): Boolean =
    getUserData(GENERATED) == true || originalElement?.getUserData(GENERATED) == true || project.getUserData(GENERATING) == true

/**
 * This is set on the project only while amplicodeGeneratingEnv runs, and while it is true,
 * isAmplicodeGenerated says true for every element of that project.
 */
private val GENERATING = Key.create<Boolean>("com.telsaria.ampintellij.generating")

/** Runs the action as the plug-in writing code: what it adds counts as generated, not as the user's. */
fun <T> amplicodeGeneratingEnv(project: Project, action: () -> T): T {
    // The earlier value is kept and restored in finally. Nested runs therefore leave the flag true
    // until the outermost one ends, and an action that throws still resets it.
    val outer = project.getUserData(GENERATING)
    project.putUserData(GENERATING, true)
    try {
        return action()
    } finally {
        project.putUserData(GENERATING, outer)
    }
}

/**
 * The first signature among the methods this one overrides (static ones included) that matches
 * predicate, or null.
 */
fun PsiMethod.findOverride(predicate: (MethodSignatureBackedByPsiMethod) -> Boolean): MethodSignatureBackedByPsiMethod? =
    findSuperMethodSignaturesIncludingStatic(true).firstOrNull(predicate)
