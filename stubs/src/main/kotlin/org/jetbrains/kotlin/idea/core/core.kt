// Stand-in for the Kotlin plug-in's core helpers: visibility and modality of declarations, package names of folders.
package org.jetbrains.kotlin.idea.core

import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.psi.PsiDirectory
import org.jetbrains.kotlin.lexer.KtModifierKeywordToken
import org.jetbrains.kotlin.lexer.KtTokens
import org.jetbrains.kotlin.name.FqName
import org.jetbrains.kotlin.psi.KtClass
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.KtModifierListOwner
import org.jetbrains.kotlin.psi.KtPropertyAccessor
import org.jetbrains.kotlin.psi.psiUtil.quoteIfNeeded

private val VISIBILITIES = listOf(KtTokens.PUBLIC_KEYWORD, KtTokens.PRIVATE_KEYWORD, KtTokens.PROTECTED_KEYWORD, KtTokens.INTERNAL_KEYWORD)

/** Replaces the visibility modifier; public is left implicit unless asked for. */
fun KtModifierListOwner.setVisibility(visibilityModifier: KtModifierKeywordToken, addImplicitVisibilityModifier: Boolean = false) {
    VISIBILITIES.filter { it != visibilityModifier }.forEach { removeModifier(it) }
    if (visibilityModifier == KtTokens.PUBLIC_KEYWORD && !addImplicitVisibilityModifier) removeModifier(KtTokens.PUBLIC_KEYWORD)
    else addModifier(visibilityModifier)
}

/** An override or a member of an interface must stay visible. */
fun KtDeclaration.canBePrivate(): Boolean {
    if (hasModifier(KtTokens.OVERRIDE_KEYWORD) || hasModifier(KtTokens.ABSTRACT_KEYWORD)) return false
    val owner = parent?.parent
    return !(owner is KtClass && owner.isInterface())
}

fun KtDeclaration.canBePublic(): Boolean = this !is KtPropertyAccessor || !(parent as KtDeclaration).hasModifier(KtTokens.PRIVATE_KEYWORD)

/** The modality a class has without a modifier: interfaces are abstract, other classes final. */
fun KtClassOrObject.implicitModality(): KtModifierKeywordToken =
    if (this is KtClass && isInterface()) KtTokens.ABSTRACT_KEYWORD else KtTokens.FINAL_KEYWORD

/** The package of the folder: its path below its source root. */
fun PsiDirectory.getFqNameWithImplicitPrefix(): FqName? {
    val dir = virtualFile
    val root = ProjectFileIndex.getInstance(project).getSourceRootForFile(dir) ?: return null
    // The source root's package prefix is not added, though the plug-in's version puts it in
    // front.
    val relative = dir.path.removePrefix(root.path).trim('/')
    return FqName(relative.replace('/', '.'))
}

fun FqName.quoteSegmentsIfNeeded(): String = pathSegments().joinToString(".") { it.asString().quoteIfNeeded() }
