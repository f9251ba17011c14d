/*
 * Discriminator column defaults: the name, a string datatype, an empty column definition, a length
 * as text, and a separate numeric length for the no-annotation case.
 */
package com.telsaria.ampjpb.util.annotation;

import com.telsaria.ampjpb.model.Datatype;
import com.telsaria.ampjpb.model.Datatypes;

public interface AnnotationDefaults {
    String DISCRIMINATOR_COLUMN_NAME = "DTYPE";
    Datatype DISCRIMINATOR_COLUMN_TYPE = Datatypes.BasicDatatype.String;
    String DISCRIMINATOR_COLUMN_COLUMN_DEFINITION = "";
    String DISCRIMINATOR_COLUMN_LENGTH = "31";
    Integer DISCRIMINATOR_NO_ANNOTATION_COLUMN_LENGTH = 100;
}
