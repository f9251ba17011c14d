/*
 * Resolved service entry with its id, display title, optional icon and owning category.
 */
package com.telsaria.ampdepl

import javax.swing.Icon

data class ThirdPartyService(val id: String, val title: String, val icon: Icon?, val category: ServiceCategory)
