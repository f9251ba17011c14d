/*
 * Enumerates the mapping kinds an entity attribute can take and groups them through derived flags
 * into to-one, to-many and association categories. The companion picks which kinds a JPA or JDBC
 * entity offers and turns a collection datatype into a kind. toCollectionDatatype goes the other
 * way, but only for the four collection kinds.
 */
package com.telsaria.ampjpb.ui.re

import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.DomainEntityType

/**
 * Mapping kinds of an entity attribute for JPA and JDBC entities
 */
enum class AttrMappingType {
    Basic,

    Enum,

    Todo,

    ManyToOne,

    OneToOne,

    OneToMany,

    ManyToMany,

    AggregateReference,

    Single,

    Set,

    List,

    Collection,

    Map;

    val isAssociation: Boolean get() = isToOne || isToMany
    val isToOne: Boolean get() = isManyToOne || isOneToOne
    val isToMany: Boolean get() = isManyToMany || isOneToMany
    val isOneToOne get() = this == OneToOne || this == Single
    val isOneToMany get() = this == OneToMany || isCollection
    val isManyToMany get() = this == ManyToMany || this == AttrMappingType.Single || isCollection
    val isManyToOne get() = this == ManyToOne || this == AggregateReference
    val isCollection get() = this == AttrMappingType.Set || this == AttrMappingType.List || this == AttrMappingType.Collection || this == AttrMappingType.Map

    /**
     * Returns null for every non-collection kind, so callers must handle the absent case.
     */
    fun toCollectionDatatype(): Datatypes.CollectionDatatype? = when (this) {
        Set -> Datatypes.CollectionDatatype.Set
        List -> Datatypes.CollectionDatatype.List
        Collection -> Datatypes.CollectionDatatype.Collection
        Map -> Datatypes.CollectionDatatype.Map
        else -> null
    }

    override fun toString(): String {
        return when (this) {
            AttrMappingType.Todo -> EntityResourceBundle.message("todo.comment")
            AggregateReference -> EntityResourceBundle.message("aggregate.reference")
            else -> super.toString()
        }
    }

    companion object {
        // mapping types offered for the given kind of entity
        fun getTypes(type: DomainEntityType): Set<AttrMappingType> = when (type) {
            DomainEntityType.JPA -> setOf(Basic, Enum, Todo, ManyToOne, OneToOne, OneToMany, ManyToMany)
            DomainEntityType.JDBC -> setOf(Basic, Enum, AggregateReference, Single, Set)
            else -> emptySet()
        }

        /**
         * Several datatypes share one kind: LinkedHashSet gives Set, and Iterable or any unlisted
         * datatype gives Collection, so from(LinkedHashSet).toCollectionDatatype() yields Set, not
         * LinkedHashSet.
         */
        fun from(type: Datatypes.CollectionDatatype): AttrMappingType = when (type) {
            Datatypes.CollectionDatatype.Set -> AttrMappingType.Set
            Datatypes.CollectionDatatype.LinkedHashSet -> AttrMappingType.Set
            Datatypes.CollectionDatatype.List -> AttrMappingType.List
            Datatypes.CollectionDatatype.Collection -> AttrMappingType.Collection
            Datatypes.CollectionDatatype.Map -> AttrMappingType.Map
            Datatypes.CollectionDatatype.Iterable -> AttrMappingType.Collection
            else -> AttrMappingType.Collection
        }
    }
}
