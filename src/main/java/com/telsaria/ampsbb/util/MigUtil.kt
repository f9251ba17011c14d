/*
 * Shared MigLayout constraints for a two-column form: label cells, growing fields that end the
 * row, and rows spanning both columns, with InGroup variants indented 10px.
 */
package com.telsaria.ampsbb.util

import net.miginfocom.layout.CC

object MigUtil {

    object TwoColumnsGrid { // TODO: invent how to reuse?
        val labelConstraints = CC()
        val labelInGroupConstraints = CC().gapLeft("10px")

        val fieldConstraints = CC().growX().width("100%").wrap()

        val fillRowConstraints = CC().spanX(2).growX().width("100%").wrap()
        val fillRowInGroupConstraints = CC().spanX(2).growX().width("100%").wrap().gapLeft("10px")

        /**
         * The fill-rest variants also grow vertically to full height, taking the remaining space.
         */
        val fillRestUiConstraints = CC().spanX(2).grow().width("100%").height("100%").wrap()
        val fillRestUiInGroupConstraints = CC().spanX(2).grow().width("100%").height("100%").wrap().gapLeft("10px")
    }

}
