/*
 * Shows, above Spring Data repository method names, a block inlay with the query that method runs.
 * `collect` sends each element either down a preview path with canned JPQL, or down a main path
 * that keeps only project files and repository methods. The main path gets the query from Spring
 * AOT JSON output, or by converting the method to JPQL. `addInlineElement` picks the text and the
 * click handler for each module type, and `buildPresentation` draws an icon-and-text box indented
 * like the method. Right-click offers to hide the hint type, and clicking a placeholder offers to
 * run AOT processing or a build.
 */
package com.telsaria.ampsbb.spring.data.aot

import com.telsaria.ampintellij.CommonIcons
import com.telsaria.ampintellij.ui.editor.presentation.scalePresentationRenderer
import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampintellij.util.surround
import com.telsaria.ampintellij.util.write
import com.telsaria.ampintellij.util.swing.x
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.intention.DefineEntityGraphIntention
import com.telsaria.ampjpb.intention.ExtractAndConfigureJpqlQueryIntention
import com.telsaria.ampjpb.intention.ExtractJpqlQueryIntention
import com.telsaria.ampjpb.intention.JpqlQuerySettings
import com.telsaria.ampjpb.intention.RepositoryMethodConverter
import com.telsaria.ampjpb.model.RepositoryMethodPsi
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodModel
import com.telsaria.ampjpb.util.JpbVfsUtil
import com.telsaria.ampjpb.util.isSpringDataOverride
import com.telsaria.ampjpb.util.module
import com.telsaria.ampjpb.util.getContainingClass
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.telsaria.ampsbb.service.annotation.addAnnotation
import com.telsaria.ampsbb.service.annotation.setAnnotationValue
import com.telsaria.ampsbb.spring.data.SpringDataMessageBundle
import com.intellij.CommonBundle
import com.intellij.codeInsight.daemon.impl.InlayHintsPassFactoryInternal
import com.intellij.codeInsight.hints.FactoryInlayHintsCollector
import com.intellij.codeInsight.hints.InlayHintsSettings
import com.intellij.codeInsight.hints.InlayHintsSink
import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.codeInsight.hints.presentation.MouseButton
import com.intellij.lang.Language
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.siblings
import com.intellij.psi.util.startOffset
import com.intellij.task.ProjectTaskManager
import com.intellij.ui.awt.RelativePoint
import java.awt.event.MouseEvent
import java.util.EnumSet
import javax.swing.Icon
import org.jetbrains.uast.UIdentifier
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.toUElement

