/*
 * Draws a lock or unlock icon after security-related annotations and, when a registry flag is on,
 * after method parameter lists. The collector filters each visited element and passes the ones
 * that qualify to createInlayPresentation. That method finds the owning declaration and asks the
 * registered SecurityInlayProviderExtension instances for endpoint info. Clicking the icon opens
 * either a menu of actions and authorities or, when no usable authority exists, a security dialog.
 * The hint is also wrapped with the standard inlay-provider popup actions.
 */
package com.telsaria.ampsbb.codeinsight.security

import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.SpringBuddyRegistryKeys
import com.telsaria.ampsbb.SpringClasses
import com.telsaria.ampsbb.facet.security.action.AuthorizeEndpointAction
import com.telsaria.ampsbb.facet.security.action.SecureAction
import com.telsaria.ampsbb.facet.security.action.prepareModel
import com.telsaria.ampsbb.facet.security.action.showSecuredDialog
import com.telsaria.ampsbb.facet.security.action.showSecurityDialog
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.service.security.EndpointSecuredElementInfo
import com.telsaria.ampsbb.service.security.SecurityService
import com.telsaria.ampsbb.util.SpringIcons
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.codeInsight.hints.ChangeListener
import com.intellij.codeInsight.hints.FactoryInlayHintsCollector
import com.intellij.codeInsight.hints.ImmediateConfigurable
import com.intellij.codeInsight.hints.InlayGroup
import com.intellij.codeInsight.hints.InlayHintsCollector
import com.intellij.codeInsight.hints.InlayHintsProvider
import com.intellij.codeInsight.hints.InlayHintsSink
import com.intellij.codeInsight.hints.InlayHintsUtils
import com.intellij.codeInsight.hints.SettingsKey
import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.codeInsight.hints.presentation.MenuOnClickPresentation
import com.intellij.codeInsight.hints.presentation.PresentationFactory
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.JBPopupMenu
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifierList
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.PsiParameterList
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.endOffset
import com.intellij.ui.dsl.builder.panel
import org.jetbrains.uast.toUElement
import java.awt.Point
import java.awt.event.MouseEvent

class SecurityInlayProvider : InlayHintsProvider<Any> {

    override val group = InlayGroup.ANNOTATIONS_GROUP
    override val key = SettingsKey<Any>("controller.security.hints")
    override val name = SpringBundle.message("controller.security.hints")
    override val previewText: String? = null

    /**
     * Settings hold no data, so a plain object satisfies the generic settings type.
     */
    override fun createSettings() = Any()

    override fun getCollectorFor(
        file: PsiFile,
        editor: Editor,
        settings: Any,
        sink: InlayHintsSink
    ) = object : FactoryInlayHintsCollector(editor) {

        // Returning false ends traversal of the whole file, while returning true lets the
        // collector visit further elements.
        override fun collect(element: PsiElement, editor: Editor, sink: InlayHintsSink): Boolean {
            val project = file.project

            // Dumb mode, the default project and projects rejected by the visibility filter all
            // end the pass for the entire file.
            if (project.service<DumbService>().isDumb) {
                return false
            }

            if (project.isDefault) {
                return false
            }

            if (ComponentVisibilityFilter.isNotAcceptable(project)) {
                return false
            }

            // A file with no module skips the security-enabled check and goes on to collection.
            val fileModule = file.module()
            if (fileModule != null) {
                if (!project.service<SecurityService>().securityEnabled(fileModule)) {
                    return false
                }
            }

            // Elements are mapped through UAST to their Java PSI, so the checks below see
            // annotations and parameter lists as PsiAnnotation and PsiParameterList.
            val psi = element.toUElement()?.javaPsi
            if (psi is PsiAnnotation) {
                val extensions = SecurityInlayProviderExtension.getExtensions(project)
                val isValidAnnotation = extensions.any { it.isInlayPresentationAnnotation(psi) }
                if (isValidAnnotation) {
                    // Whether or not an icon was added, traversal continues, because an annotation
                    // also reaches the final return true.
                    if (createInlayPresentation(this, psi, project, editor, sink)) return true
                }
            }

            if (SpringBuddyRegistryKeys.isEnableServiceMethodsInlayIcons) {
                // Only parameter lists whose parent is a method are considered. The modifier list
                // just before them is searched for annotations.
                if (psi is PsiParameterList && psi.parent is PsiMethod) {
                    val modifierList = PsiTreeUtil.getPrevSiblingOfType(psi, PsiModifierList::class.java)
                    if (modifierList != null) {
                        val annotations = PsiTreeUtil.findChildrenOfType(modifierList, PsiAnnotation::class.java)
                        // Methods carrying a request-mapping annotation get no icon at the
                        // parameter list.
                        if (annotations.any { isRequestMapping(it) }) {
                            return true
                        }
                    }
                    if (createInlayPresentation(this, psi, project, editor, sink)) {
                        return true
                    }
                }
            }

            return true
        }
    }

