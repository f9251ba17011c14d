/*
 * Provides an editable combo box for choosing a bean reference. It starts with a null entry, then
 * searches the module's beans off the UI thread in smart mode and appends each bean assignable to
 * the requested type. Each bean is mapped through the security extension when that yields a value
 * and is otherwise wrapped as an autowire choice. The editor's inline add icon opens a creation
 * dialog whose model becomes the value, and emptying the text resets the value to null.
 */
package com.telsaria.ampsbb.ui

import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.CreateBeanClassDialog
import com.telsaria.ampsbb.service.BeanInfo
import com.telsaria.ampsbb.service.canBeAssignedToType
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.util.SecurityConfigurationExtension
import com.intellij.icons.AllIcons
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.ui.ComboBox
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.util.PsiTypesUtil
import com.intellij.ui.components.fields.ExtendableTextComponent
import com.intellij.ui.components.fields.ExtendableTextField
import com.intellij.util.concurrency.AppExecutorUtil
import javax.swing.JTextField
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.plaf.basic.BasicComboBoxEditor

@Suppress("UnstableApiUsage", "UnstableTypeUsedInSignature")
class BeanReferenceLookupField(val module: Module, psiType: PsiClassType?) :
    ComboBox<BeanCreatorModel>() {

    /**
     * May be null, in which case every found bean becomes a plain autowire entry.
     */
    private val securityExtension = SecurityConfigurationExtension.getInstanceOrNull(module.project)

    /**
     * Suggested class name for the creation dialog; it stays null unless set by withClassName or
     * the method-based constructor.
     */
    private var newClassName: String? = null

    /**
     * Defaults to the raw type's name and is overridden by the String-taking secondary
     * constructors.
     */
    private var beanTypeFqn: String = psiType?.rawType()?.canonicalText ?: ""

    init {
        val browseExtension =
            ExtendableTextComponent.Extension.create(
                AllIcons.General.InlineAdd, AllIcons.General.InlineAddHover, "New..."
            ) {
                // Both fields are read when the icon is clicked, so values assigned by secondary
                // constructors after this init block still reach the dialog.
                val dialog = CreateBeanClassDialog(module.project, module, newClassName, beanTypeFqn)
                if (dialog.showAndGet()) {
                    value = dialog.model
                }
            }
        isEditable = true
        editor = object : BasicComboBoxEditor() {
            override fun createEditorComponent(): JTextField {
                return ExtendableTextField().also {
                    it.addExtension(browseExtension)
                    it.border = null
                    it.document.addDocumentListener(object : DocumentListener {
                        override fun insertUpdate(e: DocumentEvent) {
                            // Any edit that leaves the text empty clears the value; typing text by
                            // itself selects nothing.
                            if (e.document.length == 0) {
                                this@BeanReferenceLookupField.value = null
                            }
                        }

                        override fun removeUpdate(e: DocumentEvent) {
                            if (e.document.length == 0) {
                                this@BeanReferenceLookupField.value = null
                            }
                        }

                        override fun changedUpdate(e: DocumentEvent) {
                            if (e.document.length == 0) {
                                this@BeanReferenceLookupField.value = null
                            }
                        }
                    })
                }
            }

            override fun getItem(): Any? {
                // Typed text that is not a model comes back as null, so value only ever holds a
                // model.
                return super.getItem() as? BeanCreatorModel
            }
        }
        // The null entry comes first, so the box can show no selection while the search is still
        // running.
        addItem(null)
        // The search runs as a non-blocking read action once indexing is done, and items are added
        // on the UI thread under any modality, so results also arrive while a modal dialog is
        // open.
        ReadAction
            .nonBlocking(java.util.concurrent.Callable { initItems(psiType) })
            .finishOnUiThread(ModalityState.any()) { beans ->
                beans.forEach {
                    val obj = securityExtension?.getBeanReferenceLookupFieldValue(psiType, it)
                        ?: BeanCreatorModel.Autowire(it)
                    addItem(obj)
                }
            }
            .inSmartMode(module.project)
            .submit(AppExecutorUtil.getAppScheduledExecutorService())
    }

    constructor(module: Module, psiClassFqn: String) : this(module, psiClassFqn.toPsiType(module)) {
        // Replaces the raw-type name set during primary construction with the given name.
        beanTypeFqn = psiClassFqn
    }

    constructor(module: Module, psiClass: PsiClass?, method: String, psiClassFqn: String) :
            this(module, psiClass?.firstMethodArg(method)) {
        newClassName = method
        beanTypeFqn = psiClassFqn
    }

    constructor(module: Module, psiClass: PsiClass) : this(module, PsiTypesUtil.getClassType(psiClass))

    public override fun getSelectedItem(): Any? {
        return super.getSelectedItem() as? BeanCreatorModel
    }

    /**
     * Reads and writes the editor's item rather than the list selection.
     */
    var value: BeanCreatorModel?
        get() = editor.item as? BeanCreatorModel
        set(value) {
            editor.item = value
        }

    fun withClassName(className: String): BeanReferenceLookupField {
        newClassName = className
        return this
    }

    /**
     * A null type skips the search and returns an empty list, leaving only the null entry.
     */
    private fun initItems(psiType: PsiClassType?): List<BeanInfo> {
        val beans: List<BeanInfo> = if (psiType != null) {
            val search = BeanSearch.getInstance(module.project)
            val scope = module.moduleWithLibrariesScope
            search.queryAllBeans(scope)
                .filter { it.canBeAssignedToType(psiType) }
                .toList()
        } else emptyList()
        return beans
    }

}

/**
 * Throws if no method with that name has a class-typed parameter; primitive or array parameters
 * are skipped, so for (int, Foo) the result is Foo.
 */
fun PsiClass.firstMethodArg(method: String): PsiClassType {
    return methods.first { psiMethod ->
        psiMethod.name == method && psiMethod.parameterList.parameters.any { p -> p.type is PsiClassType }
    }.let { psiMethod ->
        psiMethod.parameterList.parameters.map { it.type }.filterIsInstance<PsiClassType>().first()
    }
}
