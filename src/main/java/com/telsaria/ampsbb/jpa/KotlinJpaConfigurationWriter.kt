/*
 * Generates Kotlin source text for three Spring JPA configuration beans: a DataSource, an entity
 * manager factory and a transaction manager. Each override fills a string template from its
 * arguments and removes the common indentation with trimIndent. The generated beans refer to each
 * other by name. The transaction manager qualifies "${domainName}EntityManagerFactory", which is
 * the method name the factory template produces for the same domainName. The factory qualifies
 * dsBeanName, which links to the generated data source only if it equals dataSource.name.
 */
package com.telsaria.ampsbb.jpa

import com.telsaria.ampsbb.facet.jpa.configurer.JpaConfigurationWriter
import com.telsaria.ampsbb.facet.jpa.wizard.steps.NewJpaConfigurationModel
import com.telsaria.ampsbb.jpa.datasource.SpringDataSource

internal class KotlinJpaConfigurationWriter : JpaConfigurationWriter() {
    override fun dataSourceMethodCode(
        markAsPrimary: Boolean,
        dataSource: SpringDataSource
    ): String {
        // The two branches differ only in @Primary. trimIndent applies to whichever branch is
        // chosen.
        return if (markAsPrimary) {
            """
                    @org.springframework.context.annotation.Bean
                    @org.springframework.context.annotation.Primary
                    @org.springframework.boot.context.properties.ConfigurationProperties("${dataSource.propertiesPrefix}")
                    fun ${dataSource.name}(): javax.sql.DataSource {
                        return org.springframework.boot.jdbc.DataSourceBuilder.create().build()
                    }
                """
        } else {
            """
                    @org.springframework.context.annotation.Bean
                    @org.springframework.boot.context.properties.ConfigurationProperties("${dataSource.propertiesPrefix}")
                    fun ${dataSource.name}(): javax.sql.DataSource {
                        return org.springframework.boot.jdbc.DataSourceBuilder.create().build()
                    }
                """
        }.trimIndent()        }

    override fun entityManagerFactoryMethodCode(
        model: NewJpaConfigurationModel,
        dsBeanName: String,
        domainName: String,
        isBoot4: Boolean
    ): String {
        // isBoot4 chooses the builder package: true gives org.springframework.boot.jpa, false
        // gives org.springframework.boot.orm.jpa.
        val builderFqn = if (isBoot4) {
            "org.springframework.boot.jpa.EntityManagerFactoryBuilder"
        } else {
            "org.springframework.boot.orm.jpa.EntityManagerFactoryBuilder"
        }
        // The method name is domainName plus "EntityManagerFactory", so "order" gives
        // orderEntityManagerFactory. entityPackageScan and persistentUnitName are inserted
        // verbatim inside string literals.
        return """
        @org.springframework.context.annotation.Bean
        fun ${domainName}EntityManagerFactory(
            @org.springframework.beans.factory.annotation.Qualifier("$dsBeanName") dataSource: javax.sql.DataSource,
            builder: $builderFqn): org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean {
                return builder
                    .dataSource(dataSource)
                    .packages("${model.entityPackageScan}")
                    .persistenceUnit("${model.persistentUnitName}")
                    .build()
        }
        """.trimIndent()
    }

    override fun transactionManagerMethodCode(domainName: String): String {
        // In the generated code, object is backquoted because it is a Kotlin keyword. The !! makes
        // a null EntityManagerFactory fail with an exception when the bean is created.
        return """
        @org.springframework.context.annotation.Bean
        fun ${domainName}TransactionManager(@org.springframework.beans.factory.annotation.Qualifier("${domainName}EntityManagerFactory") ${domainName}EntityManagerFactory: org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean): org.springframework.transaction.PlatformTransactionManager {
            return org.springframework.orm.jpa.JpaTransactionManager(${domainName}EntityManagerFactory.`object`!!)
        }
        """.trimIndent()
    }
}
