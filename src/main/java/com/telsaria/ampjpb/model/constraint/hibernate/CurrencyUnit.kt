/*
 * Currency codes that a currency constraint's string value is matched against by exact name.
 */
package com.telsaria.ampjpb.model.constraint.hibernate

enum class CurrencyUnit{
    AUD,
    CAD,
    CHF,
    EUR,
    GBP,
    JPY,
    USD
}
