// Stand-in for the IntelliJ Platform's inlay hints API: providers, collectors, the sink that keeps the hints, settings.
package com.intellij.codeInsight.hints

import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.codeInsight.hints.presentation.PresentationFactory
import com.intellij.lang.Language
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import java.awt.Color
import java.awt.Point
import java.awt.event.MouseEvent
import javax.swing.Icon
import javax.swing.JComponent

interface InlayPresentationFactory {
    fun smallText(text: String): InlayPresentation
    fun text(text: String): InlayPresentation
    fun icon(icon: Icon): InlayPresentation
    fun smallScaledIcon(icon: Icon): InlayPresentation
    fun container(
        presentation: InlayPresentation,
        padding: Padding? = null,
        roundedCorners: RoundedCorners? = null,
        background: Color? = null,
        backgroundAlpha: Float = 0.55f,
    ): InlayPresentation

    fun mouseHandling(base: InlayPresentation, clickListener: ClickListener?, hoverListener: HoverListener?): InlayPresentation

    data class Padding(val left: Int, val right: Int, val top: Int, val down: Int)
    data class RoundedCorners(val arcWidth: Int, val arcHeight: Int)

    fun interface ClickListener {
        fun onClick(event: MouseEvent, translated: Point)
    }

    interface HoverListener {
        fun onHover(event: MouseEvent, translated: Point)
        fun onHoverFinished()
    }
}

/** Collects the hints of one file. */
interface InlayHintsSink {
    fun addInlineElement(offset: Int, relatesToPrecedingText: Boolean, presentation: InlayPresentation, placeAtTheEndOfLine: Boolean)
    fun addBlockElement(offset: Int, relatesToPrecedingText: Boolean, showAbove: Boolean, priority: Int, presentation: InlayPresentation)
}

/** A sink that keeps the hints (offset, presentation, inline or block). */
class InlayHintsSinkImpl : InlayHintsSink {
    data class Hint(val offset: Int, val inline: Boolean, val presentation: InlayPresentation)

    val hints = mutableListOf<Hint>()

    /**
     * This stub keeps only the offset, whether the hint is inline, and the presentation;
     * relatesToPrecedingText and placeAtTheEndOfLine are dropped, while the platform's sink keeps
     * them to place the inlay.
     */
    override fun addInlineElement(offset: Int, relatesToPrecedingText: Boolean, presentation: InlayPresentation, placeAtTheEndOfLine: Boolean) {
        hints += Hint(offset, true, presentation)
    }

    /**
     * Here showAbove, priority and relatesToPrecedingText are ignored, unlike the platform's sink,
     * which uses them to order and place block inlays.
     */
    override fun addBlockElement(offset: Int, relatesToPrecedingText: Boolean, showAbove: Boolean, priority: Int, presentation: InlayPresentation) {
        hints += Hint(offset, false, presentation)
    }
}

interface InlayHintsCollector {
    fun collect(element: PsiElement, editor: Editor, sink: InlayHintsSink): Boolean
}

abstract class FactoryInlayHintsCollector(editor: Editor) : InlayHintsCollector {
    val factory: PresentationFactory = PresentationFactory(editor)
}

fun interface ChangeListener {
    fun settingsChanged()
}

interface ImmediateConfigurable {
    fun createComponent(listener: ChangeListener): JComponent
    val mainCheckboxText: String
        get() = ""
}

class NoSettings {
    override fun equals(other: Any?): Boolean = other is NoSettings
    override fun hashCode(): Int = 0
}

data class SettingsKey<T>(val id: String) {
    fun getFullId(language: Language): String = language.id + "." + id
}

enum class InlayGroup { CODE_VISION_GROUP_NEW, PARAMETERS_GROUP, TYPES_GROUP, VALUES_GROUP, ANNOTATIONS_GROUP, METHOD_CHAINS_GROUP,
    LAMBDAS_GROUP, CODE_AUTHOR_GROUP, URL_PATH_GROUP, OTHER_GROUP }

interface InlayHintsProvider<T : Any> {
    val key: SettingsKey<T>
    val name: String
    val previewText: String?
    val group: InlayGroup
        get() = InlayGroup.OTHER_GROUP
    val isVisibleInSettings: Boolean
        get() = true
    val description: String?
        get() = null

    fun createSettings(): T
    fun createConfigurable(settings: T): ImmediateConfigurable
    fun getCollectorFor(file: PsiFile, editor: Editor, settings: T, sink: InlayHintsSink): InlayHintsCollector?
    fun isLanguageSupported(language: Language): Boolean = true

    /** Fills the preview editor of the settings page (nothing to do by default). */
    fun preparePreview(editor: Editor, file: PsiFile, settings: T) {
    }
}

/** Which providers are switched on, per language. */
class InlayHintsSettings {
    /**
     * This stub keeps the switches in memory for one run only, while the platform's
     * InlayHintsSettings is a persistent component.
     */
    private val disabled = mutableSetOf<String>()

    fun hintsEnabled(key: SettingsKey<*>, language: Language): Boolean = key.getFullId(language) !in disabled

    fun changeHintTypeStatus(key: SettingsKey<*>, language: Language, enable: Boolean) {
        if (enable) disabled -= key.getFullId(language) else disabled += key.getFullId(language)
    }

    /**
     * This always returns true in this stub, while the platform reads the global "show inlay
     * hints" switch.
     */
    fun hintsEnabledGlobally(): Boolean = true

    companion object {
        private val INSTANCE = InlayHintsSettings()

        @JvmStatic
        fun instance(): InlayHintsSettings = INSTANCE
    }
}

object InlayHintsUtils {
    /** The actions of a provider's hint popup: switching the provider off. */
    @JvmStatic
    fun getDefaultInlayHintsProviderPopupActions(providerKey: SettingsKey<*>, providerName: java.util.function.Supplier<String>): List<AnAction> =
        listOf(object : AnAction("Disable '" + providerName.get() + "' Hints") {
            override fun actionPerformed(e: com.intellij.openapi.actionSystem.AnActionEvent) {
                InlayHintsSettings.instance().changeHintTypeStatus(providerKey, Language.ANY, false)
            }
        })
}
