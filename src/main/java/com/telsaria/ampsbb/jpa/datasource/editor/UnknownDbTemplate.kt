/*
 * Fallback template for DbType.UNKNOWN where the whole URL is edited in the host field. The host
 * shows the stored url, the database field is disabled and blank, and URL preview is off. The
 * converter writes the host text back unchanged as the url.
 */
package com.telsaria.ampsbb.jpa.datasource.editor

import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbtype.DbType
import com.intellij.openapi.project.Project

internal class UnknownDbTemplate(project: Project) : DbTemplateBase(DbType.UNKNOWN, project) {

    /**
     * A null url shows as an empty field.
     */
    override fun getHost(dbProperties: DbProperties) = dbProperties.url ?: ""

    override fun getDatabase(dbProperties: DbProperties) = ""

    override val isDatabaseEnabled get() = false

    override val isUrlPreviewEnabled get() = false

    override val hostLabel get() = "URL:"

    override val viewModel2DbPropertiesConverter: ViewModel2DbPropertiesConverter get() =
        object : ViewModel2DbPropertiesConverter.Base() {

            override val dbType = DbType.UNKNOWN

            override fun getUrl(viewModel: DbPropertiesEditor.ViewModel) =
                viewModel.host.get()
        }

}
