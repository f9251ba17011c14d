/*
 * Carries Spring bean injection points through copy and paste so that pasted code which uses
 * injected beans gets those beans injected into the target class. On copy, collectTransferableData
 * finds the method around each selection start and asks CopyBeanInjectionUtils for the injection
 * points the selected ranges use, then wraps them in a BeanInjectionTransferableData that
 * extractTransferableData later reads back from the clipboard. On paste, processTransferableData
 * collects the beans the target already injects, runs doAnalyseLogic as a non-blocking read in
 * smart mode, and then runs doWriteLogic inside a write action. That write step injects each
 * remaining bean through BeanInjector. Unit tests run the analysis synchronously, and an optional
 * latch tells them when the write step has finished.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampintellij.util.nonBlocking
import com.telsaria.ampintellij.util.write
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.palette.bean.InjectedBeanModel
import com.telsaria.ampjpb.service.BeanService
import com.telsaria.ampjpb.util.module
import com.telsaria.ampjpb.util.getSelectedClass
import com.telsaria.ampsbb.service.BeanInfoSearcher
import com.telsaria.ampsbb.settings.configurable.SpringProjectSharedState
import com.intellij.codeInsight.editorActions.CopyPastePostProcessor
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.concurrency.AppExecutorUtil
import java.awt.datatransfer.Transferable
import java.util.concurrent.CountDownLatch
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.toUElement

class CopyPasteSmartAutowireHandler : CopyPastePostProcessor<BeanInjectionTransferableData>() {
    /**
     * Counted down once after every paste write step, on both the synchronous and the background
     * path; while it is null, nothing waits.
     */
    var testSyncCountDownLatch: CountDownLatch? = null

    /**
     * Paste does not need committed documents up front, because doWriteLogic commits the editor
     * document itself before it reads PSI.
     */
    override fun requiresAllDocumentsToBeCommitted(editor: Editor, project: Project) = false

    override fun extractTransferableData(content: Transferable): List<BeanInjectionTransferableData> {
        // Clipboard content without this flavor, or with a payload of another type, yields an
        // empty list, so the paste goes on with no bean handling.
        if (!content.isDataFlavorSupported(BeanInjectionTransferableData.DATA_FLAVOR)) {
            return emptyList()
        }
        val beanInjectionTransferableData = content.getTransferData(BeanInjectionTransferableData.DATA_FLAVOR) as? BeanInjectionTransferableData
                ?: return emptyList()
        return listOf(beanInjectionTransferableData)
    }

    override fun collectTransferableData(file: PsiFile,
                                         editor: Editor,
                                         startOffsets: IntArray,
                                         endOffsets: IntArray): List<BeanInjectionTransferableData> {
        if (!isAvailable(editor)) {
            return emptyList()
        }

        // Each range excludes its end: a selection from 10 to 15 becomes 10..14, and a caret with
        // no selection (start equal to end) gives an empty range.
        val caretSelectionRanges = startOffsets.zip(endOffsets).map { it.first until it.second }
        // Only start offsets are used to find methods, and strict = true requires a method that
        // encloses the element rather than the element itself; a start offset outside any method
        // adds nothing.
        val methodsWithSelection = startOffsets
                .asSequence()
                .mapNotNull { EditorUtils.findElementAt(editor, it)?.context.toUElement()?.getParentOfType<UMethod>(strict = true) }
                .toList()

        val injectionPointsToCopy = CopyBeanInjectionUtils.detectAllBeansUsagesAndGetTheirInjectionPoints(
                file,
                caretSelectionRanges,
                file.getSelectedClass(editor),
                methodsWithSelection)

        // With no injection points, nothing from this processor goes onto the clipboard.
        return if (injectionPointsToCopy.isEmpty())
            emptyList()
        else
            listOf(BeanInjectionTransferableData(BeanInjectionTransferableData.DATA_FLAVOR, injectionPointsToCopy))
    }

    override fun processTransferableData(project: Project,
                                         editor: Editor,
                                         bounds: RangeMarker,
                                         caretOffset: Int,
                                         indented: Ref<in Boolean>,
                                         values: List<BeanInjectionTransferableData>) {
        if (!isAvailable(editor)) return

        val elementAtCaret = EditorUtils.findElementAt(editor, caretOffset) ?: return
        val targetClass = PsiDocumentManager.getInstance(project).getPsiFile(editor.document)?.getSelectedClass(editor) ?: return
        // Only the first transferable value is used; any further values are ignored.
        val autowireTransferableData = values.firstOrNull() ?: return

        if (autowireTransferableData.dataFlavor != BeanInjectionTransferableData.DATA_FLAVOR) return

        // Should be injected into that file
        val copiedInjectionPoints = autowireTransferableData.beanInjectionPointsToCopy
        if (copiedInjectionPoints.isEmpty()) return

        // Already present injection points
        val beanService = BeanService.getInstance(project)
        // The caret element is found at paste time, after the pasted text is already in the
        // document.
        val targetMethod = elementAtCaret.context.toUElement()?.getParentOfType<UMethod>(strict = true)
        // Method-level injected beans win when the caret is inside a method that has some; an
        // empty result or no enclosing method falls back to the beans of the whole class.
        val presentInjectionPoints = targetMethod
                ?.let { beanService.getInjectedBeans(it).toList() }
                ?.takeIf { it.isNotEmpty() }
                ?: beanService.getInjectedBeans(targetClass)

        // The analysis runs in the background and the write runs later, so the class is held
        // through a smart pointer that can still be resolved if the PSI is rebuilt in between.
        val targetClassSP = targetClass.createSmartPointer()
        // The caret element is looked up again when the injector is created, not reused from
        // above, because the element found earlier may no longer be valid by then.
        val elementAtCaretProvider = { EditorUtils.findElementAt(editor, caretOffset) }

        // Analysing should be done in non-blocking background process
        val analyseAction = nonBlocking {
            doAnalyseLogic(project, targetClassSP, copiedInjectionPoints, presentInjectionPoints)
        }.inSmartMode(project)

        if (ApplicationManager.getApplication().isUnitTestMode) {
            // In unit tests the analysis and the write both run on the calling thread, so the
            // paste is complete when this method returns.
            val beansToInject = analyseAction.executeSynchronously() as List<InjectedBeanModel>
            write(project) {
                doWriteLogic(project, editor, beansToInject, targetClassSP, elementAtCaretProvider)
            }
            testSyncCountDownLatch?.countDown()
        } else {
            // The result is handed to the UI thread only when no modal dialog is open, and the
            // write action runs there.
            analyseAction.finishOnUiThread(ModalityState.nonModal()) { beansToInject ->
                write(project) {
                    doWriteLogic(project, editor, beansToInject, targetClassSP, elementAtCaretProvider)
                }
                testSyncCountDownLatch?.countDown()
            }.submit(AppExecutorUtil.getAppExecutorService())
        }
    }

    /**
     * Returns an empty list when the target class is gone or has no module; otherwise it searches
     * for candidate beans in the module plus its dependencies and libraries.
     */
    fun doAnalyseLogic(project: Project,
                       targetClassSP: SmartPsiElementPointer<PsiClass>,
                       copiedInjectionPoints: List<InjectedBeanModel>,
                       presentInjectionPoints: List<InjectedBeanModel>): List<InjectedBeanModel> {
        // Calculate all possible beans injection candidates
        val searchScope = targetClassSP.element?.module?.let {
            GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(it)
        } ?: return emptyList()

        // Duplicated injection points should be renamed, beans with no candidates should be skipped
        return InjectionPointsPasteConflictResolver(
                project,
                copiedInjectionPoints,
                presentInjectionPoints,
                InjectionPointFavoriteCandidateNameResolver(
                        project = project,
                        injectionPoints = copiedInjectionPoints + presentInjectionPoints,
                        allInjectCandidates = BeanInfoSearcher.getInstance(project).queryAllBeans(searchScope))
        ).filterBeansToInject()
    }

    fun doWriteLogic(project: Project,
                     editor: Editor,
                     beanInjectionPointsToCopy: List<InjectedBeanModel>,
                     targetClassSP: SmartPsiElementPointer<PsiClass>,
                     elementAtCaretProvider: () -> PsiElement?) {
        // The PSI must match the document, which now contains the pasted text, before the class is
        // resolved and edited.
        if (!PsiDocumentManager.getInstance(project).isCommitted(editor.document)) {
            PsiDocumentManager.getInstance(project).commitDocument(editor.document)
        }

        // had to invoke here because it have to be invoked inside write action and psi are disposed due document commit
        val targetClass = targetClassSP.element ?: return

        // The injector is created for the element at the caret at write time, so it works on the
        // current PSI.
        val injector = BeanInjector.getInstance(project, targetClass, elementAtCaretProvider())

        // write into targetClass
        beanInjectionPointsToCopy.forEach {
            val injectTypeWithGeneric = it.getPsiType(project)
            val qualifierName = it.qualifierName

            // Beans whose type is not a class type, or whose class does not resolve, are skipped
            // without stopping the loop.
            val psiClassResolved = (injectTypeWithGeneric as? PsiClassType)?.resolve() ?: return@forEach
            // Type arguments are kept: a List<String> injection point resolves to the List class
            // with the argument list [String].
            val psiClassTypeParameters = (injectTypeWithGeneric as? PsiClassType)?.parameters?.toList() ?: emptyList()
            injector.injectBean(targetClass, psiClassResolved, it.name, qualifierName, psiClassTypeParameters)
        }
    }

    /**
     * Unit tests always pass; otherwise the project must exist, smart dependency paste must be
     * enabled, the visibility filter must accept the project, the editor must not be disposed, and
     * the file must be Java or Kotlin.
     */
    private fun isAvailable(editor: Editor): Boolean {
        if (ApplicationManager.getApplication().isUnitTestMode) return true

        val project = editor.project ?: return false
        return SpringProjectSharedState.getInstance(project).useSmartDependencyPaste
                && !ComponentVisibilityFilter.isNotAcceptable(project)
                && !editor.isDisposed
                && (PsiDocumentManager.getInstance(project).getPsiFile(editor.document)?.language
                        .let { it == JavaLanguage.INSTANCE || it?.id == SourceLanguage.KOTLIN.languageName })
    }
}
