/*
 * Mutable settings for controller generation: every flag starts false and no service class is set.
 */
package com.telsaria.ampsbb.delegate.controller

import com.telsaria.ampsbb.delegate.service.ServiceDelegateClass

class ControllerDelegateModel(
    var useNamedParameters: Boolean = false,
    var useResponseEntity : Boolean = false,
    var useServiceProxy: Boolean = false,
    var serviceClass: ServiceDelegateClass? = null


    )
