/*
 * Recognises Kotlin entry-point functions and works out which declaration, and which JVM class
 * name, should be launched for a given PSI element. isMain checks a single function's shape, and
 * findMain applies it to the direct declarations of a file, class or object, also looking into
 * class companions. findMainOwner uses findMain to pick the nearest class, object or file that
 * holds a main. getMainClassJvmName then turns that owner into the name the JVM loads. Methods
 * marked @RequiresReadLock read PSI and expect the caller to hold the read lock.
 */
package com.telsaria.ampsbb.run

import com.telsaria.ampjpb.backend.ed.hasAnnotation
import com.intellij.openapi.progress.ProgressManager
import com.intellij.psi.PsiElement
import com.intellij.psi.util.ClassUtil
import com.intellij.psi.util.descendants
import com.intellij.util.concurrency.annotations.RequiresReadLock
import org.jetbrains.kotlin.asJava.toLightClass
import org.jetbrains.kotlin.asJava.unwrapped
import org.jetbrains.kotlin.fileClasses.javaFileFacadeFqName
import org.jetbrains.kotlin.idea.base.projectStructure.RootKindFilter
import org.jetbrains.kotlin.idea.base.projectStructure.matches
import org.jetbrains.kotlin.psi.KtClass
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtDeclarationContainer
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.psi.KtObjectDeclaration
import org.jetbrains.kotlin.psi.psiUtil.getParentOfType
import org.jetbrains.kotlin.psi.psiUtil.parentsWithSelf
import org.jetbrains.uast.kotlin.unwrapFakeFileForLightClass

class KtMainFunctionDetector {
  fun isMain(function: KtNamedFunction): Boolean {
    if (function.isLocal) return false
    // An extension receiver counts as a parameter, so `fun Array<String>.main()` counts as 1, just
    // like `fun main(args: Array<String>)`.
    var parametersCount = function.valueParameters.size
    if (function.receiverTypeReference != null) parametersCount++
    if (!isParameterNumberSuitsForMain(parametersCount, function.isTopLevel)) return false
    if (function.typeParameters.isNotEmpty()) return false
    if (function.name != "main") return false
    // A main inside a class body is accepted only with @JvmStatic, such as one in an object or
    // companion.
    if (!function.isTopLevel && !function.hasAnnotation("kotlin.jvm.JvmStatic")) return false
    return true
  }

  // Only a top-level main may be parameterless; otherwise exactly one parameter (receiver included) is expected.
  private fun isParameterNumberSuitsForMain(parametersCount: Int, isTopLevel: Boolean): Boolean =
    when (parametersCount) {
      0 -> isTopLevel
      1 -> true
      else -> false
    }

  @RequiresReadLock
  fun findMainOwner(element: PsiElement): KtDeclarationContainer? {
    // Returns null for any element whose file, after unwrapping a light-class fake file, is not
    // Kotlin or is outside project sources.
    val file = element.containingFile?.unwrapFakeFileForLightClass() as? KtFile ?: return null
    if (!RootKindFilter.projectSources.matches(file)) return null
    // The element itself and then its ancestors are tried first, so the innermost enclosing class
    // or object that has a main wins.
    for (parentOrSelf in (element.unwrapped ?: element).parentsWithSelf) {
      if (parentOrSelf is KtClassOrObject && hasMain(parentOrSelf)) {
        return parentOrSelf
      }
    }
    // If no ancestor qualifies, classes and objects nested anywhere below the element are tried in
    // traversal order.
    for (descendant in element.descendants()) {
      if (descendant !is KtClassOrObject) continue
      if (hasMain(descendant)) {
        return descendant
      }
    }
    // As a last resort the file's own declarations are scanned, including the companions of its
    // top-level classes.
    val fileMain = findMain(file) ?: return null
    // A main found in a top-level class's companion belongs to that class, not to the file facade.
    if (!fileMain.isTopLevel) return fileMain.getParentOfType<KtClass>(true)
    return file
  }

  @RequiresReadLock
  fun hasMain(declaration: KtClassOrObject): Boolean = findMain(declaration) != null

  @RequiresReadLock
  fun hasMain(file: KtFile): Boolean = findMain(file) != null

  @RequiresReadLock
  fun findMain(file: KtFile): KtNamedFunction? = findMainInContainer(file)

  @RequiresReadLock
  fun findMain(declaration: KtClassOrObject): KtNamedFunction? =
    when (declaration) {
      is KtObjectDeclaration -> {
        // Anonymous object expressions are never main owners; named objects and companions are
        // scanned directly.
        if (declaration.isObjectLiteral()) null else findMainInContainer(declaration)
      }

      else -> declaration.companionObjects.firstNotNullOfOrNull { findMain(it) }
    }

  /**
   * Scans the direct declarations in order and returns the first match, so declaration order
   * decides between several mains.
   */
  private fun findMainInContainer(owner: KtDeclarationContainer): KtNamedFunction? {
    for (declaration in owner.declarations) {
      // Throws if the current operation was cancelled, so a long scan can be abandoned.
      ProgressManager.checkCanceled()
      if (declaration is KtNamedFunction && isMain(declaration)) return declaration
      if (declaration is KtClass) {
        declaration.companionObjects.flatMap { it.declarations.filterIsInstance<KtNamedFunction>() }
          .firstOrNull { isMain(it) }
          ?.let { return it }
      }
    }
    return null
  }

}

/**
 * Maps a main owner to its JVM class name; returns null for invalid class PSI, classes without a
 * light class, and containers of other kinds.
 */
fun KtDeclarationContainer.getMainClassJvmName(): String? {
  return when (this) {
    is KtFile -> javaFileFacadeFqName.asString()
    is KtClassOrObject -> when {
      !isValid -> null
      // A @JvmStatic main in a companion is emitted as a static method on the enclosing class, so
      // that class's name is used.
      this is KtObjectDeclaration && isCompanion() -> {
        getParentOfType<KtClass>(true)?.toLightClass()?.let { ClassUtil.getJVMClassName(it) }
      }

      else -> toLightClass()?.let { ClassUtil.getJVMClassName(it) }
    }

    else -> null
  }
}
