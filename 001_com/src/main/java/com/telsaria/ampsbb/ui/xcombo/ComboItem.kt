package com.telsaria.ampsbb.ui.xcombo

sealed class ComboItem<out New, out Regular> {
    class New<T>(val value: T) : ComboItem<T, Nothing>()
    class Regular<T>(val value: T) : ComboItem<Nothing, T>()

    /**
     * Type checks ignore the type argument, so they hold for any payload, including null.
     */
    val isNew get() = this is ComboItem.New<*>
    val isRegular get() = this is ComboItem.Regular<*>
}
