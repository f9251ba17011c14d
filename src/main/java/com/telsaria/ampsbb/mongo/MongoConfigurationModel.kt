/*
 * Holds the chosen MongoDB data source, configuration type and optional target class for
 * configuration generation.
 */
package com.telsaria.ampsbb.mongo

import com.telsaria.ampsbb.structure.configuration.mongo.MongoDataSource
import com.telsaria.ampsbb.ui.create.clazz.ClassInfo

data class MongoConfigurationModel(
    var dataSource: MongoDataSource,
    var configurationType: ConfigurationType,
    var configurationClass: ClassInfo?
)
