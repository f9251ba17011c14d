/*
 * Supplies palette items whenever the editor's focused class is a Mongo document: attribute kinds,
 * audit entries, and toString and equals/hashCode utilities. All of them are held as shared lists
 * in the companion.
 */
package com.telsaria.ampsbb.palette.mongo

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributor
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributorModelType
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampsbb.palette.mongo.equals.and.hashcode.MongoAddEqualsAndHashCodeItem
import com.telsaria.ampsbb.palette.mongo.tostring.MongoAddToStringItem
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

open class MongoPaletteContributor : PaletteContributor {

    /**
     * Returns false when the session's file and editor have no focused class.
     */
    override fun accepts(session: PaletteModelResolveSession): Boolean {
        val focusedPsiClass = EditorUtils.getFocusedPsiClass(session.psiFile, session.editor) ?: return false
        return PojoBeanUtils.isMongoDocument(focusedPsiClass)
    }

    override fun findItems(session: PaletteModelResolveSession): List<Item> {
        // The three groups are concatenated in this order, and the same item instances are
        // returned on every call, whatever the session.
        return ATTRIBUTE_ITEMS + AUDIT_ITEMS + UTILITIES_ITEMS
    }

    override fun contributorType(): PaletteContributorModelType = PaletteContributorModelType.MONGO

    /**
     * Only delegates to the default behaviour of PaletteContributor.
     */
    override fun updateOnPsiChange(psiFile: PsiFile, editor: Editor): Boolean {
        return super.updateOnPsiChange(psiFile, editor)
    }

    companion object {

        /**
         * One entry for each attribute kind except VERSION, which is placed in the audit group.
         */
        val ATTRIBUTE_ITEMS: List<AddAttributeItem> = listOf(
                AddAttributeItem(NewAttributeType.BASIC),
                AddAttributeItem(NewAttributeType.DB_REF),
                AddAttributeItem(NewAttributeType.DOCUMENT_REFERENCE),
                AddAttributeItem(NewAttributeType.EMBEDDED),
                AddAttributeItem(NewAttributeType.ID),
                AddAttributeItem(NewAttributeType.TRANSIENT),
                )

        /**
         * VERSION is given "Audit" as its second argument, unlike the plain attribute entries.
         */
        val AUDIT_ITEMS: List<Item> = listOf(
                AddAttributeItem(NewAttributeType.VERSION, "Audit"),
                SpringMongoAuditItem()
        )

        val UTILITIES_ITEMS: List<Item> = listOf(
                MongoAddToStringItem(JpaIcons.Jpa.ToString),
                MongoAddEqualsAndHashCodeItem(JpaIcons.Jpa.EqualsAndHashcode)
        )

    }



}
