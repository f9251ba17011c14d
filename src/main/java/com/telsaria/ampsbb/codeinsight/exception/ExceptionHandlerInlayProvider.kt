/*
 * Adds inlay hints that mark throwable classes and references which have matching exception
 * handlers, shown as a clickable icon that leads to those handlers. For each PSI element, the
 * collector converts it to UAST and picks the throwable class through one of three checks, which
 * depend on the enclosing class and whether that class is a controller. Elements inside a catch
 * clause get no hint. Candidate handlers come from ExceptionHandlerManager and are filtered by
 * whether they accept the class. Clicking the icon goes straight to a single handler, or opens a
 * popup of NavigateAction entries when there are several.
 */
package com.telsaria.ampsbb.codeinsight.exception

import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.service.ExceptionHandler
import com.telsaria.ampsbb.service.ExceptionHandlerManager
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.util.SpringIcons
import com.telsaria.ampsbb.util.isThrowable
import com.intellij.codeInsight.hints.ChangeListener
import com.intellij.codeInsight.hints.FactoryInlayHintsCollector
import com.intellij.codeInsight.hints.ImmediateConfigurable
import com.intellij.codeInsight.hints.InlayHintsCollector
import com.intellij.codeInsight.hints.InlayHintsProvider
import com.intellij.codeInsight.hints.InlayHintsSink
import com.intellij.codeInsight.hints.InlayPresentationFactory
import com.intellij.codeInsight.hints.SettingsKey
import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.codeInsight.hints.presentation.MouseHandlingPresentation
import com.intellij.codeInsight.hints.presentation.PresentationFactory
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.ui.JBPopupMenu
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiParameterList
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.startOffset
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.PsiNavigateUtil
import java.awt.Cursor
import java.awt.Point
import java.awt.event.MouseEvent
import javax.swing.JComponent
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UReferenceExpression
import org.jetbrains.uast.getUastParentOfType
import org.jetbrains.uast.toUElement
import org.jetbrains.uast.toUElementOfType
import org.jetbrains.uast.UCatchClause

class ExceptionHandlerInlayProvider : InlayHintsProvider<Any> {

    companion object {
        val ourKey = SettingsKey<Any>("exception.handler.hints")
    }

    override val key: SettingsKey<Any>
        get() = ourKey

    override val name: String
        get() = SpringBundle.message("controller.exception.hints")

    override val previewText: String? = null

    /**
     * The settings carry no state, which matches the empty panel returned by createConfigurable.
     */
    override fun createSettings(): Any = Any()

    override fun getCollectorFor(
        file: PsiFile,
        editor: Editor,
        settings: Any,
        sink: InlayHintsSink
    ): InlayHintsCollector {
        val project = file.project
        return object : FactoryInlayHintsCollector(editor) {
            override fun collect(element: PsiElement, editor: Editor, sink: InlayHintsSink): Boolean {
                val service = project.service<DumbService>()

                // Returning false ends collection for this pass, while returning true moves on to
                // the next element, so these three project-level guards stop the whole file at
                // once.
                if (service.isDumb) {
                    return false
                }

                if (project.isDefault) {
                    return false
                }

                if (ComponentVisibilityFilter.isNotAcceptable(project)) {
                    return false
                }
                // Elements with no UAST form or no module are skipped, but the traversal
                // continues.
                val uElement = element.toUElement() ?: return true

                val module = element.module() ?: return true

                // beanClass is the Java PSI of the enclosing class, or null when there is none; it
                // gates the classification checks and selects which handler set is used.
                val beanClass = element.getUastParentOfType<UClass>()
                    ?.javaPsi

                // The branches are tried in order; a reference that does not resolve to a UClass
                // yields null and the element is skipped.
                val uc = when {
                    uElement is UClass && isThrowableClass(uElement, beanClass) -> {
                        uElement
                    }

                    uElement is UClass && isDeclaredThrowable(uElement, beanClass) -> {
                        uElement
                    }

                    uElement is UReferenceExpression && isReferencedThrowable(uElement, beanClass) -> {
                        val identifier = uElement.resolve()
                        identifier?.toUElement() as? UClass
                    }

                    else -> null
                } ?: return true

                if (element.inCatchSection()) {
                    // внутри catch подсказку не показываем
                    return true
                }

                // В контроллере берём его обработчики, иначе — глобальные обработчики модуля
                val exceptionHandlers = if (beanClass != null) {
                    project.service<ExceptionHandlerManager>().controllerExceptionHandlers(beanClass)
                } else {
                    project.service<ExceptionHandlerManager>().globalExceptionHandlers(module)
                }

                // Only handlers whose accepts returns true for the exception's Java class are
                // kept; an empty result adds no hint.
                val handlers = exceptionHandlers.filter { it.accepts(uc.javaPsi) }

                if (handlers.isNotEmpty()) {
                    // The editor is null when it is not an EditorImpl, and then the hover cursor
                    // changes do nothing.
                    val presentation = createPresentation(
                        (editor as? EditorImpl),
                        factory,
                        handlers
                    )

                    // Подсказку ставим в начало элемента, следующего за родителем
                    val nextElement = element.parent.nextSibling ?: element
                    // Falls back to the element itself when its parent has no next sibling.
                    val offset = nextElement.startOffset
                    sink.addInlineElement(offset, true, presentation, false)
                }

                return true
            }
        }
    }

