/*
 * Emits one field declaration line; a null initializer generator is written as "= null". For
 * example, PRIVATE, "Mutable.Mutator", "_mutator" and "EMPTY_MUTATOR" at level 1 give a tab
 * followed by "private Mutable.Mutator _mutator = EMPTY_MUTATOR;".
 */
package com.welmerel.jruntime.srcgen;

import java.lang.reflect.Modifier;

public class FieldSourceGenerator extends SourceGenerator {

    private int mod;

    private String typeName;

    private String fieldName;

    private SourceGenerator value;

    public FieldSourceGenerator(String typeName, String fieldName, SourceGenerator value, int mod, int level) {
        super(level);

        this.typeName = typeName;
        this.fieldName = fieldName;
        this.value = value;
        this.mod = mod;
    }

    @Override
    public String run() throws GenerationException {
        level().append(Modifier.toString(mod), " ", typeName, " ", fieldName, (null != value ? " = " + value.run() : " = null"), ";").eol();

        return toString();
    }
}
