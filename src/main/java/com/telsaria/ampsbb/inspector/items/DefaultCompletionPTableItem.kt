/*
 * Exposes a list of candidate values an item can offer.
 */
package com.telsaria.ampsbb.inspector.items

interface DefaultCompletionPTableItem<T> {
    val candidates: List<T>
}
