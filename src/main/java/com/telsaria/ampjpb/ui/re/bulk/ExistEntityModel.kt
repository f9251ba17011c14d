/*
 * Pairs an existing entity's PSI with a list of new attribute models.
 */
package com.telsaria.ampjpb.ui.re.bulk

import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityPsi

class ExistEntityModel(val entity: EntityPsi, val newAttrs: List<EntityAttributeModel>)
