/*
 * Contributes a "Spring Data" category with three actions, listed in this order: Mongo
 * configuration, enabling Spring Data JPA, and database migration. Each getActions call builds new
 * action instances rather than reusing them.
 */
package com.telsaria.ampsbb.structure.configuration.configure.popup.units

import com.telsaria.ampsbb.facet.dbmigration.ConfigureDbMigrationAction
import com.telsaria.ampsbb.structure.configuration.configure.popup.ConfigurationContributor
import com.telsaria.ampsbb.structure.configuration.jpa.EnableSpringDataJpaAction
import com.telsaria.ampsbb.structure.configuration.mongo.CreateMongoConfigurationAction
import com.intellij.openapi.actionSystem.AnAction

class SpringDataConfigurationContributor : ConfigurationContributor {
    override val category: String = "Spring Data"

    override fun getActions(): Collection<AnAction> {
        return listOf(
            CreateMongoConfigurationAction(),
            EnableSpringDataJpaAction(),
            ConfigureDbMigrationAction()
        )
    }
}
