package com.telsaria.ampjpb.model

/**
 * A class of the data model (an entity, an embeddable, a mapped superclass) used as the type of an
 * attribute; such types are ordered by their qualified names.
 */
interface DataModelItem : Datatype, Comparable<Datatype>
