/*
 * Shows clickable inline hints in controller classes, one for each path variable that
 * PathVariableService.getAllUninjectedPathVariables returns for the class's methods. The provider
 * hands each file a NewCollector, which walks its elements until it reaches a UAST class that
 * BeanSearch.isController accepts. Each hint sits at the end of the variable's absolute range. A
 * click finds the method under the pointer, injects the variable there inside write, and then
 * removes the clicked hint. createPresentation builds the icon box that the hint draws.
 */
package com.telsaria.ampsbb.intention.inlay

import com.telsaria.ampintellij.CommonIcons
import com.telsaria.ampintellij.ui.editor.presentation.ScalePresentationFactory
import com.telsaria.ampintellij.ui.editor.presentation.scalePresentationRenderer
import com.telsaria.ampintellij.util.swing.x
import com.telsaria.ampintellij.util.write
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.service.PathVariableService
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.codeInsight.hints.ChangeListener
import com.intellij.codeInsight.hints.FactoryInlayHintsCollector
import com.intellij.codeInsight.hints.ImmediateConfigurable
import com.intellij.codeInsight.hints.InlayHintsCollector
import com.intellij.codeInsight.hints.InlayHintsProvider
import com.intellij.codeInsight.hints.InlayHintsSink
import com.intellij.codeInsight.hints.InlayPresentationFactory
import com.intellij.codeInsight.hints.NoSettings
import com.intellij.codeInsight.hints.SettingsKey
import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.ui.dsl.builder.panel
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getUastParentOfType
import org.jetbrains.uast.toUElement
import javax.swing.JComponent

class PathVarInlayHintsProvider : InlayHintsProvider<Any> {

	/**
	 * The settings type is Any, and createSettings returns NoSettings, so the key only names the
	 * provider.
	 */
	override val key: SettingsKey<Any> = SettingsKey("path.var.inlay.hints.setting.key")
	override val name: String = SpringBundle.message("path.var.inlay.hints")
	override val previewText: String? = null

	override fun createSettings(): NoSettings = NoSettings()

	/**
	 * The settings page is an empty panel, so the hint has nothing to configure.
	 */
	override fun createConfigurable(settings: Any): ImmediateConfigurable {
		return object : ImmediateConfigurable {
			override fun createComponent(listener: ChangeListener): JComponent {
				return panel {}
			}
		}
	}

	override fun getCollectorFor(
		file: PsiFile,
		editor: Editor,
		settings: Any,
		sink: InlayHintsSink,
	): InlayHintsCollector {
		return NewCollector(file, editor)
	}

	inner class NewCollector(val file: PsiFile, editor: Editor) :
		FactoryInlayHintsCollector(editor) {

		/**
		 * Returning true lets the traversal move past non-class elements and non-controllers; the
		 * final false tells the platform that no more elements in this file need visiting.
		 */
		override fun collect(element: PsiElement, editor: Editor, sink: InlayHintsSink): Boolean {
			val clazz = element.toUElement(UClass::class.java)?.javaPsi
					?: return true
			if (!BeanSearch.isController(clazz)) return true
			val containingFile = element.containingFile ?: return false
			clazz.methods.asSequence()
				.mapNotNull { it.toUElement(UMethod::class.java) }
				.flatMap(PathVariableService::getAllUninjectedPathVariables)
				.forEach { pathVariable ->
					val pathVarInjectName = pathVariable.name
					// For a variable with absRange 10..15, the hint is drawn at offset 15, right
					// after the variable text.
					val injectPosition = pathVariable.absRange.endOffset
					val presentation = createPresentation(pathVarInjectName, editor) { mouseEvent, _ ->
						val project = editor.project
							?: return@createPresentation

						// The click arrives as a pixel point, so it is mapped to a logical
						// position and then to an offset to find the PSI element under it.
						val point = editor.xyToLogicalPosition(mouseEvent.point)
						val intOffset = editor.logicalPositionToOffset(point)
						val elementAt = containingFile.findElementAt(intOffset)
						// The inlay under the click is this hint; it is taken before the document changes.
						val clickedInlay = editor.inlayModel.getElementAt(mouseEvent.point)

						// Inject the path variable into the method under the click, if any
						val methodAtCursor = elementAt
							?.getUastParentOfType(UMethod::class.java, false)
							?.javaPsi
						// If the click does not fall inside a method, nothing is injected, but the
						// inlay is still disposed below.
						if (methodAtCursor != null) {
							write(project) {
								PathVariableService.injectPathVariable(pathVarInjectName, methodAtCursor, editor)
							}
						}

						// Disposing the inlay removes the hint at once, without waiting for the
						// next hint pass.
						clickedInlay?.let(Disposable::dispose)
					}

					// The hint is not tied to the preceding text and is not moved to the end of
					// the line.
					sink.addInlineElement(injectPosition, false, presentation, false)
				}

			return false
		}
	}

	private val hintText = ""

	private fun createPresentation(
		pathVarName: String,
		editor: Editor,
		clickListener: InlayPresentationFactory.ClickListener,
	): InlayPresentation {
		return editor.scalePresentationRenderer {
			val factory: ScalePresentationFactory = this

			val presentTooltip = SpringBundle.message("PathVarInlayHintsProvider.text", pathVarName)

			val presentations: Array<InlayPresentation> = arrayOf(
				factory.icon(CommonIcons.InlayAction),
				factory.inset(factory.text(hintText), left = 5, top = 3)
			)
			// From the inside out, the icon and text are padded into a rounded box with the inline
			// refactoring background, given the tooltip, padded again and centered on the line.
			// The click handler wraps everything, so the whole box is clickable.
			factory.onClick(
				factory.lineCentered(
					factory.inset(
						factory.withTooltip(
							presentTooltip,
							factory.container(
								factory.inset(factory.seq(*presentations), left = 3, right = 3),
								roundedCorners = x(6, 6),
								background = editor.colorsScheme.getColor(
									DefaultLanguageHighlighterColors.INLINE_REFACTORING_SETTINGS_DEFAULT
								)
							)
						),
						left = 3, right = 3
					)
				),
				clickListener = clickListener
			)
		}.presentation
	}
}
