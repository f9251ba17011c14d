/*
 * Supplies fallback values for Spring Hibernate properties. A caller passes a property key from
 * HibernateProps and gets the value assumed when the key is unset, or null for any other key.
 */
package com.telsaria.ampsbb.jpa.hibernate

import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.jpa.hibernate.HibernateProps.AUTO_DDL
import com.telsaria.ampsbb.jpa.hibernate.HibernateProps.NAMING_IMPLICIT_STRATEGY
import com.telsaria.ampsbb.jpa.hibernate.HibernateProps.NAMING_PHYSICAL_STRATEGY
import com.intellij.openapi.project.Project

interface HibernateDefaultPropertiesProvider {

    fun getDefaultValue(prop: String): String?

    companion object {

        // Builds a new Default on each call, so nothing is shared between callers.
        fun getInstance(project: Project): HibernateDefaultPropertiesProvider {
            return Default(project)
        }
    }

    class Default(val project: Project) : HibernateDefaultPropertiesProvider {

        override fun getDefaultValue(prop: String): String? = when (prop) {
            // Uses Hibernate's own CamelCaseToUnderscores strategy when
            // HProjectUtils.isHibernateVersionPlus(project, 5, 5) returns true, and Spring's
            // physical strategy otherwise.
            NAMING_PHYSICAL_STRATEGY -> if (HProjectUtils.isHibernateVersionPlus(project, 5, 5)) {
                "org.hibernate.boot.model.naming.CamelCaseToUnderscoresNamingStrategy"
            } else {
                "org.springframework.boot.orm.jpa.hibernate.SpringPhysicalNamingStrategy"
            }
            NAMING_IMPLICIT_STRATEGY -> "org.springframework.boot.orm.jpa.hibernate.SpringImplicitNamingStrategy"
            // Returns the same string as AutoDdlType.NONE.
            AUTO_DDL -> "none"
            else -> null
        }
    }
}
