/*
 * A project-level service that picks the PojoBean implementation for a class. JPA entities become
 * an EntityPojoBean over EntityPsi. Other classes are matched by marker annotation, falling back
 * to a plain PsiClassPojoBean. The static getBean finds the service through the class's own
 * project.
 */
package com.telsaria.ampjpb.pojo

import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass

@Service(Service.Level.PROJECT)
class PojoBeanFactory {
    companion object {
        @JvmStatic
        fun getInstance(project: Project): PojoBeanFactory {
            return project.service<PojoBeanFactory>()
        }

        fun getBean(psiClass: PsiClass): PojoBean = getInstance(psiClass.project).getBean(psiClass)
    }

    /**
     * Checks run in a fixed order and the first match wins, so the entity test comes before every
     * annotation test. A class carrying both the MongoDB and Elasticsearch Document annotations
     * becomes a MongoPojoBean.
     */
    fun getBean(psiClass: PsiClass): PojoBean {
        return if (EntityUtil.isEntity(psiClass)) {
            EntityPojoBean(EntityPsi.getInstance(psiClass))
        } else if (isMongoClass(psiClass)) {
            MongoPojoBean(psiClass)
        } else if (isElasticsearchClass(psiClass)) {
            ElasticsearchPojoBean(psiClass)
        } else if (isEntityViewClass(psiClass)) {
            BlazePersistenceEntityViewPojoBean(psiClass)
        } else if (isJdbcClass(psiClass)) {
            JdbcPojoBean(psiClass)
        } else {
            PsiClassPojoBean(psiClass)
        }
    }

    /**
     * Each annotation lookup runs inside a read action because PSI must be read under one.
     */
    private fun isMongoClass(psiClass: PsiClass): Boolean = runReadAction { psiClass.hasAnnotation("org.springframework.data.mongodb.core.mapping.Document") }
    private fun isElasticsearchClass(psiClass: PsiClass): Boolean {
        return runReadAction { psiClass.hasAnnotation("org.springframework.data.elasticsearch.annotations.Document") }
    }

    private fun isEntityViewClass(psiClass: PsiClass): Boolean {
        return runReadAction { psiClass.hasAnnotation("com.blazebit.persistence.view.EntityView") }
    }

    private fun isJdbcClass(psiClass: PsiClass): Boolean {
        return runReadAction { psiClass.hasAnnotation("org.springframework.data.relational.core.mapping.Table") }
    }
}
