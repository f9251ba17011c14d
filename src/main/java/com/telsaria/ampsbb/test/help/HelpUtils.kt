/*
 * Shared helpers for test tooling: reading a class-path resource as text, telling whether a
 * referenced variable is a mock, classifying PSI classes as tests or Spring tests, and collecting
 * test classes for a class from every registered TestFinder extension.
 */
package com.telsaria.ampsbb.test.help

import com.telsaria.ampjpb.util.haveOneOfAnnotations
import com.telsaria.ampjpb.util.isInTestRoot
import com.telsaria.ampjpb.util.toLightElement
import com.telsaria.ampsbb.test.TestClasses
import com.telsaria.ampsbb.test.service.SpringTestContextManager
import com.intellij.codeInsight.TestFrameworks
import com.intellij.psi.PsiClass
import com.intellij.testIntegration.TestFinder
import com.intellij.util.ResourceUtil
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UReferenceExpression
import org.jetbrains.uast.UVariable
import org.jetbrains.uast.getUCallExpression
import org.jetbrains.uast.toUElement
import java.io.IOException

/**
 * The receiver is the resource path, looked up through the given loader; a missing resource raises
 * IOException naming both the path and the loader.
 */
fun String.loadHtmlFromClassPath(classLoader: ClassLoader): String = classLoader.run {
    val stream = getResourceAsStream(this@loadHtmlFromClassPath)
        ?: throw IOException("Resource not found: ${this@loadHtmlFromClassPath}; loader: ${this@run}")
    ResourceUtil.loadText(stream)
}

internal fun UElement.isMockitoMock(): Boolean {
    if (this !is UReferenceExpression) return false
    // Only references that resolve to a variable can qualify; the variable counts as a mock if its
    // initializer calls into a listed mock class or it carries a listed mock annotation, and
    // otherwise the result is false.
    val el = resolve().toUElement(UVariable::class.java)
    return el?.run {
        val call = uastInitializer?.getUCallExpression()
        TestClasses.Mock.mockClasses.contains(call?.resolve()?.containingClass?.qualifiedName)
            || haveOneOfAnnotations(TestClasses.Mock.mockAnnotations)
    } ?: false
}

fun PsiClass.isSpringTest(): Boolean = SpringTestContextManager.getInstance(project).isTestClass(this)

fun PsiClass.isTest(): Boolean {
    // Both checks must pass, so a class the framework recognises is not a test when it lies
    // outside test roots.
    return containingFile.isInTestRoot() && TestFrameworks.getInstance().isTestClass(this)
}

fun PsiClass.getSuitableTests(): Sequence<PsiClass> {
    // The sequence is lazy; candidates outside test roots, and those whose light element is not a
    // PsiClass, are dropped.
    return TestFinder.EP_NAME.lazySequence()
        .flatMap { it.findTestsForClass(this) }
        .filter { psiClass ->
            psiClass.containingFile.isInTestRoot()
        }
        .mapNotNull { it.toLightElement() as? PsiClass }
}
