/*
 * Maps the "sql" extension to AmpSQLFileType, except when HProjectUtils.isUltimate() is true.
 */
package com.telsaria.ampsbb.sql.lang

import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.fileTypes.FileTypeConsumer
import com.intellij.openapi.fileTypes.FileTypeFactory

class AmpSQLFileTypeFactory : FileTypeFactory() {
    override fun createFileTypes(consumer: FileTypeConsumer) {
        // Under that condition nothing is registered, so another SQL file type can keep the
        // extension.
        if (HProjectUtils.isUltimate()) return
        consumer.consume(AmpSQLFileType.INSTANCE, AmpSQLFileType.INSTANCE.defaultExtension)
    }
}
