/*
 * Contributes CRUD operation items to the palette when the class focused in the editor is a
 * controller and Spring Data is available in the file's scope. Through
 * ControllerPaletteContributor.Extension it returns itself as the only contributor. findItems puts
 * a titled separator, built with the REQUEST_HANDLING constant, ahead of one item per method type
 * supported by the file's module.
 */
package com.telsaria.ampsbb.frontend.adminui.controller.operation

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampintellij.ui.toolwindow.palette.item.TitledSeparatorItem
import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributor
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributorModelType
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.delegate.crud.CrudControllerMethodType
import com.telsaria.ampsbb.frontend.SpringFrontendMessageBundle
import com.telsaria.ampsbb.palette.ControllerPaletteContributor
import com.telsaria.ampsbb.palette.RequestHandlingPaletteContributor
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.psi.PsiElement

class CrudOperationsPaletteContributor : PaletteContributor, ControllerPaletteContributor.Extension {
    /**
     * Created once per contributor instance and placed at the head of every non-empty result from
     * findItems.
     */
    private val titledSeparator = TitledSeparatorItem(
        SpringFrontendMessageBundle.message("action.generate-crud-operations.text"),
        RequestHandlingPaletteContributor.REQUEST_HANDLING
    )

    override fun accepts(session: PaletteModelResolveSession): Boolean {
        val psiFile = session.psiFile
        // If no class is focused in the editor, nothing is contributed.
        val psiClass = EditorUtils.getFocusedPsiClass(psiFile, session.editor) ?: return false
        return BeanSearch.isController(psiClass)
                && isSpringDataProject(psiFile)
    }

    private fun isSpringDataProject(psiElement: PsiElement): Boolean {
        return HProjectUtils.isSpringDataAvailable(psiElement.project, psiElement.resolveScope)
    }

    override fun findItems(session: PaletteModelResolveSession): List<Item> {
        // A file outside any module yields an empty list, without even the separator.
        val module = session.psiFile.module() ?: return listOf()
        val crudOperationItems = CrudControllerMethodType.getSupportedEntries(module).map { CrudOperationItem(it) }
        // The separator is spread first so the items follow it; with three supported types, for
        // example, the list has four elements.
        return listOf(titledSeparator, *crudOperationItems.toTypedArray())
    }

    override fun contributorType(): PaletteContributorModelType {
        return PaletteContributorModelType.OTHER
    }

    override fun getContributors(): List<PaletteContributor> {
        return listOf(this)
    }
}
