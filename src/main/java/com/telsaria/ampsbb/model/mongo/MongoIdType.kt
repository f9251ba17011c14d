/*
 * Enumerates the two identifier kinds, ID and MONGO_ID.
 */
package com.telsaria.ampsbb.model.mongo

enum class MongoIdType {
    ID,
    MONGO_ID
}
