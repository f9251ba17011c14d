/*
 * OpenApiSchemaModel.saveAs carries one of these two destinations.
 */
package com.telsaria.ampsbb.frontend.openapi.action

/** Where a generated OpenAPI document goes: a file in a chosen directory, or a scratch file. */
enum class SaveAs {
    FILE,
    SCRATCH;
}
