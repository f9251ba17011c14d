/*
 * Inspector model wrapping a single actuator property, with no table rows. Once the property is no
 * longer valid, it reports itself expired and drops its navigation element. It falls back to a
 * question icon when there is no element to take an icon from.
 */
package com.telsaria.ampsbb.inspector.impl.properties.actuators

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel.InfoPresentation
import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.intellij.icons.AllIcons
import com.intellij.psi.PsiElement

class ActuatorInspectorModel(val actuatorProperty: SpringProperty) : SpringInspectorModel {

    override fun createPTableItems(refreshHandler: () -> Unit): List<PTableItem<*>> {
        return buildPTableItems {  }
    }

    override fun getPresentation(): InfoPresentation {
        val icon = psiElement?.getIcon(0) ?: AllIcons.General.QuestionDialog
        return InfoPresentation("asdf", "Actuator endpoint", icon)
    }

    override fun getPsiElement(): PsiElement? =
        if (actuatorProperty.isValid) {
            actuatorProperty.psiElement
        } else {
            null
        }

    override fun isExpired(): Boolean =
        !actuatorProperty.isValid
}