class AotMethodQueryInlayHintsCollector(
    private val editor: Editor,
    private val file: PsiFile
) : FactoryInlayHintsCollector(editor) {

    override fun collect(element: PsiElement, editor: Editor, sink: InlayHintsSink): Boolean {
        // Comparing to true treats a missing key as a non-preview editor.
        if (editor.getUserData(AotMethodQueryInlayHintsProvider.PREVIEW_KEY) == true) {
            return collectForPreview(element, sink)
        } else {
            // Returning false ends collection for the whole file, so editors without a virtual
            // file and non-project files get no hints at all.
            val vFile = editor.virtualFile ?: return false
            if (!JpbVfsUtil.isProjectFile(editor.project, vFile)) {
                return false
            }

            return collectMain(element, sink)
        }
    }

    private fun collectForPreview(element: PsiElement, sink: InlayHintsSink): Boolean {
        // Only an identifier whose UAST parent is a method, the method's name, yields a hint.
        // Every other element returns true so traversal carries on.
        val uIdentifier = element.toUElement() as? UIdentifier ?: return true
        val uMethod = uIdentifier.uastParent as? UMethod ?: return true

        // The canned text depends on the method name, e.g. findByAgeGreaterThan gives the age
        // comparison; any other name gets the generic ellipsis query.
        val query = when (uMethod.name) {
            "findByLastName" -> "SELECT u FROM User u WHERE u.lastName = :lastName"
            "findByAgeGreaterThan" -> "SELECT u FROM User u WHERE u.age > :age"
            else -> "SELECT u FROM User u WHERE ..."
        }

        // Preview hints are always JPA and pass isPreview, so their click handlers do nothing.
        addInlineElement(query, sink, uMethod, SpringDataModuleType.JPA, element.startOffset, true)

        return true
    }

    private fun collectMain(element: PsiElement, sink: InlayHintsSink): Boolean {
        val uIdentifier = element.toUElement() as? UIdentifier ?: return true
        val uMethod = uIdentifier.uastParent as? UMethod ?: return true

        // Non-repository classes and MongoDB repositories are skipped, which also keeps the
        // MONGODB branch of addInlineElement from being reached here.
        val uClass = element.getContainingClass() ?: return true
        if (!RepositorySearch.isRepository(uClass)) return true
        val moduleType = SpringDataModuleType.detect(uClass)
        if (moduleType == SpringDataModuleType.MONGODB) return true

        // Skip when method has custom query
        if (moduleType.getQueryAnnotationFqns().any { uMethod.findAnnotation(it) != null }) return true

        if (moduleType == SpringDataModuleType.JDBC) {
            // Skip methods that are not derived queries
            if (RepositoryMethodModel.MethodPrefix.from(uMethod) == null) return true
        }

        val psiMethod = uMethod.javaPsi

        // This project setting decides whether JPA queries are derived locally instead of read
        // from AOT output.
        val alwaysShowJpaQuery = JpaPluginProjectConfig.getInstance(file.project).state
            .alwaysShowJpaQuery

        // JDBC always needs AOT output, and JPA needs it only when the setting is off. Such
        // methods are skipped when they override Spring Data methods.
        val needAotProcess = (moduleType != SpringDataModuleType.JPA) || !alwaysShowJpaQuery
        if (needAotProcess && psiMethod.isSpringDataOverride()) {
            return true
        }

        // A null query is not an error: addInlineElement replaces it with a placeholder whose
        // click offers a build.
        val query = try {
            if (needAotProcess) {
                // An empty AOT JSON list becomes null, so findAotQuery is never called and the
                // query stays null.
                val aotJsons = SpringAotUtil.getAotJsons(file).takeIf { it.isNotEmpty() }
                aotJsons?.let { SpringAotUtil.findAotQuery(uMethod, moduleType, it) }
            } else {
                val useNamedParameters = JpqlQuerySettings.fromMethod(psiMethod).useNamedParameters
                RepositoryMethodConverter.getInstance(file.project)
                    .extractJPQL(RepositoryMethodPsi.getInstance(psiMethod), useNamedParameters)
            }
        } catch (e: ProcessCanceledException) {
            // Cancellation must propagate so the IDE can abort the pass; any other failure just
            // falls back to the placeholder.
            throw e
        } catch (e: Exception) {
            null
        }

        addInlineElement(query, sink, uMethod, moduleType, element.startOffset, false)

        return true
    }

    private fun addInlineElement(
        queryArg: String?,
        sink: InlayHintsSink,
        uMethod: UMethod,
        moduleType: SpringDataModuleType,
        offset: Int,
        isPreview: Boolean
    ) {
        // This is a var because a null query is replaced by placeholder text before rendering.
        var query = queryArg
        val psiMethod = uMethod.javaPsi

        // Every non-MongoDB branch assigns onClick exactly once. MongoDB returns without adding a
        // hint.
        val onClick: (MouseEvent) -> Unit
        when (moduleType) {
            SpringDataModuleType.JPA -> {
                if (query == null) {
                    query = SpringDataMessageBundle.message("spring.data.aot.jpa.show.jpql")
                    onClick = askAndBuild(psiMethod)
                } else {
                    // Each intention is wrapped as a popup entry whose runnable invokes it on the
                    // RepositoryMethodPsi wrapper of this method.
                    val actions = listOf(
                        ExtractJpqlQueryIntention(psiMethod),
                        ExtractAndConfigureJpqlQueryIntention(psiMethod),
                        DefineEntityGraphIntention(),
                    ).map {
                        MyAction(it.getIcon(1), it.text) { it(RepositoryMethodPsi.getInstance(psiMethod)) }
                    }

                    onClick = { showPopupForActions(actions, it) }
                }
            }
            SpringDataModuleType.JDBC -> {
                if (query == null) {
                    query = SpringDataMessageBundle.message("spring.data.aot.jdbc.show.sql")
                    onClick = askAndBuild(psiMethod)
                } else {
                    val actions = listOf<MyAction>(
                        MyAction(
                            JpaIcons.SpringData.FindInstance,
                            SpringDataMessageBundle.message("spring.data.aot.query.actions.inline")
                        ) {
                            val element: PsiMethod = psiMethod

                            element.project.write {
                                // The annotation is added inside a write action, and the AOT query
                                // text is stored escaped and quoted as its value attribute.
                                val anno = element.addAnnotation("org.springframework.data.jdbc.repository.query.Query")
                                if (anno != null) {
                                    // The text is escaped before quoting, so a newline in the SQL
                                    // becomes the two characters backslash-n inside a Java string
                                    // literal.
                                    anno.setAnnotationValue(null, StringUtil.escapeStringCharacters(query.orEmpty()).surround('\"'))
                                }
                            }
                        }
                    )

                    onClick = { showPopupForActions(actions, it) }
                }
            }
            SpringDataModuleType.MONGODB -> return
        }

        val inlay = buildPresentation(offset, uMethod, query, isPreview, onClick)
        // A block inlay shown above the line at the method name's offset, so it sits on its own
        // line over the declaration.
        sink.addBlockElement(offset, true, true, 0, inlay)
    }

    /**
     * This returns a handler, so the confirmation dialog appears only when the placeholder is
     * clicked, not while hints are collected.
     */
    private fun askAndBuild(psiMethod: PsiMethod): (MouseEvent) -> Unit = {
        val result = Messages.showOkCancelDialog(
            SpringDataMessageBundle.message("spring.data.aot.jdbc.need.build.message"),
            "",
            CommonBundle.getContinueButtonText(),
            CommonBundle.getCancelButtonText(),
            Messages.getInformationIcon()
        )
        if (result == Messages.OK) {
            // The module's build system AOT processing is preferred. If the method has no module
            // or no build system module, all modules are built instead.
            val module = psiMethod.module()
            val buildSystemModule = module?.let { BuildSystemModuleProvider.getBuildSystemModule(it) }
            if (buildSystemModule != null) {
                buildSystemModule.runAotProcessing()
            } else {
                ProjectTaskManager.getInstance(psiMethod.project).buildAllModules()
            }
        }
    }

    private fun buildPresentation(
        offset: Int, uMethod: UMethod, query: String, isPreview: Boolean,
        onClick: (MouseEvent) -> Unit
    ): InlayPresentation {
        return scalePresentationRenderer(editor) {
            // The indent is taken from the element at the hint offset, falling back to the
            // method's source PSI when that yields none.
            val element = EditorUtils.findElementAt(editor, offset)

            val lineIndent = element?.findIndentText() ?: let {
                uMethod.sourcePsi?.findIndentText()
            }

            val tabSize = EditorUtil.getTabSize(editor)
            val space = EditorUtil.getPlainSpaceWidth(editor)
            // Tabs count as tabSize columns and other characters as one, times the space width.
            // With tab size 4, "\t  " gives 6 space widths, and no indent gives one tab width.
            val indentSize = lineIndent?.sumOf { if (it == '\t') tabSize else 1 }?.times(space) ?: (tabSize * space)

            // The left inset equals the computed indent width, so the box lines up with the
            // method's code.
            val inlayPresentation: InlayPresentation = lineCentered(
                container(
                    seq(
                        icon(CommonIcons.InlayAction),
                        inset(
                            text(query),
                            left = 3,
                            top = 3
                        )
                    ),
                    x(left = indentSize),
                    x(6, 6),
                    editor.colorsScheme.defaultBackground
                )
            )

            // The right-button wrapper opens the hide popup. The outer wrapper runs the
            // module-specific handler; both ignore clicks in preview.
            val afterClick = this.onClick(inlayPresentation, EnumSet.of(MouseButton.Right)) { e, _ ->
                if (!isPreview) {
                    showHidePopup(e)
                }
            }

            this.onClick(afterClick) { e, _ ->
                if (!isPreview) {
                    onClick(e)
                }
            }
        }.presentation
    }

    /**
     * Offers one action, which switches the hint type off for Java and, when a Kotlin language is
     * registered, for Kotlin too. It then restarts the daemon so hints already shown disappear.
     */
    private fun showHidePopup(mouseEvent: MouseEvent) {
        val hideAction = MyAction(
            null,
            SpringDataMessageBundle.message(
                "spring.data.aot.query.actions.hide",
                SpringDataMessageBundle.message("spring.data.aot.method.query.inlay.provider.name")
            )
        ) {
            val inlayHintsSettings = InlayHintsSettings.instance()
            inlayHintsSettings.changeHintTypeStatus(AotMethodQueryInlayHintsProvider.KEY, JavaLanguage.INSTANCE, false)

            Language.findLanguageByID("kotlin")?.also { language ->
                inlayHintsSettings.changeHintTypeStatus(AotMethodQueryInlayHintsProvider.KEY, language, false)
            }
            InlayHintsPassFactoryInternal.restartDaemonUpdatingHints(file.project, "Amplicode restart")
        }

        showPopupForActions(listOf(hideAction), mouseEvent)
    }

    /**
     * doFinalStep runs the chosen action's runnable once the popup has finished closing, not while
     * it is still open.
     */
    private fun showPopupForActions(actions: List<MyAction>, mouseEvent: MouseEvent) {
        val hyperlinksPopup = JBPopupFactory.getInstance()
            .createListPopup(object : BaseListPopupStep<MyAction>(
                SpringDataMessageBundle.message("spring.data.aot.query.actions"),
                actions
            ) {
                override fun getIconFor(aValue: MyAction) = aValue.icon

                override fun getTextFor(aValue: MyAction) = aValue.text

                override fun onChosen(selectedValue: MyAction, finalChoice: Boolean): PopupStep<*> {
                    return doFinalStep(selectedValue.onClick)
                }
            })

        hyperlinksPopup.show(RelativePoint(mouseEvent))
    }

    /**
     * A popup entry: an optional icon, the label text, and the work to run when chosen.
     */
    private class MyAction(
        val icon: Icon?,
        val text: String,
        val onClick: Runnable
    )
}

/**
 * Walks back through preceding siblings and returns the text after the last newline of the first
 * whitespace that has non-empty text there. "\n    " yields four spaces, while whitespace with no
 * newline yields "" and is skipped.
 */
private fun PsiElement.findIndentText(): String? {
    return siblings(forward = false, withSelf = false).firstNotNullOfOrNull {
        (it as? PsiWhiteSpace)?.text?.substringAfterLast('\n', "")?.takeIf { text -> text.isNotEmpty() }
    }
}
