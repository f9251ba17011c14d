/*
 * Tags a combo entry as either a new item or an existing (regular) one, and map folds either case
 * into a single result.
 */
package com.telsaria.ampsbb.ui.xcombo

sealed class ComboItem<out New, out Regular> {
    class New<T>(val value: T) : ComboItem<T, Nothing>()
    class Regular<T>(val value: T) : ComboItem<Nothing, T>()

    val isNew get() = this is ComboItem.New<*>
    val isRegular get() = this is ComboItem.Regular<*>
}

/**
 * The casts are needed because matching on star-projected types drops the type arguments.
 */
inline fun <New, Regular, T> ComboItem<New, Regular>.map(
    ifNew: (New) -> T,
    ifRegular: (Regular) -> T
): T {
    return when (this) {
        is ComboItem.New<*> -> ifNew(this.value as New)
        is ComboItem.Regular<*> -> ifRegular(this.value as Regular)
    }
}

fun <New, Regular, T> ComboItem<New, Regular>.map(
    ifNew: T,
    ifRegular: T
): T {
    return when (this) {
        is ComboItem.New<*> -> ifNew
        is ComboItem.Regular<*> -> ifRegular
    }
}
