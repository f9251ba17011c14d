/*
 * Holds the base packages read from a component-scan annotation; parse takes them from the
 * annotation's basePackages value through parsePrimaryAttributeValue.
 */
package com.telsaria.ampsbb.bean.scan

import com.telsaria.ampsbb.util.parsePrimaryAttributeValue
import org.jetbrains.uast.UAnnotation

class ComponentScanModel(val basePackages: List<String>) {
  companion object {
    fun parse(uAnnotation: UAnnotation): ComponentScanModel {
      val packageValue = uAnnotation.parsePrimaryAttributeValue("basePackages")
      return ComponentScanModel(packageValue)
    }
  }
}
