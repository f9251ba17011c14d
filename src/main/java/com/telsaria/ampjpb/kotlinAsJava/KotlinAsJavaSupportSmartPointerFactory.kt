/*
 * Produces smart pointers that track a Kotlin source element and turn it into its Java light
 * counterpart each time the pointer is read. Class pointers map a KtClassOrObject to its light
 * class. General pointers use the UAST javaPsi, except that a KtParameter maps to its backing
 * field when it has one. createElementPointer wraps a plain pointer to the navigation element and
 * applies the extractor and then the filter on every getElement call.
 */
package com.telsaria.ampjpb.kotlinAsJava

import com.telsaria.ampintellij.KotlinAsJavaSmartPointerFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Segment
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import org.jetbrains.kotlin.asJava.KotlinAsJavaSupport
import org.jetbrains.kotlin.asJava.getAccessorLightMethods
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtParameter
import org.jetbrains.uast.toUElement

/**
 * Creates smart pointers that keep the Kotlin source element and resolve to its light (Java) counterpart.
 */
class KotlinAsJavaSupportSmartPointerFactory : KotlinAsJavaSmartPointerFactory {

    override fun createPointer(psiClass: PsiClass): SmartPsiElementPointer<PsiClass> {
        return createElementPointer(psiClass, { p ->
            val ktClassOrObject = p.element as? KtClassOrObject ?: return@createElementPointer null
            KotlinAsJavaSupport.getInstance(ktClassOrObject.project).getLightClass(ktClassOrObject)
        })
    }

    override fun createPointer(psiElement: PsiElement, lightElementFilter: (PsiElement) -> Boolean): SmartPsiElementPointer<PsiElement> {
        val defaultExtractor: (SmartPsiElementPointer<PsiElement>) -> PsiElement? = { p ->
            p.element.toUElement()?.javaPsi
        }
        val extractor: (SmartPsiElementPointer<PsiElement>) -> PsiElement? = { p ->
            when (val element = p.element) {
                is KtParameter -> {
                    // For a parameter without a backing field, the code falls back to the UAST
                    // conversion.
                    element.getAccessorLightMethods().backingField ?: defaultExtractor(p)
                }
                else -> {
                    defaultExtractor(p)
                }
            }
        }
        return createElementPointer(psiElement, extractor, lightElementFilter)
    }

    fun <T : PsiElement> createElementPointer(
            psiElement: PsiElement, lightElementExtractor: (SmartPsiElementPointer<PsiElement>) -> T?,
            lightElementFilter: (PsiElement) -> Boolean = { true }): SmartPsiElementPointer<T> {
        // Tracking navigationElement means a light element passed in is followed through its
        // source declaration. The light element itself is never stored and is rebuilt on each
        // read.
        val p = SmartPointerManager.createPointer(psiElement.navigationElement)
        return object : SmartPsiElementPointer<T> {
            override fun getElement(): T? {
                // A null from the extractor and a rejection by the filter both give null, so
                // callers cannot tell the two cases apart.
                val element = lightElementExtractor(p) ?: return null
                if (!lightElementFilter(element)) return null
                return element
            }

            override fun getRange(): Segment? {
                return null
            }

            // This goes through getElement, so the extractor and filter run again, and the range
            // is null whenever the element is.
            override fun getPsiRange(): Segment? {
                return this.element?.textRange
            }

            override fun getContainingFile(): PsiFile? {
                return this.element?.containingFile
            }

            // The virtual file and project come from the underlying source pointer, not from the
            // light element.
            override fun getVirtualFile(): VirtualFile {
                return p.virtualFile
            }

            override fun getProject(): Project {
                return p.project
            }
        }
    }

}
