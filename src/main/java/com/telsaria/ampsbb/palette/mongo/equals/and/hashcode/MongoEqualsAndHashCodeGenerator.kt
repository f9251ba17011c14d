/*
 * Specializes the shared equals/hashCode generator for MongoDB classes. hashCode uses accessors
 * only for source classes that PojoBeanUtils reports as Mongo documents, no id fields are offered
 * for hashCode, and no module is treated as Hibernate.
 */
package com.telsaria.ampsbb.palette.mongo.equals.and.hashcode

import com.telsaria.ampjpb.generator.JpabEqualsAndHashCodeGenerator
import com.telsaria.ampjpb.model.EntityKey
import com.telsaria.ampjpb.model.getKeyFields
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMember
import com.intellij.psi.impl.source.PsiClassImpl

class MongoEqualsAndHashCodeGenerator(
        project: Project,
        psiClass: PsiClass,
        keyFields: List<EntityKey>
    ) : JpabEqualsAndHashCodeGenerator(project, psiClass, keyFields) {

    // Only source MongoDB document classes use accessors in hashCode()
    override fun useAccessorsForHashCode(psiClass: PsiClass) =
            psiClass is PsiClassImpl && PojoBeanUtils.isMongoDocument(psiClass)

    /**
     * Composite key classes get a new Mongo generator over their own key fields, from
     * getKeyFields(true), so nested keys follow the same Mongo rules.
     */
    override fun getGeneratorForCompositeClass(compClass: PsiClass): JpabEqualsAndHashCodeGenerator =
            MongoEqualsAndHashCodeGenerator(project, compClass, compClass.getKeyFields(true))

    override fun getIdFieldsForHashCode(): List<PsiMember> = emptyList()

    override fun isHibernateProject(module: Module) = false
}
