/*
 * Holds the editable state of one data source definition; every field is a var, so callers can
 * overwrite values such as accessType after creation.
 */
package com.telsaria.ampsbb.facet.datasource

import com.telsaria.ampsbb.jpa.datasource.SpringDataSource
import com.telsaria.ampsbb.structure.configuration.jpa.DataSourceConfiguration

data class DataSourceModel(
    var name: String,
    var accessType: DataAccess,
    var dataSource: SpringDataSource?,
    var configurationType: ConfigurationType,
    var dataSourceConfiguration: DataSourceConfiguration?
)
