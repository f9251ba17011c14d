/*
 * Exposes the spring.liquibase.contexts property as a string row labelled Contexts in the
 * inspector's property table.
 */
package com.telsaria.ampsbb.inspector.impl.properties.liquibase.item

import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem

class LiquibaseContextsItem(model: PropertySourceSpringInspectorModel) :
        StringPropertyPTableItem(model, "spring.liquibase.contexts", "Contexts")
