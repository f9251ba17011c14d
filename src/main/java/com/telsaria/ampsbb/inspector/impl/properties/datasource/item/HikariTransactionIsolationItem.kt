/*
 * Table item for the Hikari transaction-isolation property under the model's datasource prefix,
 * offering a fixed list of isolation-level names.
 */
package com.telsaria.ampsbb.inspector.impl.properties.datasource.item

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.inspector.impl.properties.datasource.SpringDataSourceInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem
import com.telsaria.ampsbb.msg.JpaInspectorBundle

/**
 * The key is the model's prefix plus a fixed suffix, so prefix "p" yields
 * "p.hikari.transaction-isolation".
 */
class HikariTransactionIsolationItem(model: SpringDataSourceInspectorModel) : StringPropertyPTableItem(
    model,
    model.propertiesPrefix + ".hikari.transaction-isolation",
    JpaInspectorBundle.message("hikari.transaction-isolation.name"),
    tooltip = JpaInspectorBundle.message("hikari.transaction-isolation.tooltip")
), OptionsTableItem<String> {

    /**
     * These names match the JDBC Connection TRANSACTION_* constants, and linkedSetOf keeps the
     * order they are listed in.
     */
    override fun getOptions(): LinkedHashSet<String>
        = linkedSetOf(
            "TRANSACTION_READ_UNCOMMITTED", "TRANSACTION_READ_COMMITTED",
            "TRANSACTION_REPEATABLE_READ", "TRANSACTION_SERIALIZABLE",
            "TRANSACTION_NONE"
        )
}
