/*
 * A settable inspector property that shows a repository method's return type and lets the user
 * switch it between primitive long and java.lang.Long. Setting a value runs IntelliJ's
 * change-signature refactoring on the method, passing its current name and parameters so that only
 * the return type changes. The cell shows the short class name.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampjpb.model.RepositoryMethodPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.util.ClassUtil
import com.intellij.refactoring.changeSignature.ChangeSignatureProcessor
import com.intellij.refactoring.changeSignature.ParameterInfoImpl

class ReturnCountMethodTypeItem(
    method: RepositoryMethodPsi
) : RepositoryMethodItem<String>(method), OptionsTableItem<String> {

    override fun getName() = EntityResourceBundle.message("return.type")

    override fun setValue_(value: String?) {
        val repoMethod = model.psiMethod

        val elementFactory = PsiElementFactory.getInstance(project)
        // A null value falls back to "long". The type text is resolved in the context of the
        // method itself.
        val newType =  elementFactory.createTypeFromText(value ?: "long", repoMethod)

        // No delegate is generated and visibility is passed as null, so the refactoring leaves the
        // method's modifiers and parameter list as they are.
        val changeSignatureProcessor =
            ChangeSignatureProcessor(project,
                repoMethod,
                false, null, repoMethod.name, newType, ParameterInfoImpl.fromMethod(repoMethod))

        changeSignatureProcessor.run()
    }

    override fun doGetValue() = model.returnTypeFqn

    override fun getOptions() = linkedSetOf("long", "java.lang.Long")

    /**
     * Only the part after the last dot is shown, so "java.lang.Long" displays as "Long" and "long"
     * stays "long".
     */
    override fun calculatePresentationText(value: String?) =
        if (value != null) ClassUtil.extractClassName(value) ?: "" else ""

}
