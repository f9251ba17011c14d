/*
 * Produces Java source text for the bean methods of a JPA configuration class. These are a
 * DataSource bean bound to properties under the data source's prefix, an entity manager factory
 * bean and a transaction manager bean. Every type and annotation is written fully qualified, so
 * the generated code needs no imports. Bean names tie the methods together. The factory takes its
 * data source by the dsBeanName qualifier. The transaction manager asks for domainName plus
 * "EntityManagerFactory", the same name the factory method is given.
 */
package com.telsaria.ampsbb.facet.jpa.configurer

import com.telsaria.ampsbb.facet.jpa.wizard.steps.NewJpaConfigurationModel
import com.telsaria.ampsbb.jpa.datasource.SpringDataSource

class JavaJpaConfigurationWriter: JpaConfigurationWriter() {
    override fun dataSourceMethodCode(markAsPrimary: Boolean, dataSource: SpringDataSource): String {
        // The two templates differ only in @Primary. For example, name ordersDs with prefix
        // app.orders yields a method ordersDs() annotated ConfigurationProperties("app.orders").
        // trimIndent removes the shared leading indentation.
        return if (markAsPrimary) """
                    @org.springframework.context.annotation.Bean
                    @org.springframework.context.annotation.Primary
                    @org.springframework.boot.context.properties.ConfigurationProperties("${dataSource.propertiesPrefix}")
                    public javax.sql.DataSource ${dataSource.name}() {
                        return org.springframework.boot.jdbc.DataSourceBuilder.create().build();
                    }
                """.trimIndent() else """
                    @org.springframework.context.annotation.Bean
                    @org.springframework.boot.context.properties.ConfigurationProperties("${dataSource.propertiesPrefix}")
                    public javax.sql.DataSource ${dataSource.name}() {
                        return org.springframework.boot.jdbc.DataSourceBuilder.create().build();
                    }
                """.trimIndent()
    }

    override fun entityManagerFactoryMethodCode(
        model: NewJpaConfigurationModel,
        dsBeanName: String,
        domainName: String,
        isBoot4: Boolean
    ): String {
        // Only the builder's package depends on the Boot version; the rest of the template is
        // shared.
        val entityManagerFactoryBuilderFQN = if (isBoot4)
            "org.springframework.boot.jpa.EntityManagerFactoryBuilder"
        else
            "org.springframework.boot.orm.jpa.EntityManagerFactoryBuilder"
        // With domainName orders, the method is named ordersEntityManagerFactory, which is exactly
        // the qualifier the transaction manager template uses.
        return """
        @org.springframework.context.annotation.Bean
        public org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean ${domainName}EntityManagerFactory(
            @org.springframework.beans.factory.annotation.Qualifier("$dsBeanName") javax.sql.DataSource dataSource,
            $entityManagerFactoryBuilderFQN builder) {
                return builder
                    .dataSource(dataSource)
                    .packages("${model.entityPackageScan}")
                    .persistenceUnit("${model.persistentUnitName}")
                    .build();
        }
    """.trimIndent()
    }

    override fun transactionManagerMethodCode(domainName: String): String {
        // getObject() may return null, so requireNonNull makes the generated code throw
        // NullPointerException rather than hand null to JpaTransactionManager.
        return """
        @org.springframework.context.annotation.Bean
        public org.springframework.transaction.PlatformTransactionManager ${domainName}TransactionManager(
            @org.springframework.beans.factory.annotation.Qualifier("${domainName}EntityManagerFactory") org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean ${domainName}EntityManagerFactory) {
                return new org.springframework.orm.jpa.JpaTransactionManager(java.util.Objects.requireNonNull(${domainName}EntityManagerFactory.getObject()));
        }
    """.trimIndent()
    }
}
