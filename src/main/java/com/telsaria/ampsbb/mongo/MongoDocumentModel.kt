/*
 * Mutable settings for a new document class, read by `MongoDocumentCreator.create`.
 */
package com.telsaria.ampsbb.mongo

class MongoDocumentModel {
    var className: String = ""
    var packageName: String = ""
    var idType: MongoDocumentCreator.IdType? = null
    var parentFqn: String? = null
    var compositeIdFqn: String? = null
}
