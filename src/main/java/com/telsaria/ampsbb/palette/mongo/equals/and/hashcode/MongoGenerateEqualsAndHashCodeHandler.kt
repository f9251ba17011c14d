/*
 * Configures the shared equals/hashCode handler for MongoDB classes. Entity checking is switched
 * off, and candidate keys come from getMongoKeyFields. Generation is handed to
 * MongoEqualsAndHashCodeGenerator with the keys the user selected, and embeddable status depends
 * on document status and id presence.
 */
package com.telsaria.ampsbb.palette.mongo.equals.and.hashcode

import com.telsaria.ampjpb.action.creation.entity.JpabGenerateEqualsAndHashCodeHandler
import com.telsaria.ampjpb.generator.JpabEqualsAndHashCodeGenerator
import com.telsaria.ampjpb.model.EntityKey
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampsbb.palette.mongo.tostring.getMongoKeyFields
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass

/**
 * [MongoGenerateToStringActionHandler].
 *
 * For now very similar to it
 */
class MongoGenerateEqualsAndHashCodeHandler @JvmOverloads constructor(
        insertAtCaretPosition: Boolean = false) : JpabGenerateEqualsAndHashCodeHandler(insertAtCaretPosition) {

    override fun checkIsEntity() = false

    override fun getKeys(psiClass: PsiClass): List<EntityKey> = psiClass.getMongoKeyFields()

    override fun getEqualsAndHashCodeGenerator(
            project: Project,
            psiClass: PsiClass,
            selectedKeys: List<EntityKey>
    ): JpabEqualsAndHashCodeGenerator = MongoEqualsAndHashCodeGenerator(project, psiClass, selectedKeys)

    /**
     * A Mongo document with no id member counts as embeddable. A document that has an id, or any
     * class that is not a Mongo document, does not.
     */
    override fun isEmbeddableClass(psiClass: PsiClass, project: Project) =
            PojoBeanUtils.isMongoDocument(psiClass) && PojoBeanUtils.getIdMember(psiClass) == null
}
