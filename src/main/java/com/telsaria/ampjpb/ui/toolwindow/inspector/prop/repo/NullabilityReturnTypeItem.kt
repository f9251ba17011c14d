/*
 * Shows a repository method's return nullability as a drop-down property in an inspector table.
 * The current value is read from the model, and the choices are the nullability items for the
 * method's language. A pick is written back through RepositoryUpdater. Both null and NotSet render
 * as blank text.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampjpb.model.RepositoryMethodPsi
import com.telsaria.ampjpb.model.RepositoryUpdater
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.BasicRepositoryAttribute

class NullabilityReturnTypeItem(method: RepositoryMethodPsi) :
        RepositoryMethodItem<BasicRepositoryAttribute.Nullability>(method),
        OptionsTableItem<BasicRepositoryAttribute.Nullability> {

    override fun getName(): String {
        return EntityResourceBundle.message("nullability")
    }

    override fun setValue_(value: BasicRepositoryAttribute.Nullability?) {
        // Nothing is written when the model has no PSI element or no updater is found for it,
        // because the elvis return and the safe call end quietly.
        RepositoryUpdater.getInstance(model.psiElement ?: return)
            ?.updateNullability(value, model)
    }

    override fun doGetValue(): BasicRepositoryAttribute.Nullability {
        return model.returnNullability
    }

    override fun getOptions(): LinkedHashSet<BasicRepositoryAttribute.Nullability> {
        // LinkedHashSet keeps the order in which getItems lists the options.
        return LinkedHashSet(BasicRepositoryAttribute.Nullability.getItems(model.psiMethod.language))
    }

    override fun calculatePresentationText(value: BasicRepositoryAttribute.Nullability?): String? {
        return if (value == null || value == BasicRepositoryAttribute.Nullability.NotSet) {
            ""
        } else {
            value.caption
        }
    }
}
