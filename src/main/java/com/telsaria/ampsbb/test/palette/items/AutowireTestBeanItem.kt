/*
 * Wraps an existing bean palette entry so that dropping it into a test class injects that bean as
 * a field or as a mock. It reuses the wrapped item's category, icon, caption and descriptor
 * values, while fieldName, mockBean and mockType are mutable settings read when the action runs.
 * The action picks a BeanInjector by name and adds the bean's class or implementation to the
 * test's imports when no mock is used and the class lacks @SpringBootTest. It can then type the
 * field name at each caret inside a code block.
 */
package com.telsaria.ampsbb.test.palette.items

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampintellij.util.decapitalize
import com.telsaria.ampjpb.util.HEditorUtil
import com.telsaria.ampsbb.bean.injection.BeanInjector
import com.telsaria.ampsbb.palette.bean.AutowireBeanItem
import com.telsaria.ampsbb.palette.bean.SelectClassDescriptor
import com.telsaria.ampsbb.service.annotation.getAnnotationElement
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.test.model.MockType
import com.telsaria.ampsbb.test.service.TestConfigurationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiCodeBlock
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiNameHelper
import com.intellij.psi.search.searches.ClassInheritorsSearch
import javax.swing.Icon

class AutowireTestBeanItem(private val beanItem: AutowireBeanItem,
                                val hideMockOptions: Boolean = false) : Item(beanItem.category, beanItem.icon), SelectClassDescriptor {

    var mockBean: Boolean = false
    /**
     * Defaults to the decapitalized injecting bean name, then the decapitalized class name, else
     * empty; an empty or otherwise non-identifier name fails the check in actionPerformed, so the
     * action does nothing.
     */
    var fieldName: String = beanItem.injectingBeanName?.decapitalize()
        ?: (beanItem.beanClassName?.decapitalize() ?: "")
    var mockType: MockType = MockType.MOCK_BEAN
    override val psiClass: PsiClass? = beanItem.psiClass
    override val name: String = beanItem.name
    override val group: String = beanItem.group
    override val descriptorIcon: Icon = beanItem.descriptorIcon

    override fun getCaption(): String? {
        return beanItem.caption
    }

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        val editor =
            FileEditorManager.getInstance(project).selectedEditor as? TextEditor ?: return
        val currentEditor = editor.editor ?: return
        val focusedPsiClass: PsiClass = EditorUtils.getFocusedPsiClass(psiFile, currentEditor) ?: return
        var autowireBeanClass = beanItem.psiClass ?: return

        val isCorrectBeanName = PsiNameHelper.getInstance(project).isIdentifier(fieldName)
        if (isCorrectBeanName) {
            val beanName: String = fieldName

            val caretElement = if (insertToCaretPosition) HEditorUtil.getElementAtCaret(currentEditor) else null

            WriteCommandAction.runWriteCommandAction(project, "Autowire " + beanItem.beanClassName, null, {
                // When mocking, the injector is looked up by the mock type's enum name, otherwise
                // by the fixed field-injection name; if none is found nothing is injected, but the
                // import and caret steps still run.
                val beanInjector = if (mockBean) {
                    BeanInjector.getByName(mockType.name, project)
                } else {
                    BeanInjector.getByName("via field", project)
                }
                beanInjector?.injectBean(focusedPsiClass, autowireBeanClass, beanName, beanItem.qualifierName)

                // Imports are only added for real beans in tests without @SpringBootTest; for an
                // interface the code tries the qualifier's bean class, then the first inheritor
                // found, and for a still-unresolved MapStruct mapper imports the generated name
                // ending in Impl.
                if (!mockBean && focusedPsiClass.getAnnotationElement("org.springframework.boot.test.context.SpringBootTest") == null) {
                    if (autowireBeanClass.isInterface) {
                        val module = ModuleUtilCore.findModuleForPsiElement(focusedPsiClass)
                        if (!beanItem.qualifierName.isNullOrBlank() && module != null) {
                            val qualifiedBean =
                                BeanSearch.getInstance(project).queryAllBeans(module.getModuleScope(true))
                                    .find { it.beanName == beanItem.qualifierName }
                            if (qualifiedBean != null) {
                                // A matching bean without a class ends the whole command here,
                                // after injection but before any import or caret insertion.
                                autowireBeanClass = qualifiedBean.beanClass ?: return@runWriteCommandAction
                            }
                        }
                        if (autowireBeanClass.isInterface) {
                            ClassInheritorsSearch.search(autowireBeanClass).firstOrNull()?.also {
                                autowireBeanClass = it
                            }
                        }

                        if (autowireBeanClass.isInterface
                            && autowireBeanClass.getAnnotationElement("org.mapstruct.Mapper") != null) {
                            TestConfigurationManager.getInstance(project).addImport(
                                focusedPsiClass, autowireBeanClass.qualifiedName + "Impl"
                            )
                        }
                    }

                    if (!autowireBeanClass.isInterface) {
                        TestConfigurationManager.getInstance(project)
                            .addImport(focusedPsiClass, autowireBeanClass)
                    }
                }

                // PSI edits made by the injector must be flushed to the document before its text
                // is changed directly.
                PsiDocumentManager.getInstance(project)
                        .doPostponedOperationsAndUnblockDocument(currentEditor.document)

                // Carets come in document order; handling them from the last backward keeps each
                // earlier offset valid after text is inserted further on.
                val carets = currentEditor.caretModel.allCarets.reversed()

                carets.forEach caret@ { iCaret: Caret ->
                    val contextElement = psiFile.findElementAt(iCaret.offset)
                    var parent: PsiElement? = contextElement
                    var codeBlock: PsiElement? = null
                    while (parent != null) {
                        if (parent is PsiCodeBlock) {
                            codeBlock = parent
                            break
                        }
                        if (parent is PsiFile) {
                            break
                        }
                        parent = parent.parent
                    }
                    if (codeBlock != null && insertToCaretPosition) {
                        // With a caret at offset 100 and the name orderService, the text goes in
                        // at 100 and the caret moves to 112; the commit keeps PSI in step for the
                        // next caret's lookup.
                        currentEditor.document.insertString(iCaret.offset, beanName)
                        iCaret.moveToOffset(iCaret.offset + beanName.length)
                        PsiDocumentManager.getInstance(project)
                                .commitDocument(currentEditor.document)
                    }
                }
            })
        }
    }
}
