/*
 * A memberless marker interface that property-table items implement to tag themselves as long.
 */
package com.telsaria.ampdepl.toolwindow.inspector.items

interface LongTableItem
