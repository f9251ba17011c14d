/*
 * Mutable holder for the JPA setup choices: database migration, Hibernate Search, properties,
 * extra libraries, data source, JPA and Hibernate models. Only dbMigration is required. The others
 * default to null or an empty list, and copy() works field by field.
 */
package com.telsaria.ampsbb.structure.configuration.jpa

import com.telsaria.ampsbb.facet.datasource.DataSourceModel
import com.telsaria.ampsbb.facet.jpa.hibernate.HibernateConfigurationModel
import com.telsaria.ampsbb.facet.jpa.wizard.steps.JpaConfigurationModel
import com.telsaria.ampsbb.facet.jpa.wizard.steps.NewJpaConfigurationModel

data class EnableSpringDataJpaModel(
    var dbMigration: DbMigrationModel,
    var hibernateSearchSettings: HibernateSearchSettings? = null,
    var propertiesModel: JpaConfigurationModel? = null,
    var additionalLibraries: List<AdditionalJpaLibrary> = emptyList(),
    var dataSourceModel: DataSourceModel? = null,
    var jpaConfigurationModel: NewJpaConfigurationModel? = null,
    var hibernateModel: HibernateConfigurationModel? = null
)
