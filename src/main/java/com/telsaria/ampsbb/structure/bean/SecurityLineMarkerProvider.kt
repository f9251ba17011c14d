/*
 * Puts a left-aligned gutter icon on each method that SecurityService reports as a secured
 * endpoint of its module. getLineMarkerInfo finds the matching SecuredElementInfo through
 * findEndpointInfo, and buildTooltip renders the grouped authorities as HTML. The icon navigates
 * to the PSI elements of those authorities, and MyListCellRenderer labels each target in the popup
 * list by its authority.
 */
package com.telsaria.ampsbb.structure.bean

import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.service.security.SecuredElementInfo
import com.telsaria.ampsbb.service.security.SecurityService
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.codeInsight.navigation.NavigationGutterIconBuilder
import com.intellij.ide.util.PsiElementListCellRenderer
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiIdentifier
import com.intellij.psi.PsiMethod
import com.intellij.psi.presentation.java.SymbolPresentationUtil
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ConstantFunction

class SecurityLineMarkerProvider : LineMarkerProvider {

    override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? {
        // This runs for each element the editor passes in, and only an element that is itself the
        // secured element matches.
        val securityElementInfo = findEndpointInfo(element)
        if (securityElementInfo != null) {
            // Secured elements that are not methods get no marker.
            val method = securityElementInfo.psiElement as? PsiMethod ?: return null
            // The marker is anchored on the method's name identifier. It falls back to the whole
            // method when no direct child identifier carries the method's name.
            val identifier = method.children.filterIsInstance<PsiIdentifier>()
                    .firstOrNull { it.text == method.name }
            val psiIdentifier = identifier ?: method

            // Authorities without a PSI element cannot be navigated to, so they are dropped. If
            // none remain, no marker is shown.
            val psiElements = securityElementInfo.authorities.mapNotNull { it.psiElement }
            if (psiElements.isNotEmpty()) {
                // The navigation targets are this fixed list, whatever element the function
                // receives.
                val navHandler = ConstantFunction<PsiElement, MutableList<out PsiElement>>(psiElements.toMutableList())
                val lineMarker = NavigationGutterIconBuilder.create(SpringIcons.Security.rolesIcon, navHandler)
                lineMarker.setTarget(psiIdentifier)
                lineMarker.setTooltipText(buildTooltip(securityElementInfo))
                lineMarker.setAlignment(GutterIconRenderer.Alignment.LEFT)
                lineMarker.setCellRenderer { MyListCellRenderer(securityElementInfo) }

                return lineMarker.createLineMarkerInfo(psiIdentifier)
            }
        }

        return null
    }

    private fun buildTooltip(info: SecuredElementInfo): String {
        // The tooltip is empty when the info has no element.
        val psiElement = info.psiElement ?: return ""
        val project = psiElement.project ?: return ""
        val securityService = SecurityService.getInstance(project)

        // Each group becomes one list item. For example, groups A and B give
        // "<b>Security:</b><ul><li>A</li><li>B</li></ul>".
        val authorities = securityService.groupAuthorities(info)
        val builder = StringBuilder()
        builder.append("<b>Security:</b>")
        builder.append("<ul>")
        authorities.forEach {
            builder.append("<li>")
            builder.append(it)
            builder.append("</li>")
        }
        return builder.append("</ul>").toString()
    }

    private fun findEndpointInfo(element: PsiElement): SecuredElementInfo? {
        // Elements outside any module get no marker.
        val module = element.module ?: return null

        val securityService = SecurityService.getInstance(module.project)

        // The module's secured endpoints are collected again for each element checked, and the
        // first one whose element equals this element is taken.
        return securityService
                .collectEndpointSecured(module)
                .firstOrNull {
                    it.psiElement == element
                }
    }


    /**
     * Renders the popup rows for one endpoint's navigation targets.
     */
    inner class MyListCellRenderer(val info: SecuredElementInfo) : PsiElementListCellRenderer<PsiElement>() {

        /**
         * A row shows the toString of the first authority whose element is the target, or null if
         * no authority matches.
         */
        override fun getElementText(element: PsiElement?): String? =
                info.authorities.firstOrNull { it.psiElement == element }?.toString()

        override fun getContainerText(element: PsiElement?, name: String?): String? {
            // An identifier shows its text followed by the qualified name of its enclosing class.
            // Any other element uses its symbol presentable text.
            return when (element) {
                is PsiIdentifier -> {
                    (element.text + ": " + PsiTreeUtil.getParentOfType(element, PsiClass::class.java)?.qualifiedName)
                }
                else -> {
                    element?.let { SymbolPresentationUtil.getSymbolPresentableText(it) }
                }
            }
        }
    }


}
