/*
 * Builds the inspector property table for a class treated as a Mongo document, wrapping one
 * MongoDocumentPsi that every item reads and writes. createPTableItems fills a "Basic" group with
 * package, name and parent, and a "Document" group with collection, language and collation. It
 * adds a "Lombok" group only for Lombok projects whose element is a source PsiClassImpl.
 * getPresentation supplies the header shown for the model: class name, the "Document" label and
 * the MongoDB icon. The refresh handler passed to createPTableItems is not used by any item built
 * here.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.document

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.backend.ed.indexing.LombokService
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.ClassNameModelItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.ClassPackageModelItem
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.telsaria.ampsbb.inspector.impl.mongo.document.item.DocumentCollationItem
import com.telsaria.ampsbb.inspector.impl.mongo.document.item.DocumentCollectionItem
import com.telsaria.ampsbb.inspector.impl.mongo.document.item.DocumentLanguageItem
import com.telsaria.ampsbb.inspector.impl.mongo.document.item.ParentMongoDocumentItem
import com.telsaria.ampsbb.inspector.impl.mongo.document.item.lombok.LombokAllArgsConstructorDocumentItem
import com.telsaria.ampsbb.inspector.impl.mongo.document.item.lombok.LombokBuilderDocumentItem
import com.telsaria.ampsbb.inspector.impl.mongo.document.item.lombok.LombokDataDocumentItem
import com.telsaria.ampsbb.inspector.impl.mongo.document.item.lombok.LombokEqualsAndHashCodeDocumentItem
import com.telsaria.ampsbb.inspector.impl.mongo.document.item.lombok.LombokGetterDocumentItem
import com.telsaria.ampsbb.inspector.impl.mongo.document.item.lombok.LombokNoArgsConstructorDocumentItem
import com.telsaria.ampsbb.inspector.impl.mongo.document.item.lombok.LombokRequiredArgsConstructorDocumentItem
import com.telsaria.ampsbb.inspector.impl.mongo.document.item.lombok.LombokSetterDocumentItem
import com.telsaria.ampsbb.inspector.impl.mongo.document.item.lombok.LombokSuperBuilderDocumentItem
import com.telsaria.ampsbb.inspector.impl.mongo.document.item.lombok.LombokToStringDocumentItem
import com.telsaria.ampsbb.model.mongo.MongoDocumentPsi
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.PsiClassImpl

/**
 * Every item below gets this same model, so edits made through one item act on the shared
 * MongoDocumentPsi.
 */
class SpringMongoDocumentInspectorModel(
        private val model: MongoDocumentPsi
) : SpringInspectorModel {

    override fun getPsiElement(): PsiElement? =
        model.psiElement

    override fun createPTableItems(refreshHandler: () -> Unit) = buildPTableItems {
        // Without a project, the builder returns before any group is added, so the table has no
        // rows.
        val nonNullProject = project ?: return@buildPTableItems

        group("Basic") {
            item(ClassPackageModelItem(project, model))
            item(ClassNameModelItem(project, model))
            // The parent item needs a non-null project because it looks up search services when it
            // is constructed.
            item(ParentMongoDocumentItem(nonNullProject, model))
        }

        group("Document") {
            item(DocumentCollectionItem(nonNullProject, model))
            item(DocumentLanguageItem(nonNullProject, model))
            item(DocumentCollationItem(nonNullProject, model))
        }

        // Both conditions must hold for the Lombok group to appear. A non-Lombok project, or an
        // element that is not a PsiClassImpl, shows only the Basic and Document groups.
        val lombokService = LombokService.getInstance(nonNullProject)
        if (lombokService.isLombokProject && psiElement is PsiClassImpl) {
            group("Lombok") {
                item(LombokDataDocumentItem(project, model))
                item(LombokBuilderDocumentItem(project, model))
                // SuperBuilder is offered only when the helper reports it available for this
                // class, so this group has either nine or ten items.
                if (HProjectUtils.isLombokSuperBuilderAvailable(model.psiElement)) {
                    item(LombokSuperBuilderDocumentItem(project, model))
                }
                item(LombokAllArgsConstructorDocumentItem(project, model))
                item(LombokNoArgsConstructorDocumentItem(project, model))
                item(LombokGetterDocumentItem(project, model))
                item(LombokSetterDocumentItem(project, model))
                item(LombokRequiredArgsConstructorDocumentItem(project, model))
                item(LombokToStringDocumentItem(project, model))
                item(LombokEqualsAndHashCodeDocumentItem(project, model))
            }
        }
    }

    override fun getPresentation(): InspectorModel.InfoPresentation {
        // If the element is missing or is not a PsiClass, the title falls back to an empty string
        // rather than null.
        val name = (psiElement as? PsiClass)?.name ?: ""
        return InspectorModel.InfoPresentation(name, "Document", JpaIcons.MongoDb.MongoDb)
    }
}
