package com.telsaria.ampintellij.terraform.model.hcl

interface TFHclNumber : TFHclLiteral<Number> {

  private class Impl(value: Number) : TFHclLiteral.Base<Number>(value), TFHclNumber {
    override fun asText(): String {
      val doubleValue = value.toDouble()
      // Whole numbers are printed without a fractional part, in full through Long
      if (Math.ceil(doubleValue) == Math.floor(doubleValue)) {
        return doubleValue.toLong().toString()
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
