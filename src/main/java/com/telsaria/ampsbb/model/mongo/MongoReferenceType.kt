/*
 * Names the two reference kinds ReferenceModel's parser can assign to a member.
 */
package com.telsaria.ampsbb.model.mongo

enum class MongoReferenceType {
    DBRef,
    DocumentReference
}
