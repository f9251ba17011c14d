/*
 * Separates a data source that already exists from one to be created, which may also carry class
 * info. The private constructor limits subtypes to the two nested classes.
 */
package com.telsaria.ampsbb.structure.configuration.jpa

import com.telsaria.ampsbb.jpa.datasource.SpringDataSource
import com.telsaria.ampsbb.ui.create.clazz.ClassInfo

sealed class DataSourceConfiguration private constructor(
        val dataSource: SpringDataSource
) {
    class ExistingDataSourceConfiguration(dataSource: SpringDataSource) : DataSourceConfiguration(dataSource)
    class NewDataSourceConfiguration(
            dataSource: SpringDataSource,
            val classInfo: ClassInfo?
    ) : DataSourceConfiguration(dataSource)
}
