/*
 * Holds an optional mapper model and DTO model, both mutable and null by default.
 */
package com.telsaria.ampsbb.delegate.repository

import com.telsaria.ampjpb.action.creation.mapping.MapperModel
import com.telsaria.ampjpb.action.creation.repository.DTOModel

class RepositoryModel(var mapperModel: MapperModel? = null,
                          var dtoModel: DTOModel? = null)
