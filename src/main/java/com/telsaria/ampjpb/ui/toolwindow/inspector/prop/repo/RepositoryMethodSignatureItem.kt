/*
 * Inspector entry that shows the method's name with an edit... button, which opens the IDE's
 * change-signature dialog for that method. Nothing is stored through setValue_; the dialog applies
 * any change itself.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo

import com.telsaria.ampjpb.model.RepositoryMethodPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.SdObjectModelItem
import com.intellij.refactoring.changeSignature.ChangeSignatureUtil

class RepositoryMethodSignatureItem(method: RepositoryMethodPsi) : RepositoryMethodItem<Any>(method), SdObjectModelItem {

    override fun getName(): String {
        return EntityResourceBundle.message("edit")
    }

    override fun doGetValue(): String? {
        return model.name
    }

    override fun setValue_(value: Any?) {
    }

    override fun getEditBtnCaption(): String {
        return "edit..."
    }

    override fun actionPerformed(): Any {
        ChangeSignatureUtil.invokeChangeSignatureOn(model.psiMethod, project)
        // A new non-null object is returned as the action's result.
        return Any()
    }
}
