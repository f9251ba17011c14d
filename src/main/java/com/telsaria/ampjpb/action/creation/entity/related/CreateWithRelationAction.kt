/*
 * Creates a new entity linked to an existing one: a dialog asks for the entity and a reference
 * type, then an association attribute is built and written into whichever entity the subclass
 * picks. createElements drives the flow, while subclasses choose the selected entity, the
 * directory and which side receives the attribute. A missing selected entity, a null creation
 * result or a class-less created file ends the flow with an empty array and no attribute written.
 */
package com.telsaria.ampjpb.action.creation.entity.related

import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampjpb.action.creation.entity.CreateEntityAction
import com.telsaria.ampjpb.backend.ed.EntityDesignHelper
import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.inspection.fix.RefEntityCreationDialog
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.ui.entity.EntityAttributeEditDialog
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JpaEntitySection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.ReferenceToSection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.ReferencedBySection
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.firstClass
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import javax.swing.DefaultComboBoxModel
import com.telsaria.ampjpb.util.ActionUtils.isActionInPlace

abstract class CreateWithRelationAction(actionName: String) : CreateEntityAction(actionName) {

  override fun skipLicenseCheck() = false

  override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiFile> {
    val selectedEntity = getSelectedEntity(event) ?: return arrayOf()
    val containingDirectory = getDirectory(directory, event)
    // The dialog shows a reference-type combo and locks the entity type field; the combo's first
    // item, MANY_TO_ONE, is selected by default.
    val refEntityDialog = object : RefEntityCreationDialog(project, containingDirectory, null) {
      override fun setupAfterEntityType() {
        referenceTypeField = ComboBox()
        entityTypeField.isEnabled = false
        addComponent(REF_FIELD_CAPTION, referenceTypeField)
        referenceTypeField.model = DefaultComboBoxModel(arrayOf(
            ReferenceType.MANY_TO_ONE,
            ReferenceType.ONE_TO_MANY,
            ReferenceType.MANY_TO_MANY,
            ReferenceType.ONE_TO_ONE))
      }
    }

    // If entity creation returns null or the created file has no class, nothing is added and no
    // files are reported.
    val createdEntity = createEntity(project, refEntityDialog) ?: return arrayOf()
    val firstEntityPsiClass = createdEntity.entity.firstClass ?: return arrayOf()
    val entityPsi = EntityPsi.getInstance(firstEntityPsiClass)
    // The attribute goes into mainEntity and points at secondEntity; subclasses decide which of
    // the two is which.
    val mainEntity = getEntityToInjectAttribute(selectedEntity, entityPsi)
    val secondEntity = getEntityToInjectInverseAttribute(selectedEntity, entityPsi)
    val cardinality = refEntityDialog.referenceType.cardinality
    val mainEntityPsiClass = mainEntity.psiClass
    // The name comes from EntityUtil, based on secondEntity's class name and the cardinality; the
    // column name is then generated from that name.
    val name = EntityUtil.getPluralFormEntityName(secondEntity.className, cardinality)
    val columnName = EntityDesignHelper.getInstance(project)
        .generateAttributeColumnName(name, EntityAttribute.MappingType.ASSOCIATION, cardinality, secondEntity, true)
    val attribute: EntityAttributeModel = EntityAttributeModel(name, secondEntity, EntityAttribute.MappingType.ASSOCIATION, columnName, cardinality)
        .apply {
          isPersistent = true
        }
    // To-many attributes become List collections; ONE_TO_MANY is mapped by a generated inverse
    // attribute, with mappedBy left null if none is created, and MANY_TO_MANY is made the owning
    // side.
    if (cardinality != null && cardinality.isToMany) {
      attribute.collectionType = Datatypes.CollectionDatatype.List
      if (cardinality == EntityAttribute.Cardinality.ONE_TO_MANY) {
        val inverseAttribute = EntityUtil.createInverseAttribute(attribute, mainEntity, false)
        attribute.mappedBy = inverseAttribute?.name
      }
      if (cardinality == EntityAttribute.Cardinality.MANY_TO_MANY) {
        EntityUtil.makeAttributeOwner(attribute, null, mainEntity, project)
      }
    }

    // ONE_TO_ONE attributes own the relation; MANY_TO_ONE keeps only the base settings.
    if (cardinality == EntityAttribute.Cardinality.ONE_TO_ONE) {
      attribute.isOwner = true
    }
    // PSI changes need a write action; the command wraps the offset lookup and the insertion
    // together.
    WriteCommandAction.writeCommandAction(project).run<RuntimeException> {
      val offset = getCaretOffset(event, mainEntityPsiClass)
      EntityWriter.getInstance(mainEntityPsiClass).addAttribute(mainEntity.model as Entity, mainEntityPsiClass,
          attribute, offset)
    }
    return createdEntity.affectedFiles
  }

  /**
   * By default, when a ReferenceTo or ReferencedBy section node is selected in the structure view,
   * this returns the entity of its parent entity section; otherwise it returns null.
   */
  protected open fun getSelectedEntity(event: AnActionEvent): EntityPsi? {
    val node: Any? = event.getData(StructureKeys.STRUCTURE_NODE)
    if (node is ReferenceToSection || node is ReferencedBySection) {
      return ((node as AbstractTreeNode<*>).parent as JpaEntitySection).entity
    }
    return null
  }

  protected open fun getDirectory(directory: PsiDirectory, event: AnActionEvent): PsiDirectory {
    val node = event.getData(StructureKeys.STRUCTURE_NODE)
    // A reference node's new entity goes beside the selected one; the given directory is the last resort.
    return getDirectoryFromUnit(node, event.project) ?: getSelectedEntity(event)?.psiClass?.containingFile?.containingDirectory ?: directory

  }

  /**
   * Returns the entity that receives the new association attribute.
   */
  abstract fun getEntityToInjectAttribute(selectedEntity: EntityPsi, createdEntity: EntityPsi): EntityPsi

  /**
   * Returns the entity the attribute points at; its class name gives the attribute name.
   */
  abstract fun getEntityToInjectInverseAttribute(selectedEntity: EntityPsi, createdEntity: EntityPsi): EntityPsi

  /**
   * Keeps the base enablement but hides the action on the JPA structure toolbar and wherever the
   * context offers an IDE view.
   */
  override fun customUpdate(e: AnActionEvent, project: Project) {
    super.customUpdate(e, project)
    val notToolbar = !isActionInPlace(e, "JpaStructureToolBar")
    e.presentation.isEnabledAndVisible =
        notToolbar && e.presentation.isEnabledAndVisible && e.dataContext.getData(LangDataKeys.IDE_VIEW) == null
  }

  /**
   * Returns -1 when there is no editor; from a popup the attribute goes at the caret, elsewhere
   * after the last existing attribute.
   */
  private fun getCaretOffset(event: AnActionEvent, psiClass: PsiClass): Int {
    val editor = event.getData(CommonDataKeys.EDITOR) ?: return -1
    return EntityUtil.getCaretOffset(psiClass, editor,
        if (isActionInPlace(event, "popup")) EntityAttributeEditDialog.InsertPosition.Caret
        else EntityAttributeEditDialog.InsertPosition.LastExistedAttribute)
  }
}
