/*
 * Turns the editor view model into a DbProperties object for a DbType. Base fixes the steps in
 * convert: create properties from the type, set user and password (trimmed by default), build the
 * url, then let subclasses postprocess. ForRemoteConnection and ForEmbedded differ only in URL
 * layout, host/database versus database alone. Each puts the type's url prefix first and the raw
 * connection params last.
 */
package com.telsaria.ampsbb.jpa.datasource.editor

import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbtype.DbType

interface ViewModel2DbPropertiesConverter {

    fun convert(viewModel: DbPropertiesEditor.ViewModel): DbProperties

    abstract class Base : ViewModel2DbPropertiesConverter {

        protected abstract val dbType: DbType

        /**
         * Final so every subclass keeps this order; postprocess sees the finished url and
         * credentials.
         */
        final override fun convert(viewModel: DbPropertiesEditor.ViewModel) =
            dbType.createDbProperties().apply {
                setUser(getUser(viewModel))
                setPassword(getPassword(viewModel))
                url = getUrl(viewModel)
                postprocess(this)
            }

        protected open fun postprocess(dbProperties: DbProperties) {}

        protected open fun getUser(viewModel: DbPropertiesEditor.ViewModel): String? =
            viewModel.user.get().trim()

        protected open fun getPassword(viewModel: DbPropertiesEditor.ViewModel): String? =
            viewModel.password.get().trim()

        protected abstract fun getUrl(viewModel: DbPropertiesEditor.ViewModel): String
    }

    open class ForRemoteConnection(
        protected override val dbType: DbType,
    ) : Base() {

        protected open val urlPrefix: String get() = dbType.urlPrefixOrEmpty

        /**
         * E.g. prefix P, host h:5432, database db and params ?x=1 give P + "h:5432/db?x=1".
         */
        override fun getUrl(viewModel: DbPropertiesEditor.ViewModel) =
            urlPrefix + viewModel.host.get() + "/" + viewModel.database.get() + viewModel.connectionParams.get()

    }

    open class ForEmbedded(
        protected override val dbType: DbType
    ) : Base() {

        protected open val urlPrefix: String get() = dbType.urlPrefixOrEmpty

        /**
         * Final, so embedded types never include a host in the url.
         */
        final override fun getUrl(viewModel: DbPropertiesEditor.ViewModel) =
            urlPrefix + viewModel.database.get() + viewModel.connectionParams.get()

    }

}

/**
 * A type without a url prefix contributes an empty string instead of null.
 */
private val DbType.urlPrefixOrEmpty: String
    get() = urlPrefix ?: ""
