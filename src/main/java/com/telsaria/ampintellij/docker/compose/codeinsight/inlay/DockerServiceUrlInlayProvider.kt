/*
 * Adds a clickable localhost URL hint after each service name in a Docker Compose file whose
 * service has a running container. The collector matches service entries and asks
 * DockerServerRuntimesService for the first running container of that service and then for the
 * port and protocol to browse. createPresentation turns the URL and an optional health label into
 * a rounded inline hint. Clicking the hint opens the URL in a browser, and hovering shows a hand
 * cursor. The provider has no settings, so its configurable is an empty panel.
 */
package com.telsaria.ampintellij.docker.compose.codeinsight.inlay

import com.telsaria.ampintellij.docker.compose.psi.ComposePatterns
import com.telsaria.ampintellij.docker.compose.psi.parser.service.ComposeServiceParser
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.docker.util.DockerServerRuntimesService
import com.intellij.codeInsight.hints.ChangeListener
import com.intellij.codeInsight.hints.FactoryInlayHintsCollector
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
import com.intellij.docker.runtimes.ComposeServiceStatus
import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.ui.DialogPanel
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.refactoring.suggested.endOffset
import com.intellij.ui.dsl.builder.panel
import java.awt.Cursor
import java.awt.Point
import java.awt.event.MouseEvent
import org.jetbrains.yaml.psi.YAMLKeyValue

internal class DockerServiceUrlInlayProvider : InlayHintsProvider<NoSettings> {
  companion object {
    const val PROVIDER_ID: String = "compose.service.url"

    /**
     * Built from PROVIDER_ID, so the settings key and the provider id share one string.
     */
    val KEY: SettingsKey<NoSettings> = SettingsKey(PROVIDER_ID)

    private const val HTTP = "http"
    private const val HTTPS = "https"

    private val KNOWN_PORTS = mapOf(
      80 to HTTP,
      8080 to HTTP,
      443 to HTTPS,
      8443 to HTTPS,
    )

    private val ALLOWED_SERVICE_STATUSES = setOf(
      ComposeServiceStatus.UP,
      ComposeServiceStatus.HEALTHY,
      ComposeServiceStatus.UNHEALTHY
    )
  }

  override fun createSettings(): NoSettings = NoSettings()

  override val group: InlayGroup get() = InlayGroup.URL_PATH_GROUP

  override val key: SettingsKey<NoSettings> = KEY

  override val name: String
    get() = DockerBundle.message("compose.service.url.inlay.provider.name")

  override val previewText: String? = null

  /**
   * project is read once per collector and reused for every service the collector visits.
   */
  override fun getCollectorFor(file: PsiFile, editor: Editor, settings: NoSettings, sink: InlayHintsSink): InlayHintsCollector =
    object : FactoryInlayHintsCollector(editor) {
      val project = file.project
      val fileNioPath = file.virtualFile.toNioPath()

      // Always returns true, so the traversal goes on into other elements after a match and after
      // any failed lookup below.
      override fun collect(element: PsiElement, editor: Editor, sink: InlayHintsSink): Boolean {
        if (ComposePatterns.service.with(ComposePatterns.fromComposeFile()).accepts(element)) {
          // An element that passes the pattern but has no key or is not a key-value gets no hint
          // and does not stop the traversal.
          val servicePsi = element as? YAMLKeyValue ?: return true
          val key = servicePsi.key ?: return true
          val serviceName = servicePsi.keyText
          val serviceModel = ComposeServiceParser.parseService(servicePsi)
          // A service with no running container gets no hint.
          val container = DockerServerRuntimesService.getInstance(project).getComposeServiceFirstRunningContainer(file, serviceName) ?: return true
          // The lookup returns a port and protocol pair, or null when nothing can be browsed, in
          // which case no hint is shown.
          val (port, protocol) = DockerServerRuntimesService.getInstance(project).getComposeServiceBrowsePort(container, serviceName, serviceModel) ?: return true

          // Only the CheckHealthy and Unhealthy states add a label, and CheckHealthy is shown as
          // the starting message. Every other status leaves the label null.
          val healthStatus =
            when (container.status) {
              is DockerContainerStatus.Up.CheckHealthy -> DockerBundle.message("compose.service.url.inlay.status.starting")
              is DockerContainerStatus.Up.Unhealthy -> DockerBundle.message("compose.service.url.inlay.status.unhealthy")
              else -> null
            }
          val url = "$protocol://localhost:$port"
          // createPresentation takes an EditorImpl because its hover handling sets a custom cursor
          // on the editor.
          val presentation = createPresentation(editor as EditorImpl, factory, url, healthStatus)

          // The hint is anchored at the end offset of the key, so it sits just after the service
          // name.
          sink.addInlineElement(key.endOffset, true, presentation, true)
        }

        return true
      }
    }

  /**
   * Lays out the URL text, the link icon and the health label in sequence. The label is wrapped in
   * parentheses, for example "(unhealthy)", and becomes an empty string when no status is given.
   */
  private fun createPresentation(editor: EditorImpl, factory: PresentationFactory, url: String, healthStatus: String? = null): InlayPresentation {
    val colors = editor.colorsScheme.getAttributes(DefaultLanguageHighlighterColors.INLAY_DEFAULT)
    val icon = AllIcons.Ide.External_link_arrow
    val healthStatusString = if (healthStatus != null) "($healthStatus)" else ""
    // Both text parts are inset two pixels from the top, while the icon is not.
    val presentations = arrayOf(factory.inset(factory.smallText(url), top = 2),
                                factory.smallScaledIcon(icon),
                                factory.inset(factory.smallText(healthStatusString), top = 2))
    // rounded container with one pixel of space above and below
    val presentation = factory.inset(
      factory.container(factory.seq(*presentations), InlayPresentationFactory.Padding(6, 6, 2, 2), InlayPresentationFactory.RoundedCorners(6, 6), colors.backgroundColor),
      top = 1, down = 1
    )
    // A click anywhere on the hint opens the URL.
    return MouseHandlingPresentation(
      presentation, { _, _ ->
        BrowserUtil.browse(url)
      }, object : InlayPresentationFactory.HoverListener {
        override fun onHover(event: MouseEvent, translated: Point) {
          editor.setCustomCursor(editor, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR))
        }

        override fun onHoverFinished() {
          // Passing null drops the hand cursor once the pointer leaves the hint.
          editor.setCustomCursor(editor, null)
        }
      }
    )
  }

  /**
   * With NoSettings there is nothing to edit, so the panel is empty.
   */
  override fun createConfigurable(settings: NoSettings): ImmediateConfigurable {
    return object : ImmediateConfigurable {
      override fun createComponent(listener: ChangeListener): DialogPanel = panel {}
    }
  }
}
