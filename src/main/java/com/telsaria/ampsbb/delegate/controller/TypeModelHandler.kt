/*
 * Reacts to method-and-type changes in the dialog state by renaming the affected delegation
 * parameter after its new type, unless the user already edited it, then republishing the model.
 * The name is pluralized for collection types and passed through generateVariableName.
 */
package com.telsaria.ampsbb.delegate.controller

import com.telsaria.ampjpb.util.isCollection
import com.telsaria.ampsbb.delegate.DelegateDialogState
import com.telsaria.ampsbb.delegate.generateVariableName
import com.telsaria.ampsbb.delegate.model.CanRenameParameter
import com.telsaria.ampsbb.delegate.model.DelegationParamModel
import com.telsaria.ampsbb.delegate.model.MethodAndTypeModel
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.text.StringUtil

class TypeModelHandler(parentDisposable: Disposable, state: DelegateDialogState) {
    init {
        state.subscribe(parentDisposable) { changedModel ->
            if (changedModel is MethodAndTypeModel) {
                val typeModel = changedModel.typeModel
                // Type models that are not a DelegationParamModel end the event here, with nothing
                // published.
                val model = typeModel as? DelegationParamModel ?: return@subscribe
                val resultType = model.resultType
                if (model !in state.paramsChangedByUser) {
                    ((resultType as? CanRenameParameter)?.parameterName(model.name))?.also { newName ->
                        model.resultName = generateVariableName(state.project) {
                            // For example, a collection type whose suggested name is "user" is
                            // renamed "users".
                            if (resultType?.type?.isCollection() == true) {
                                StringUtil.pluralize(newName)
                            } else {
                                newName
                            }
                        }
                    }
                }
                // Published even when no rename happened, so listeners still see the type change.
                state.modelUpdated(model)
            }
        }
    }
}
