/*
 * Adds a gutter icon to methods annotated with Spring's @Bean, directly or through a
 * meta-annotation, but only where Spring Boot is available. The editor calls getLineMarkerInfo per
 * PSI element; it maps the element to its enclosing UMethod, tests it with isBeanMethod and
 * anchors the marker on a leaf. Clicking the icon opens a BeanNavigationPopUp for that method at
 * the mouse position.
 */
package com.telsaria.ampsbb.bean.navigation

import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.bean.navigation.ui.BeanNavigationPopUp
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProviderDescriptor
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.asSafely
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getUParentForDeclarationLineMarkerElement
import java.awt.event.MouseEvent

class BeanMethodNavigationLineMarkerProvider : LineMarkerProviderDescriptor() {

    override fun getName(): String = BeanNavigationMessages.message("bean.navigation.line.marker.name")

    override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? {
        val project = element.project
        // No marker is produced when the Spring Boot check fails for the element's resolve scope,
        // so the UAST work below is skipped in those modules.
        if (!HProjectUtils.isSpringBootAvailable(project, element.resolveScope))
            return null

        // This yields a UMethod only when element is the declaration's name identifier, so each
        // bean method gets one marker rather than one per child element.
        val beanMethod = getUParentForDeclarationLineMarkerElement<UMethod>(element)
            .asSafely<UMethod>()
            ?.takeIf { it.isBeanMethod() }

        return beanMethod?.let {
            // The marker is attached to the deepest first leaf of element, since the platform
            // expects line markers on leaf elements.
            val anchor = PsiTreeUtil.getDeepestFirst(element)
            LineMarkerInfo(
                anchor,
                anchor.textRange,
                SpringIcons.Navigation.beanGutter,
                { _: PsiElement -> name },
                { e: MouseEvent, _ ->
                    BeanNavigationPopUp.create(project, beanMethod).show(RelativePoint(e))
                },
                GutterIconRenderer.Alignment.LEFT,
                this::getName
            )
        }
    }
}
