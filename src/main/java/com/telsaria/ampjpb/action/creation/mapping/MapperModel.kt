/*
 * Holds the settings for a mapper class to generate. Class and package name default to those of
 * mapperInfo. It also keeps the DTO and entity names and the default methods to create, both
 * TO_DTO and TO_ENTITY unless set otherwise.
 */
package com.telsaria.ampjpb.action.creation.mapping

import com.telsaria.ampjpb.completion.ExpressionCompletionProvider

class MapperModel(var mapperInfo: MapperInfo,
                       val className: String = mapperInfo.className,
                       val packageName: String = mapperInfo.packageName,
                       val dtoClassFqn: String,
                       val entityClassFqn: String,
                       val dtoClassName: String,
                       val entityClassName: String,
                       val wrapType: ExpressionCompletionProvider.WrapType? = null,
                       var defaultMethods: Array<MapperDefaultMethod> =
                               arrayOf(MapperDefaultMethod.TO_DTO, MapperDefaultMethod.TO_ENTITY)
) {
    var mapStructComponentModel: MapStructComponentModel = MapStructComponentModel.DEFAULT
    var uses: List<String>? = null

    /**
     * Gives the qualified name, e.g. package com.app and class UserMapper give com.app.UserMapper.
     */
    override fun toString() = "$packageName.$className"
}