    private fun createInlayPresentation(
        collector: FactoryInlayHintsCollector,
        psi: PsiElement,
        project: Project,
        editor: Editor,
        sink: InlayHintsSink
    ): Boolean {
        // Walks up to the nearest enclosing declaration that has modifiers; the search starts
        // above psi itself. If there is no such declaration, nothing is drawn and true is
        // returned.
        val annotationOwner = PsiTreeUtil.getParentOfType(psi, PsiModifierListOwner::class.java) ?: return true

        val presentation = createPresentation(project, editor, collector.factory, annotationOwner)?.let {
            addContextMenu(it, project)
        }
        if (presentation != null) {
            // The icon goes inline at the end offset of the annotation or parameter list. It is
            // not tied to the preceding text and is not pushed to the end of the line.
            sink.addInlineElement(psi.endOffset, false, presentation, false)
        }
        return false
    }

    /**
     * Wraps the icon so its menu offers the default inlay-provider actions for this provider's
     * key, labelled with the same bundle message as the provider name.
     */
    private fun addContextMenu(presentation: InlayPresentation, project: Project): InlayPresentation =
        MenuOnClickPresentation(presentation, project) {
            InlayHintsUtils.getDefaultInlayHintsProviderPopupActions(
                this.key
            ) { SpringBundle.message("controller.security.hints") }

        }

    /**
     * Compares the annotation's qualified name against the first element of each pair in the
     * request-mapping map.
     */
    private fun isRequestMapping(annotation: PsiAnnotation): Boolean =
        SpringClasses.ControllerAnnotations.requestMappingAnnotationsMap.any { it.first == annotation.qualifiedName }

    private fun createPresentation(
        project: Project,
        editor: Editor,
        factory: PresentationFactory,
        annotationOwner: PsiModifierListOwner
    ): InlayPresentation? {
        // Only EditorEx editors get an icon, and any other editor yields no presentation.
        if (editor !is EditorEx) {
            return null
        }

        val extensions = SecurityInlayProviderExtension.getExtensions(project)

        // The first extension that returns info wins, and if none does, no icon is drawn.
        val endpointInfo =
            extensions.firstNotNullOfOrNull { it.findEndpointInfo(annotationOwner) } ?: return null

        val icon =
            if (endpointInfo.isSecured()) {
                SpringIcons.Security.lock
            } else {
                SpringIcons.Security.unlock
            }

        // The icon is centred vertically: with a line height of 20 and an icon height of 16,
        // iconOffset is 2. That gives 2 pixels of inset above and below and 4 on the left.
        val toEditorMetrics = editor.lineHeight
        val iconOffset = (toEditorMetrics - icon.iconHeight) / 2

        // referenceOnHover makes the icon clickable, and the lambda runs on each click with the
        // mouse event.
        return factory.referenceOnHover(
            factory.inset(
                factory.icon(icon),
                left = 2 * iconOffset, top = iconOffset, down = iconOffset
            )
        ) { mouseEvent: MouseEvent, _: Point ->

            val securedElementInfo =
                extensions.firstNotNullOfOrNull { it.findEndpointInfo(annotationOwner) } ?: return@referenceOnHover
            // Authorities that carry warnings are left out of both the menu and the choice between
            // menu and dialog.
            val authorities = securedElementInfo.authorities
                .filter { it.warnings.isEmpty() }

            if (authorities.isNotEmpty()) {
                // The menu order is: authorize (endpoints only), secure, a separator, then one
                // navigation entry per authority.
                val actions = ArrayList<AnAction>()
                if (securedElementInfo is EndpointSecuredElementInfo) {
                    actions.add(AuthorizeEndpointAction(annotationOwner))
                }
                actions.add(SecureAction(annotationOwner, securedElementInfo))
                actions.add(Separator())
                actions.addAll(authorities.map { NavigateToAuthorityAction(it) })
                JBPopupMenu.showByEvent(mouseEvent, "InlayMenu", DefaultActionGroup("Endpoint Security", actions))
            } else {
                // With no usable authority, endpoint info opens the security dialog built from a
                // prepared model, and other info opens the secured dialog for the owner.
                if (securedElementInfo is EndpointSecuredElementInfo) {
                    val isBoot3 = SpringUtil.isBoot3(project)
                    // The model is built for a single element. The last argument tells
                    // prepareModel whether the owner is a class rather than a method.
                    val model = prepareModel(
                        isBoot3,
                        listOf(securedElementInfo),
                        annotationOwner is PsiClass
                    )
                    val ownerModule = annotationOwner.module()!!
                    showSecurityDialog(project, ownerModule, model)
                } else {
                    showSecuredDialog(project, annotationOwner, securedElementInfo)
                }
            }
        }
    }

    /**
     * The settings page is an empty panel because the provider has no options.
     */
    override fun createConfigurable(settings: Any) = object : ImmediateConfigurable {
        override fun createComponent(listener: ChangeListener) =
            panel {
                // do nothing
            }
    }
}
