/*
 * Shows whether a repository method is marked as modifying and toggles that flag through
 * RepositoryUpdater, with false as the default.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo

import com.telsaria.ampjpb.model.RepositoryMethodPsi
import com.telsaria.ampjpb.model.RepositoryUpdater
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.intellij.openapi.command.WriteCommandAction

class ModifyingRepoItem(method: RepositoryMethodPsi) : RepositoryMethodItem<Boolean>(method), BooleanTableItem {

    override fun getName(): String {
        return EntityResourceBundle.message("modifying")
    }

    override fun doGetValue(): Boolean {
        return model.isModifying
    }

    override fun setValue_(value: Boolean?) {
        val repoPsiMethod = model.psiMethod
        // PSI changes must run inside a write command. A null value counts as false, and when no
        // updater exists for the method, nothing is changed.
        WriteCommandAction.runWriteCommandAction(project) {
            RepositoryUpdater.getInstance(repoPsiMethod)?.updateModifying(value == true, model)
        }
    }

    override fun getDefaultValue(): Boolean {
        return false
    }

}
