/*
 * Wraps a Boolean as an HCL literal, built through the of factory over a private implementation.
 */
package com.telsaria.ampintellij.terraform.model.hcl

interface TFHclBoolean : TFHclLiteral<Boolean> {
    private class Impl(value: Boolean) : TFHclLiteral.Base<Boolean>(value), TFHclBoolean

    companion object {
        fun of(value: Boolean): TFHclBoolean = Impl(value)
    }
}
