/*
 * Wraps the related-entity popup action as an intention, keeping all inherited behaviour.
 */
package com.telsaria.ampjpb.intention

import com.telsaria.ampjpb.action.creation.entity.related.CreateRelatedEntityPopupAction

class CreateReferencedEntityIntention : ActionIntentionWrapper(
    CreateRelatedEntityPopupAction(),
    2
)
