/*
 * Common contract giving the variable name used when a parameter is inserted.
 */
package com.telsaria.ampsbb.model.spring.controller.param

interface ControllerParamDescriptor {
    val variableName: String
}
