/*
 * Lists the kinds of persistence-backed domain classes the plugin recognizes. Each kind carries a
 * display caption, a Spring Data package segment, the fully qualified name of its general
 * repository interface and whether queries are supported, which holds only for JPA. isAvailable
 * tells whether a kind applies to a given project or module.
 */
package com.telsaria.ampjpb.pojo

import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

enum class DomainEntityType(val caption: String,
                            val springDataPackageName: String,
                            val generalRepositoryClassFqn: String,
                            val isQuerySupported: Boolean) {
    JPA("JPA Entity", "jpa", "org.springframework.data.jpa.repository.JpaRepository", true),
    MONGODB("MongoDB Document", "mongodb", "org.springframework.data.mongodb.repository.MongoRepository", false),
    MY_BATIS("MyBatis Mapper", "", "", false),
    ELASTICSEARCH("Elasticsearch Document", "elasticsearch", "org.springframework.data.elasticsearch.repository.ElasticsearchRepository", false),
    JDBC("JDBC Table", "jdbc", "org.springframework.data.repository.ListCrudRepository", false);

    /**
     * Each kind is checked by its own HProjectUtils test, and a null module is passed through
     * unchanged to that test.
     */
    fun isAvailable(project: Project, module: Module? = null): Boolean = when (this) {
        JPA -> HProjectUtils.isJpaProject(project, module)
        MONGODB -> HProjectUtils.isSpringDataMongoDbProject(project, module)
        ELASTICSEARCH -> HProjectUtils.isSpringDataElasticsearchProject(project, module)
        MY_BATIS -> HProjectUtils.isMyBatisProject(project, module)
        JDBC -> HProjectUtils.isSpringDataRelationalProject(project, module)
        else -> false
    }
}
