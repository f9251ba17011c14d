/*
 * Finds the classes whose Kotlin main launches a given Spring Boot application class. It searches
 * production-scope references to the class and keeps those that appear as the type argument of a
 * `runApplication` call. For each such call, it takes the named function that encloses it. If that
 * function is a valid main, it becomes a MainMethodClass made of a JVM class name and a module,
 * with duplicates removed.
 */
package com.telsaria.ampsbb.run

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScopes
import com.intellij.psi.search.searches.ReferencesSearch
import org.jetbrains.kotlin.idea.base.util.module
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtDeclarationContainer
import org.jetbrains.kotlin.psi.KtNameReferenceExpression
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.psi.KtTypeArgumentList
import org.jetbrains.kotlin.psi.KtTypeReference
import org.jetbrains.kotlin.psi.psiUtil.containingClass
import org.jetbrains.kotlin.psi.psiUtil.getParentOfType

@Suppress("UnstableApiUsage")
class KtMainMethodProvider : SpringBootApplicationMainMethodProvider {

  override fun findMainMethodClass(springBootApplicationClass: PsiClass): Iterable<MainMethodClass> {
    val scope = GlobalSearchScopes.projectProductionScope(springBootApplicationClass.project)
    val mainFunctionDetector = KtMainFunctionDetector()
    // The sequence is lazy, so references are resolved only as the caller iterates the result.
    return ReferencesSearch.search(springBootApplicationClass, scope)
      .asSequence()
      .mapNotNull { getRunApplicationFunctionCallFromElement(it.element) }
      .mapNotNull { runApplicationCall ->
        runApplicationCall.getParentOfType<KtNamedFunction>(true)
      }
      .filter { mainFunctionDetector.isMain(it) }
      .mapNotNull { createMainMethodClass(it) }
      .distinct()
      .asIterable()
  }

  internal fun createMainMethodClass(ktNamedFunction: KtNamedFunction): MainMethodClass? {
    val module = ktNamedFunction.module ?: return null
    // A function inside a class reports that class; a top-level function reports the file, whose
    // facade class name is then used.
    val container: KtDeclarationContainer = ktNamedFunction.containingClass() ?: ktNamedFunction.containingKtFile
    val mainClassName = container.getMainClassJvmName() ?: return null
    return MainMethodClass(mainClassName, module)
  }

  private fun getRunApplicationFunctionCallFromElement(psiElement: PsiElement): KtCallExpression? {
    // Matches the shape `runApplication<App>(...)`: the reference sits in a type reference, inside
    // a type-argument list, inside the call.
    return (psiElement as? KtNameReferenceExpression)
      ?.getParentOfType<KtTypeReference>(true)
      ?.getParentOfType<KtTypeArgumentList>(true)
      ?.getParentOfType<KtCallExpression>(true)
      ?.takeIf { isRunApplicationFunctionCall(it) }
  }

  private fun isRunApplicationFunctionCall(call: KtCallExpression): Boolean {
    val calleeExpression = call.calleeExpression ?: return false
    val nameReferenceExpression = calleeExpression as? KtNameReferenceExpression ?: return false
    // If the callee cannot be resolved, the call is rejected.
    val resolvedElement = nameReferenceExpression.reference?.resolve() ?: return false
    val function = resolvedElement as? KtNamedFunction ?: return false
    return isRunApplicationFunction(function)
  }

  /**
   * Matching uses only the function name and the package of its declaring file, not its signature.
   */
  private fun isRunApplicationFunction(function: KtNamedFunction) =
    function.name == "runApplication" &&
      function.containingKtFile.packageFqName.asString() == "org.springframework.boot"
}
