/*
 * ArrayDatatype and the named types in Datatypes derive packageName and className from fqn, and
 * they show className as the label.
 */
package com.telsaria.ampjpb.model

/**
 * The type of an attribute, a parameter or a column mapping: a basic type, a collection, an enum,
 * an entity or embeddable, or a type not known to the model.
 */
interface Datatype {
    val packageName: String
    val className: String
    val fqn: String

    /** The text shown for the type in lists and combo boxes. */
    val label: String
}
