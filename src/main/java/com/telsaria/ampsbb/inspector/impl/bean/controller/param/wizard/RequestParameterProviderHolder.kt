/*
 * Lets wizard descriptors expose the request parameter provider that generates the chosen item.
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller.param.wizard

import com.telsaria.ampsbb.model.spring.controller.param.RequestParameterProvider

interface RequestParameterProviderHolder {

    val parameterProvider: RequestParameterProvider<*>
}
