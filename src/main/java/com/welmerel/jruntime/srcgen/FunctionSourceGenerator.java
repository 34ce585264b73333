/*
 * Serves as the base for overriding a Method: the declaration line is derived from
 * Method.toString(), and subclasses supply the body.
 */
package com.welmerel.jruntime.srcgen;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public abstract class FunctionSourceGenerator extends MethodSourceGenerator<Method> {

    public FunctionSourceGenerator(Method method, String className, int level) {
        super(method, className, level);
    }

    @Override
    protected String getMethodSignature() {
        String methodName = getMethod().getName();
        String signature = toCompilable(getMethod().toString());

        // The override is concrete and sits in a class, so these modifiers go. For example,
        // "public abstract int com.x.A.size()" becomes "public int size()".
        if (Modifier.isAbstract(getMethod().getModifiers())) {
            signature = signature.replaceFirst("abstract ", "");
        }

        if (getMethod().isDefault()) {
            signature = signature.replaceFirst("default ", "");
        }

        return signature.replaceFirst((toCompilable(getMethod().getDeclaringClass().getName()) + "." + methodName).
                replace("\\.", "\\\\."), methodName);
    }
}
