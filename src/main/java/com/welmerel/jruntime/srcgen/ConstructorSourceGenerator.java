/*
 * Generates a constructor for the generated class with the same parameter types as a base-class
 * constructor, passing every parameter on to super.
 */
package com.welmerel.jruntime.srcgen;

import java.lang.reflect.Constructor;

public class ConstructorSourceGenerator extends MethodSourceGenerator<Constructor> {

    public ConstructorSourceGenerator(Constructor constructor, String className, int level) {
        super(constructor, className, level);
    }

    @Override
    protected String getMethodSignature() {
        // Turns Constructor.toString(), such as "public com.x.A(int)", into "public Gen(int)" by
        // replacing the first occurrence of the declaring class name with the simple generated
        // name.
        return toCompilable(getMethod().toString()).
                replaceFirst(toCompilable(getMethod().getDeclaringClass().getName()).replace("\\.", "\\\\."),
                getSimpleClassName(getClassName()));
    }

    @Override
    protected SourceGenerator getMethodBody(final String[] paramClassNames, final String[] paramClasses, final String[] paramNames) {
        return new SourceGenerator(getLevel() + 1) {
            @Override
            public String run() throws GenerationException {
                level().append("super(").flat(paramNames, COMMA).append(");").eol();
                return toString();
            }
        };
    }
}
