/*
 * Lets a repository-method property change the method's return type through IntelliJ's
 * change-signature refactoring. setValue_ asks the subclass for the new type text, parses it in
 * the method's context, and runs a ChangeSignatureProcessor that keeps the name and parameters.
 * The subclass hook afterChangeSignatureAction runs inside that refactoring. wrapGenericTypes
 * builds the nested type text that subclasses return.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampjpb.model.RepositoryMethodPsi
import com.intellij.psi.PsiElementFactory
import com.intellij.refactoring.changeSignature.ChangeSignatureProcessor
import com.intellij.refactoring.changeSignature.ParameterInfoImpl

abstract class AbstractWrapTypeItem(
        method: RepositoryMethodPsi
) : RepositoryMethodItem<String?>(method), OptionsTableItem<String> {

    override fun setValue_(value: String?) {
        val repoMethod = model.psiMethod
        val newTypeFqn = createNewTypeFqn(value)
        // Using repoMethod as the context lets short or imported names in the text resolve the
        // same way they would inside the method.
        val newType = PsiElementFactory.getInstance(project).createTypeFromText(newTypeFqn, repoMethod)
        // The arguments are no delegate, unchanged visibility (null), the same name, the new
        // return type and the current parameters, so only the return type changes.
        val processor: ChangeSignatureProcessor = object : ChangeSignatureProcessor(
                project,
                repoMethod,
                false,
                null,
                repoMethod.name,
                newType,
                ParameterInfoImpl.fromMethod(repoMethod)
        ) {
            // This hook runs during the refactoring itself, so follow-up PSI edits are part of the
            // same change.
            override fun performPsiSpoilingRefactoring() {
                afterChangeSignatureAction(value)
            }
        }
        processor.run()
    }

    protected abstract fun createNewTypeFqn(value: String?): String

    /**
     * No-op by default, so subclasses that only change the type need not override it.
     */
    protected open fun afterChangeSignatureAction(value: String?) {}

}

// Nests the non-null types as generics, outermost first: (A, B, C) -> A<B<C>>
fun wrapGenericTypes(vararg types: String?) =
        types.filterNotNull().reversed().fold("") { acc, s -> if (acc.isEmpty()) s else "$s<$acc>" }
