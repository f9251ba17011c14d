/*
 * Dialog that hosts a BeanClassCreatorPanel for describing a new bean class. Its DialogPanel
 * children register validators with the dialog before init() is called. Each read of model asks
 * the panel for a fresh BeanCreatorModel. Validation runs the panel's own checks first and, only
 * when those pass and the model is a NewBean, searches the project for a class with the same
 * qualified name.
 */
package com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean

import com.telsaria.ampintellij.ui.StudioMigPanel
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampjpb.util.fqnWithResolvedGenerics
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.util.MigUtil
import com.intellij.openapi.Disposable
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClassType
import com.intellij.psi.search.GlobalSearchScope
import java.awt.Dimension
import javax.swing.JComponent
import net.miginfocom.layout.LC

class CreateBeanClassDialog(project: Project, module: Module, newClassName: String? = null,
                            typeFqn: String)
    : HDialogWrapper(project), Disposable {

    private val panel = BeanClassCreatorPanel(module, newClassName, typeFqn)

    init {
        panel.components
                .filterIsInstance<DialogPanel>()
                .forEach { it.registerValidators(this) }

        init()

        title = SpringSecurityBundle.message("security.wizard.create.bean")
    }

    /**
     * Turns the PsiClassType into a fully qualified name with resolved generics, so the panel only
     * handles strings.
     */
    constructor(project: Project, module: Module, newClassName: String? = null, psiType: PsiClassType)
            : this(project, module, newClassName, psiType.fqnWithResolvedGenerics(project))

    override fun dispose() {
        super.dispose()
    }

    /**
     * The model is not cached: every access calls createModel(), so doValidateAll builds it twice.
     */
    val model: BeanCreatorModel
        get() = panel.createModel()

    override fun createCenterPanel(): JComponent {
        val lc = LC().insets("0px").wrapAfter(2)
        val panel = StudioMigPanel(lc)
        panel.add(this.panel, MigUtil.TwoColumnsGrid.fillRestUiConstraints)
        panel.preferredSize = Dimension(400, -1)
        return panel
    }

    override fun doValidateAll(): List<ValidationInfo> {
        val result = panel.validateAll().toMutableList()
        if (result.isEmpty() && model is BeanCreatorModel.NewBean) {
            val model = model as BeanCreatorModel.NewBean
            // For example, package com.acme and class Foo give com.acme.Foo.
            val fqn = StringUtil.getQualifiedName(model.packageName, model.className)
            // The search runs through slowOrNonBlocking, and the lambda adds its error directly to
            // result, which is returned afterwards.
            slowOrNonBlocking(Computable {
                if (JavaPsiFacade.getInstance(project)
                                .findClass(fqn, GlobalSearchScope.projectScope(project)) != null) {
                    // A null component means the message is not attached to any particular field.
                    result.add(ValidationInfo("Class $fqn already exists", null))
                }
            })
        }
        return result
    }
}
