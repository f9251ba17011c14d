/*
 * Adds clickable local URL hints to service entries in compose files. The provider gives the
 * editor a collector that looks at each PSI element and keeps only compose service key-values. For
 * each one it asks the local runtimes service for the first running container and its browse port,
 * then builds a URL from the returned protocol and host port. createPresentation turns that URL
 * and an optional health note into a rounded inlay that opens the URL on click and shows a hand
 * cursor while hovered. There are no settings to configure.
 */
package com.telsaria.ampintellij.docker.intellij.intellij.codeinsight

import com.telsaria.ampintellij.docker.compose.psi.ComposePatterns
import com.telsaria.ampintellij.docker.compose.psi.parser.service.ComposeServiceParser
import com.telsaria.ampintellij.docker.intellij.intellij.DockerLocalServerRuntimesService
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.codeInsight.hints.FactoryInlayHintsCollector
import com.intellij.codeInsight.hints.ChangeListener
import com.intellij.codeInsight.hints.ImmediateConfigurable
import com.intellij.codeInsight.hints.InlayGroup
import com.intellij.codeInsight.hints.InlayHintsCollector
import com.intellij.codeInsight.hints.InlayHintsProvider
import com.intellij.codeInsight.hints.InlayHintsSink
import com.intellij.codeInsight.hints.InlayPresentationFactory
import com.intellij.codeInsight.hints.NoSettings
import com.intellij.codeInsight.hints.SettingsKey
import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.codeInsight.hints.presentation.MouseHandlingPresentation
import com.intellij.codeInsight.hints.presentation.PresentationFactory
import com.intellij.docker.DockerContainerStatus
import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.getEndOffset
import com.intellij.ui.dsl.builder.panel
import java.awt.Cursor
import java.awt.Point
import java.awt.event.MouseEvent
import org.jetbrains.yaml.psi.YAMLKeyValue

// Shows an inlay with the local URL next to a running compose service that has a browsable port
class DockerServiceUrlInlayProvider : InlayHintsProvider<NoSettings> {
    /**
     * PROVIDER_ID is the string behind KEY, and KEY is what the provider reports as its key.
     */
    companion object {
        const val PROVIDER_ID = "compose.service.url"
        val KEY = SettingsKey<NoSettings>(PROVIDER_ID)
    }

    override val key = KEY
    override val previewText: String? = null
    override val group = InlayGroup.URL_PATH_GROUP

    override fun createSettings() = NoSettings()

    /**
     * NoSettings holds nothing, so the configurable returns an empty panel.
     */
    override fun createConfigurable(settings: NoSettings) = object : ImmediateConfigurable {
        override fun createComponent(listener: ChangeListener) = panel { }
    }

    override val name: String
        get() = DockerBundle.message("compose.service.url.inlay.provider.name")

    override fun getCollectorFor(file: PsiFile, editor: Editor, settings: NoSettings, sink: InlayHintsSink): InlayHintsCollector {
        return object: FactoryInlayHintsCollector(editor) {
            val project = file.project

            /**
             * Every exit returns true, so the traversal keeps going into the remaining elements
             * even when this one gets no hint.
             */
            override fun collect(element: PsiElement, editor: Editor, sink: InlayHintsSink): Boolean {

                // The element must match the service pattern inside a compose file; anything else
                // is skipped.
                if (!ComposePatterns.service.with(ComposePatterns.fromComposeFile()).accepts(element)) {
                    return true
                }
                val servicePsi = element as? YAMLKeyValue ?: return true
                // The key is required because the hint is anchored at the end offset of the key;
                // an entry without one gets no hint.
                val key = servicePsi.key ?: return true

                val serviceName = servicePsi.keyText
                // The parsed model is passed to getComposeServiceBrowsePort below, which uses it
                // to pick the port.
                val serviceModel = ComposeServiceParser.parseService(servicePsi)

                val dockerService = DockerLocalServerRuntimesService.getInstance(project)
                // A service without a running container gets no hint, so stopped services show
                // nothing.
                val firstContainer = dockerService.getComposeServiceFirstRunningContainer(file, serviceName) ?: return true
                // A null result means there is no port to browse, so no hint is added.
                val (hostServicePort, protocol) =
                    dockerService.getComposeServiceBrowsePort(firstContainer, serviceName, serviceModel) ?: return true
                val containerStatus = firstContainer.status
                // CheckHealthy maps to the starting message and Unhealthy to the unhealthy
                // message; every other status leaves the hint null, so only the URL is shown.
                val hint = if (containerStatus is DockerContainerStatus.Up.CheckHealthy) {
                    DockerBundle.message("compose.service.url.inlay.status.starting")
                } else if (containerStatus is DockerContainerStatus.Up.Unhealthy) {
                    DockerBundle.message("compose.service.url.inlay.status.unhealthy")
                } else {
                    null
                }
                val url = "$protocol://localhost:$hostServicePort"
                val presentation = createPresentation(editor as EditorImpl, factory, url, hint)
                // The inlay is placed at the end offset of the service key, so it appears right
                // after the service name.
                sink.addInlineElement(key.getEndOffset(), true, presentation, true)
                return true
            }

        }
    }

    private fun createPresentation(editor: EditorImpl,
                                   factory: PresentationFactory,
                                   url: String,
                                   healthStatus: String? = null): InlayPresentation {

        // The background comes from the scheme's INLAY_DEFAULT attributes, so the box follows the
        // current color scheme.
        val textAttributes = editor.colorsScheme.getAttributes(DefaultLanguageHighlighterColors.INLAY_DEFAULT)

        val icon = AllIcons.Ide.External_link_arrow
        // The row is the URL text, the external-link icon, then the health text in parentheses,
        // such as "(starting)"; a null status gives empty text. Each text gets a 2 px top inset.
        val base = factory.container(
            presentation = factory.seq(
                factory.inset(
                    factory.smallText(url),
                    top = 2,
                    down = 0,
                    left = 0,
                    right = 0
                ),
                factory.smallScaledIcon(icon),
                factory.inset(
                    factory.smallText(healthStatus?.let { "($it)" }.orEmpty()),
                    top = 2,
                    down = 0,
                    left = 0,
                    right = 0
                )
            ),
            padding = InlayPresentationFactory.Padding(
                left = 6,
                right = 6,
                top = 2,
                down = 2
            ),
            roundedCorners = InlayPresentationFactory.RoundedCorners(
                arcWidth = 6,
                arcHeight = 6
            ),
            background = textAttributes.backgroundColor
        )
        // One extra pixel on the left and right keeps the box off the neighbouring text.
        val presentation = factory.inset(base, 0, 0, 1, 1)
        // A click opens the URL in the browser, and the hover listener swaps the editor cursor.
        return MouseHandlingPresentation(
            presentation,
            { mouseEvent, _ -> BrowserUtil.browse(url) },
            object : InlayPresentationFactory.HoverListener {
                override fun onHover(event: MouseEvent, translated: Point) {
                    editor.setCustomCursor(editor, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR))
                }

                override fun onHoverFinished() {
                    // Passing null clears the custom cursor that onHover set.
                    editor.setCustomCursor(editor, null)
                }
            }
        )
    }
}
