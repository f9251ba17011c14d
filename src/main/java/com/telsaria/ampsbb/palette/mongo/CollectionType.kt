/*
 * Lists the shapes an attribute's value can take.
 */
package com.telsaria.ampsbb.palette.mongo

enum class CollectionType {
    Single, Set, List, Collection, Map
}
