/*
 * Returns the configurable's model success handler, read afresh on each call, possibly null.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel

internal class FormLoginConfigurableSuccessHandler(private val configurable: FormLoginConfigurable) : () -> BeanCreatorModel? {
    override fun invoke() = configurable.model.successHandler
}
