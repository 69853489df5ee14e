/*
 * Gives Jackson a default root wrapper name for classes that carry none of their own by converting
 * the simple class name to lower snake case.
 */
package com.bradato.security.spring;

import com.fasterxml.jackson.databind.PropertyName;
import com.fasterxml.jackson.databind.introspect.AnnotatedClass;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.google.common.base.CaseFormat;

public class JsonApiAnnotationIntrospector extends JacksonAnnotationIntrospector {

    @Override
    public PropertyName findRootName(AnnotatedClass ac) {
        PropertyName name = super.findRootName(ac);
        if (name == null) {
            // Used only when the parent introspector found no name, e.g. a class named
            // SourceColumn gets the root name source_column.
            name = new PropertyName(CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, ac.getRawType().getSimpleName()));
        }
        return name;
    }
}
