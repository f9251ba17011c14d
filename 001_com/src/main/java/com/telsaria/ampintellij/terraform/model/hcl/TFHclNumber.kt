package com.telsaria.ampintellij.terraform.model.hcl

interface TFHclNumber : TFHclLiteral<Number> {

  private class Impl(value: Number) : TFHclLiteral.Base<Number>(value), TFHclNumber {
    override fun asText(): String {
      val doubleValue = value.toDouble()
      // Whole numbers are printed without a fractional part
      if (Math.ceil(doubleValue) == Math.floor(doubleValue)) {
        // Values beyond the Int range are clamped by toInt, so very large whole numbers print
        // wrong digits.
        return doubleValue.toInt().toString()
      }
      return doubleValue.toString()
    }
  }

  companion object {
    fun of(value: Number): TFHclNumber {
      return Impl(value)
    }
  }
}
