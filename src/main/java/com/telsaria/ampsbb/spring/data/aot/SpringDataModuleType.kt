/*
 * Classifies a Spring Data repository as MongoDB, JDBC or JPA and maps each kind to the @Query
 * annotation that marks a hand-written query. detectForMethod resolves the method's containing
 * class, returns null for anything that is not a repository, and otherwise delegates to detect.
 */
package com.telsaria.ampsbb.spring.data.aot

import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.intellij.psi.PsiClass
import com.intellij.psi.util.InheritanceUtil
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getContainingUClass

enum class SpringDataModuleType {
    JPA,
    MONGODB,
    JDBC;

    /**
     * Each type lists exactly one annotation; findAotQuery skips the AOT lookup when a method
     * carries it.
     */
    fun getQueryAnnotationFqns(): List<String> {
        return when (this) {
            JPA -> listOf("org.springframework.data.jpa.repository.Query")
            JDBC -> listOf("org.springframework.data.jdbc.repository.query.Query")
            MONGODB -> listOf("org.springframework.data.mongodb.repository.Query")
        }
    }

    companion object {

        /**
         * MongoRepository inheritance is checked first, then whether the domain class is a JDBC
         * table. Everything else falls back to JPA, including a repository whose domain class
         * cannot be resolved.
         */
        fun detect(repositoryClass: PsiClass): SpringDataModuleType {
            return if (InheritanceUtil.isInheritor(repositoryClass, "org.springframework.data.mongodb.repository.MongoRepository"))
                MONGODB
            else if (repositoryClass.isJdbcRepository())
                JDBC
            else
                JPA
        }

        fun detectForMethod(uMethod: UMethod): SpringDataModuleType? {
            val containingClass = uMethod.getContainingUClass()?.javaPsi ?: return null
            if (!RepositorySearch.isRepository(containingClass)) return null
            return detect(containingClass)
        }

        private fun PsiClass.isJdbcRepository(): Boolean {
            val domainClass = RepositorySearch.getInstance(project).getDomainClass(this) ?: return false
            return PojoBeanUtils.isJdbcTable(domainClass)
        }
    }
}

private const val MONGODB_QUERY_FQN = "org.springframework.data.mongodb.repository.Query"
