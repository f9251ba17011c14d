/*
 * Inspector model used when no particular property is resolved. It offers no table rows and shows
 * a "Properties" title with no subtitle, using the file's icon.
 */
package com.telsaria.ampsbb.inspector.impl.properties

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel.InfoPresentation
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.intellij.psi.PsiFile

class UnknownPropertiesInspectorModel(val psiFile: PsiFile) : SpringInspectorModel {
    override fun createPTableItems(refreshHandler: () -> Unit) = listOf<PTableItem<*>>()

    override fun getPresentation(): InfoPresentation {
        return InfoPresentation("Properties", null, psiFile.getIcon(0))
    }
}
