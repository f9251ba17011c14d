/*
 * Quick-fix base that creates a new entity class named after an unresolved reference, in the
 * package of the referencing file's directory. createEntity first builds an entity model from an
 * anonymous EntityInfo. It then runs the actual creation inside a named write command, imports the
 * new class into the Java file and tags the result with the default reference type. Subclasses
 * choose the entity kind and that reference type.
 */
package com.telsaria.ampjpb.inspection.fix

import com.telsaria.ampjpb.action.creation.entity.EntityCreator
import com.telsaria.ampjpb.action.creation.entity.EntityCreator.EntityCreateResult
import com.telsaria.ampjpb.action.creation.entity.EntityCreator.EntityInfo
import com.telsaria.ampjpb.inspection.fix.RefEntityCreationDialog.ReferenceType
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.SourceLanguage
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaDirectoryService
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiReference
import com.intellij.psi.codeStyle.JavaCodeStyleSettings
import com.intellij.psi.impl.source.codeStyle.ImportHelper

/**
 * Subclasses supply entityType and defaultReferenceType, and createEntity reads both while it
 * runs.
 */
internal abstract class CreateSimpleEntityFix(ref: PsiReference) : AbstractCreateEntityFix(ref) {

    protected abstract val entityType: Entity.EntityType

    override fun createEntity(project: Project, element: PsiElement, file: PsiFile): EntityCreateResult? {
        val containingDirectory = file.containingDirectory
        EntityCreator.createEntityModel(project, object : EntityInfo {
            override fun getParentEntity(): Entity? {
                return null
            }

            override fun getClassName(): String {
                // The reference's own text becomes the class name, so an unresolved `Customer`
                // yields a class `Customer`.
                return element.text
            }

            override fun getPackageName(): String {
                return JavaDirectoryService.getInstance().getPackage(containingDirectory)?.qualifiedName!!
            }

            override fun getEntityType(): Entity.EntityType {
                return entityType
            }
        }).run {
            // Returns null unless the file is Java and the created entity has at least one class;
            // otherwise the result carries the default reference type.
            return WriteCommandAction.writeCommandAction(project).withName("Create ${this.name}").compute<EntityCreateResult, RuntimeException> {
                val createdEntity = EntityCreator.getInstance(project).create(null, this, containingDirectory, SourceLanguage.from(file.language))
                if (createdEntity != null && file is PsiJavaFile) {
                    if (!createdEntity.entity.classes.isEmpty()) {
                        // Imports the first generated class so the original reference now
                        // resolves.
                        ImportHelper(JavaCodeStyleSettings.getInstance(file)).addImport(file, createdEntity.entity.classes[0])
                        createdEntity.setReferenceType(defaultReferenceType)
                        return@compute createdEntity
                    }
                }
                return@compute null
            }
        }
    }

    abstract val defaultReferenceType: ReferenceType?
}
