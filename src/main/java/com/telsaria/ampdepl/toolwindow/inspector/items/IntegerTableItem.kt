/*
 * A memberless marker interface that property-table items implement to tag themselves as integer.
 */
package com.telsaria.ampdepl.toolwindow.inspector.items

interface IntegerTableItem
