/*
 * Contract for a Swing editor of one web test parameter, exposing its model and view; disposal
 * does nothing unless overridden.
 */
package com.telsaria.ampsbb.test.delegate.mockmvc.ui

import com.telsaria.ampsbb.test.delegate.mockmvc.WebTestParameterModel
import com.intellij.openapi.Disposable

import javax.swing.JComponent

interface WebTestParamComponent : Disposable {

    val delegateParam: WebTestParameterModel

    fun renderComponent(): JComponent

    // default implementation
    override fun dispose() { }
}
