/*
 * Holds the four Hibernate settings that the panel edits and HibernateConfigurer writes;
 * createDefault supplies the baseline the configurer compares against.
 */
package com.telsaria.ampsbb.facet.jpa.hibernate

import com.telsaria.ampsbb.jpa.hibernate.AutoDdlType
import com.telsaria.ampsbb.jpa.hibernate.HibernateDefaultPropertiesProvider
import com.intellij.openapi.project.Project

class HibernateConfigurationModel(
    val useNewIdGeneratorMappings: Boolean,
    val autoDdl: AutoDdlType,
    val implicitStrategy: String,
    val physicalStrategy: String
){
    companion object {

        /**
         * The naming strategies come from the project's default provider, or an empty string when
         * it has none; the id flag and ddl-auto are fixed at true and NONE.
         */
        fun createDefault(project: Project): HibernateConfigurationModel {
            val defaultProvider = HibernateDefaultPropertiesProvider.getInstance(project)
            return HibernateConfigurationModel(
                true,
                AutoDdlType.NONE,
                defaultProvider.getDefaultValue("spring.jpa.hibernate.naming.implicit-strategy")?: "",
                defaultProvider.getDefaultValue("spring.jpa.hibernate.naming.physical-strategy")?: ""
            )
        }

    }
}