    /**
     * A reference qualifies only if all three gates pass: the enclosing class is a controller, the
     * reference resolves to a throwable class, and its position suits the controller's language;
     * for example, a Java parameter type inside a controller fails the last gate.
     */
    private fun isReferencedThrowable(
        uElement: UReferenceExpression,
        beanClass: PsiClass?
    ): Boolean {
        val isDeclaredInController = beanClass != null &&
                BeanSearch.isController(beanClass)
        if (!isDeclaredInController) return false

        val corresponding = uElement.resolve()?.toUElementOfType<UClass>()
        val isThrowable = corresponding != null &&
                corresponding.javaPsi.isThrowable

        if (!isThrowable) {
            return false
        }

        // Languages other than Java and Kotlin never produce a hint.
        return when (SourceLanguage.from(beanClass)) {
            SourceLanguage.JAVA -> {
                isCorrectJavaReferencePosition(uElement)
            }

            SourceLanguage.KOTLIN -> {
                isCorrectKotlinReferencePosition(uElement)
            }

            else -> false
        }
    }

    private fun isCorrectKotlinReferencePosition(uElement: UReferenceExpression): Boolean {
        val annotation = uElement.sourcePsi.getUastParentOfType<UAnnotation>()
        // Matches only when the nearest enclosing UAST annotation is Kotlin's Throws, as in a
        // reference inside Throws(Foo::class).
        return annotation?.qualifiedName == "kotlin.jvm.Throws"
    }

    /**
     * A Java reference is accepted anywhere except inside a parameter list, which excludes
     * parameter types.
     */
    private fun isCorrectJavaReferencePosition(uElement: UReferenceExpression): Boolean {
        return PsiTreeUtil.getParentOfType(
            uElement.sourcePsi,
            PsiParameterList::class.java
        ) == null
    }

    /**
     * Requires a throwable class inside a controller and an enclosing Kotlin Throws annotation.
     */
    private fun isDeclaredThrowable(uElement: UClass, beanClass: PsiClass?): Boolean {
        return if (uElement.javaPsi.isThrowable && beanClass != null &&
            BeanSearch.isController(beanClass)
        ) {
            val annotation = uElement.getUastParentOfType<UAnnotation>()
            annotation?.qualifiedName == "kotlin.jvm.Throws"
        } else {
            false
        }
    }

    private fun isThrowableClass(uElement: UClass, beanClass: PsiClass?): Boolean {
        // Covers a throwable class with no enclosing class, which later leads to the module's
        // global handlers being used.
        return uElement.javaPsi.isThrowable && beanClass == null
    }

    /**
     * Builds the hint as the handler icon wrapped in click and hover handling, inset 2 pixels from
     * the left and 6 from the top.
     */
    private fun createPresentation(
        editor: EditorImpl?,
        factory: PresentationFactory,
        exceptionHandlers: List<ExceptionHandler>
    ): InlayPresentation {
        val icon = SpringIcons.ExceptionHandling.exceptionHandler
        return factory.inset(
            MouseHandlingPresentation(factory.icon(icon), { mouseEvent, _ ->
                val actions = mutableListOf<AnAction>()

                // With exactly one handler the click navigates immediately and the actions list
                // stays unused; otherwise each handler becomes a popup entry shown at the mouse
                // event.
                if (exceptionHandlers.size == 1) {
                    PsiNavigateUtil.navigate(exceptionHandlers[0].psiMethod)
                } else {
                    exceptionHandlers.forEach {
                        actions.add(NavigateAction(it))
                    }
                    JBPopupMenu.showByEvent(
                        mouseEvent, "InlayMenu", DefaultActionGroup(
                            "Exception Handler", actions
                        )
                    )
                }
            }, object : InlayPresentationFactory.HoverListener {
                // The elvis to Unit keeps the return type Unit when the editor is null.
                override fun onHover(event: MouseEvent, translated: Point) =
                    editor?.setCustomCursor(
                        editor,
                        Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
                    ) ?: Unit

                override fun onHoverFinished() =
                    editor?.setCustomCursor(editor, Cursor.getDefaultCursor()) ?: Unit
            }),
            left = 2,
            top = 6
        )
    }

    override fun createConfigurable(settings: Any): ImmediateConfigurable {
        return object : ImmediateConfigurable {
            override fun createComponent(listener: ChangeListener): JComponent {
                return panel { }
            }
        }
    }
}

/**
 * True when any UAST ancestor of the element is a catch clause.
 */
internal fun PsiElement.inCatchSection() = getUastParentOfType<UCatchClause>() != null
