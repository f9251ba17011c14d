// Stand-in for the Kotlin UAST element types: the Kotlin PSI stand-in converts Kotlin code to UAST through a
// UastLanguagePlugin; these are the element kinds it makes.
package org.jetbrains.uast.kotlin

import com.intellij.psi.PsiFile
import org.jetbrains.uast.UField
import org.jetbrains.uast.UTypeReferenceExpression

interface KotlinUField : UField

interface KotlinUTypeReferenceExpression : UTypeReferenceExpression

/** The real file of a light file made for a light class; other files are themselves. */
fun PsiFile.unwrapFakeFileForLightClass(): PsiFile = originalFile
