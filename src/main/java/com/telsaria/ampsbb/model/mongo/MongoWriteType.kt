/*
 * Holds two write modes as bare enum constants without fields.
 */
package com.telsaria.ampsbb.model.mongo

enum class MongoWriteType {
    NON_NULL, ALWAYS
}
