/*
 * Puts a clickable gear-icon inlay after the key of YAML key-values accepted by the Docker Compose
 * pattern, and routes clicks on it. The provider has a fixed settings key, no real settings and an
 * empty configuration panel. getCollectorFor returns a collector whose collect method filters PSI
 * elements and attaches one presentation per matching key. Each presentation builds its own popup
 * action group, and its mouse and hover handlers capture the project and editor it was created
 * for.
 */
package com.telsaria.ampsbb.docker.codeinsight

import com.telsaria.ampintellij.docker.compose.psi.ComposePatterns
import com.telsaria.ampsbb.docker.DockerSpringBundle
import com.intellij.codeInsight.hints.FactoryInlayHintsCollector
import com.intellij.codeInsight.hints.ImmediateConfigurable
import com.intellij.codeInsight.hints.InlayGroup
import com.intellij.codeInsight.hints.InlayHintsCollector
import com.intellij.codeInsight.hints.InlayHintsProvider
import com.intellij.codeInsight.hints.InlayHintsSink
import com.intellij.codeInsight.hints.InlayHintsUtils
import com.intellij.codeInsight.hints.InlayPresentationFactory
import com.intellij.codeInsight.hints.NoSettings
import com.intellij.codeInsight.hints.SettingsKey
import com.intellij.codeInsight.hints.ChangeListener
import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.codeInsight.hints.presentation.MouseButton
import com.intellij.codeInsight.hints.presentation.getMouseButton
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.JBPopupMenu
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.endOffset
import com.intellij.ui.dsl.builder.panel
import org.jetbrains.yaml.psi.YAMLKeyValue
import java.awt.Cursor
import java.awt.Point
import java.awt.event.MouseEvent

/**
 * The suppression covers the unstable inlay hints API used throughout the class.
 */
@Suppress("UnstableApiUsage")
class DockerComposeInspectorInlayProvider : InlayHintsProvider<NoSettings> {

    companion object {
        /**
         * Place string reported to the invoked action on a left click, identifying every
         * invocation that comes from this inlay.
         */
        const val ACTION_PLACE = "OpenInspectorInlay"
    }

    /**
     * Settings key for this provider; createPresentation also passes it when building the default
     * popup actions, so both refer to the same provider.
     */
    override val key = SettingsKey<NoSettings>("compose.open.inspector")
    override val name = DockerSpringBundle.message("inspector.inlay.title")
    override val previewText: String? = null
    override val group = InlayGroup.OTHER_GROUP

    /**
     * The panel is empty because there are no options to edit, and the change listener is never
     * called.
     */
    override fun createConfigurable(settings: NoSettings) = object : ImmediateConfigurable {
        override fun createComponent(listener: ChangeListener): DialogPanel {
            return panel { }
        }
    }

    override fun createSettings() = NoSettings()

    /**
     * A new collector is made for each file and editor; the file and settings arguments are not
     * read, only the editor handed to the factory base.
     */
    override fun getCollectorFor(
        file: PsiFile,
        editor: Editor,
        settings: NoSettings,
        sink: InlayHintsSink
    ): InlayHintsCollector = object : FactoryInlayHintsCollector(editor) {
        override fun collect(element: PsiElement, editor: Editor, sink: InlayHintsSink): Boolean {
            // Elements outside the Compose pattern get no hint but still return true, so the
            // traversal goes on into their children.
            if (!ComposePatterns.service.with(ComposePatterns.fromComposeFile()).accepts(element)) return true

            // Only YAMLKeyValue elements with a non-null key get a hint, placed at the key
            // element's end offset. Every branch returns true, so collection never stops early.
            return (element as? YAMLKeyValue)?.key?.let {
                sink.addInlineElement(it.endOffset, true, createPresentation(element.project, editor as EditorImpl), true)
                true
            } ?: true
        }

        // A fresh presentation is built per hint, so each one has its own action group, and its
        // handlers capture this project and editor.
        private fun createPresentation(project: Project, editor: EditorImpl): InlayPresentation {
            // Default provider popup actions for this key; the provider name is passed as a
            // Supplier and read only when it is needed.
            val defaultHintsProviderPopupActions = InlayHintsUtils.getDefaultInlayHintsProviderPopupActions(
                key,
                java.util.function.Supplier { this@DockerComposeInspectorInlayProvider.name }
            )
            val defaultActionGroup = DefaultActionGroup(defaultHintsProviderPopupActions)

            // Nesting order matters: mouse handling wraps only the gear icon, the inset adds 5px
            // right and 3px top padding around it, and the tooltip wraps the padded result. Clicks
            // register on the icon itself, while the tooltip also covers the padding.
            return with(factory) {
                withTooltip(
                    DockerSpringBundle.message("inspector.inlay.tooltip"),
                    inset(
                        mouseHandling(
                            icon(AllIcons.General.Settings),
                            { event, _ ->
                                getMouseButton(event)?.let {
                                    // When getMouseButton returns null, the when block is skipped
                                    // and the click does nothing.
                                    when (it) {
                                        MouseButton.Left -> {
                                            // A left click runs the registered action with a data
                                            // context holding only this project and editor,
                                            // together with the click event and ACTION_PLACE.
                                            ActionUtil.invokeAction(
                                                ActionManager.getInstance().getAction("com.telsaria.ampsbb.deployment.openInspectorAction")!!,
                                                SimpleDataContext.builder()
                                                    .add(CommonDataKeys.PROJECT, project)
                                                    .add(CommonDataKeys.EDITOR, editor)
                                                    .build(),
                                                ACTION_PLACE,
                                                event,
                                                null
                                            )
                                        }
                                        MouseButton.Right -> {
                                            // A right click opens the default provider actions at
                                            // the click point; any other button is ignored.
                                            JBPopupMenu.showByEvent(event, "InlayMenu", defaultActionGroup)
                                        }
                                        else -> {}
                                    }
                                }
                            },
                            object : InlayPresentationFactory.HoverListener {
                                override fun onHover(event: MouseEvent, translated: Point) {
                                    // The hand cursor shows the icon is clickable; using the
                                    // editor as requestor lets onHoverFinished clear the cursor
                                    // with the same requestor.
                                    editor.setCustomCursor(
                                        editor,
                                        Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
                                    )
                                }

                                override fun onHoverFinished() {
                                    editor.setCustomCursor(editor, null)
                                }
                            }
                        ),
                        right = 5,
                        top = 3
                    )
                )
            }
        }
    }
}
