/*
 * Names the XML files that hold persisted state, grouped into project-scoped and
 * application-scoped entries.
 */
package com.telsaria.ampintellij

object PersistenceStorageLocation {
    /**
     * The ../ prefix makes this file resolve one directory above the other project names.
     */
    const val PROJECT_SHARED: String = "../amplicode.xml"

    const val PROJECT_LOCAL_JPA: String = "amplicode-jpa.xml"

    const val PROJECT_LOCAL_DATASOURCE: String = "amplicode-datasource.xml"

    const val PROJECT_LOCAL_SETTINGS: String = "amplicode-settings.xml"

    const val PROJECT_LOCAL_TERRAFORM_CACHE: String = "terraform-cache.xml"

    const val APP_REPOSITORIES: String = "amplicode-repositories.xml"

    const val APP_DATABASE_DRIVERS: String = "amplicode-database-drivers.xml"

    /**
     * Same file name as PROJECT_LOCAL_SETTINGS; only the scope keeps them apart.
     */
    const val APP_SETTINGS: String = "amplicode-settings.xml"

    const val APP_CLOUD: String = "amplicode-cloud.xml"

    const val APP_LICENSING: String = "amplicode-licensing.xml"
}
