/*
 * Adds the JPA Lob annotation when the column-level insert condition holds for the attribute and
 * its entity and the attribute is flagged as a lob. LOB_TYPES lists the basic datatypes grouped as
 * lob-capable; isInsert itself does not consult that list.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr;

import com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.AbstractColumnAnnotation;
import com.telsaria.ampjpb.model.Datatype;
import com.telsaria.ampjpb.model.Datatypes;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class LobAnnotation extends AbstractDynamicAttributeAnnotation {

    /**
     * Arrays.asList gives a fixed-size list, so adding or removing entries throws
     * UnsupportedOperationException.
     */
    public static final List<Datatype> LOB_TYPES = Arrays.asList(
            Datatypes.BasicDatatype.String, Datatypes.BasicDatatype.ByteArray, Datatypes.BasicDatatype.PByteArray,
            Datatypes.BasicDatatype.Blob, Datatypes.BasicDatatype.Clob, Datatypes.BasicDatatype.NClob,
            Datatypes.BasicDatatype.CharacterArray, Datatypes.BasicDatatype.PCharArray
    );

    public LobAnnotation() {
        super(JpaAttributeAnnotation.Lob);
    }

    @Override
    public boolean isInsert(@NotNull EntityAttribute attribute, @NotNull Entity entity) {
        return AbstractColumnAnnotation.insertCondition(attribute, entity) && attribute.isLob();
    }
}
