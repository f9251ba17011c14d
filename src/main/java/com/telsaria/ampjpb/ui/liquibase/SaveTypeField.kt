/*
 * Specializes EnumGroupField for ChangeLogModel.SaveType, binding the choice of save type to the
 * given FormValueModel.
 */
package com.telsaria.ampjpb.ui.liquibase

import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory.EnumGroupField
import com.telsaria.ampjpb.ui.propertyform.FormValueModel

class SaveTypeField(valueModel: FormValueModel) :
    EnumGroupField<ChangeLogModel.SaveType>(ChangeLogModel.SaveType::class.java, valueModel)
