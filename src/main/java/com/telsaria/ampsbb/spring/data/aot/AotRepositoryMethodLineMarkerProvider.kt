/*
 * Places gutter icons that link Spring Data repository interfaces and their methods to
 * AOT-generated implementation classes, and link those classes back to their declarations.
 * getLineMarkerInfo chooses the class path or the method path from the element. Each path looks up
 * the counterpart through SpringAotUtil in one direction or the other, and createLineMarkerInfo
 * builds a clickable marker that navigates there. Nothing is produced under an Ultimate
 * subscription or while the IDE is in dumb mode.
 */
package com.telsaria.ampsbb.spring.data.aot

import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.spring.data.SpringDataMessageBundle
import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProviderDescriptor
import com.intellij.icons.AllIcons
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.openapi.project.DumbService
import com.intellij.psi.PsiElement
import com.intellij.psi.createSmartPointer
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.PsiNavigateUtil

import javax.swing.Icon

import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getContainingUClass
import org.jetbrains.uast.getUParentForDeclarationLineMarkerElement

class AotRepositoryMethodLineMarkerProvider : LineMarkerProviderDescriptor() {

    override fun getName(): String {
        return SpringDataMessageBundle.message("spring.data.aot.method.title")
    }

    /**
     * The class path is tried before the method path, and an element matching neither gets no
     * marker.
     */
    override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? {
        if (HProjectUtils.hasUltimateSubscription()) {
            return null
        }
        // Returns early while the IDE is in dumb mode (indexing), so none of the lookups below run
        // then.
        if (DumbService.isDumb(element.project)) {
            return null
        }
        // getUParentForDeclarationLineMarkerElement yields a declaration only when element is that
        // declaration's marker anchor, so markers attach once per declaration rather than on every
        // leaf inside it.
        val uClassElement = getUParentForDeclarationLineMarkerElement<UClass>(element)
        if (uClassElement != null) {
            return getClassLineMarker(element, uClassElement)
        }
        val uMethodElement = getUParentForDeclarationLineMarkerElement<UMethod>(element)
        if (uMethodElement != null) {
            return getMethodLineMarker(element, uMethodElement)
        }
        return null
    }

    /**
     * The repository check wins: if a repository has no AOT implementation, null is returned at
     * once and the name-suffix check is never tried.
     */
    private fun getClassLineMarker(element: PsiElement, uClass: UClass): LineMarkerInfo<*>? {
        val psiClass = uClass.javaPsi
        // Anchors the marker on the deepest first leaf of element, since line markers are expected
        // on leaf elements.
        val anchor = PsiTreeUtil.getDeepestFirst(element)
        if (RepositorySearch.isRepository(psiClass)) {
            return SpringAotUtil.findRepositoryAotImplementation(psiClass)?.let {
                createLineMarkerInfo(
                    anchor,
                    it,
                    AllIcons.Gutter.ImplementedMethod,
                    SpringDataMessageBundle.message("spring.data.aot.goto.implementation")
                )
            }
        }
        // Generated AOT repositories are recognized only by class name; for example,
        // UserRepositoryImpl__AotRepository matches, while UserRepositoryImpl does not.
        if (psiClass.name?.endsWith("Impl__AotRepository") == true) {
            return SpringAotUtil.findRepositoryAotDeclaration(psiClass)?.let {
                createLineMarkerInfo(
                    anchor,
                    it,
                    AllIcons.Gutter.ImplementingMethod,
                    SpringDataMessageBundle.message("spring.data.aot.goto.declaration")
                )
            }
        }
        return null
    }

    private fun getMethodLineMarker(element: PsiElement, uMethod: UMethod): LineMarkerInfo<*>? {
        // A method with no containing class gets no marker.
        val containingClass = uMethod.getContainingUClass()?.javaPsi ?: return null
        val method = uMethod.javaPsi
        val anchor = PsiTreeUtil.getDeepestFirst(element)
        if (RepositorySearch.isRepository(containingClass)) {
            // findMethodBySignature with false checks only methods declared in the found class
            // itself, not its supertypes. A method with no match there gets no marker, and the
            // declaration branch below is then not tried either.
            return SpringAotUtil.findRepositoryAotImplementation(containingClass)
                ?.findMethodBySignature(method, false)
                ?.let {
                    createLineMarkerInfo(
                        anchor,
                        it,
                        AllIcons.Gutter.ImplementedMethod,
                        SpringDataMessageBundle.message("spring.data.aot.goto.implementation")
                    )
                }
        }
        // Reverse direction: a method in a generated class links back to the method with the same
        // signature in the repository declaration.
        if (containingClass.name?.endsWith("Impl__AotRepository") == true) {
            return SpringAotUtil.findRepositoryAotDeclaration(containingClass)
                ?.findMethodBySignature(method, false)
                ?.let {
                    createLineMarkerInfo(
                        anchor,
                        it,
                        AllIcons.Gutter.ImplementingMethod,
                        SpringDataMessageBundle.message("spring.data.aot.goto.declaration")
                    )
                }
        }
        return null
    }

    private fun createLineMarkerInfo(
        anchor: PsiElement,
        target: PsiElement,
        icon: Icon,
        tooltip: String
    ): LineMarkerInfo<PsiElement> {
        // A smart pointer keeps the target resolvable across edits; if it no longer resolves, the
        // navigation call receives null.
        val targetPtr = target.createSmartPointer()
        // The same tooltip text serves as both the hover tooltip and the accessible name, and the
        // click handler ignores its mouse event and element arguments.
        return LineMarkerInfo(
            anchor,
            anchor.textRange,
            icon,
            { tooltip },
            { _, _ ->
                PsiNavigateUtil.navigate(targetPtr.element?.navigationElement)
            },
            GutterIconRenderer.Alignment.LEFT,
            { tooltip }
        )
    }
}
