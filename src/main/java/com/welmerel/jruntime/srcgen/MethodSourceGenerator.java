/*
 * Provides the common engine that writes a constructor or method override from a reflective
 * Member. run() first rejects members that cannot be overridden. It then takes the subclass's
 * declaration line, rewrites the parameters as final param0, param1, and so on, and hands the type
 * names, ".class" literals and parameter names to the subclass's body generator. isMayBeOverriden
 * runs the same check without generating anything.
 */
package com.welmerel.jruntime.srcgen;

import java.lang.reflect.Member;
import java.lang.reflect.Modifier;
import java.util.StringTokenizer;

public abstract class MethodSourceGenerator<T extends Member> extends SourceGenerator {
    
    /**
     * Maps each primitive type, including void, to its wrapper class. Reference types come back
     * unchanged.
     */
    protected static Class<?> boxPrimitive(Class<?> primitiveClass) {
        if (!primitiveClass.isPrimitive()) {
            return primitiveClass;
        }
        
        if(boolean.class.equals(primitiveClass)) {
            return Boolean.class;
        }

        if(char.class.equals(primitiveClass)) {
            return Character.class;
        }

        if(byte.class.equals(primitiveClass)) {
            return Byte.class;
        }

        if(short.class.equals(primitiveClass)) {
            return Short.class;
        }

        if(int.class.equals(primitiveClass)) {
            return Integer.class;
        }

        if(long.class.equals(primitiveClass)) {
            return Long.class;
        }

        if(float.class.equals(primitiveClass)) {
            return Float.class;
        }

        if(double.class.equals(primitiveClass)) {
            return Double.class;
        }

        if(void.class.equals(primitiveClass)) {
            return Void.class;
        }
        
        return primitiveClass;
    }

    private T method;

    private String className;

    public MethodSourceGenerator(T method, String className, int level) {
        super(level);
        this.method = method;
        this.className = className;
    }

    protected T getMethod() {
        return method;
    }

    protected String getClassName() {
        return className;
    }

    public boolean isMayBeOverriden() {
        try {
            this.check(getMethod(), getClassName());
        } catch (GenerationException e) {
            return false;
        }
        return true;
    }

    protected void check(T method, String className) throws GenerationException {
        int mod = method.getModifiers();
        boolean isDefault = 0 == (mod & LANGUAGE_MODIFIERS); //If no one flag has been set
        boolean onePackage = getPackageName(method.getDeclaringClass().toString()).equals(getPackageName(className));

        // Private, final, static and native members are rejected, as are package-private ones from
        // another package. Abstract members pass, which lets interface methods be implemented.
        boolean mayBeOverriden = !Modifier.isPrivate(mod) && !Modifier.isFinal(mod)
                && !Modifier.isStatic(mod) && !Modifier.isNative(mod)
                && !(isDefault && !onePackage);
        if (!mayBeOverriden) {
            throw new GenerationException("Unable to override or implement method with modifiers " + Modifier.toString(mod) + ".");
        }
    }

    @Override
    public String run() throws GenerationException {
        this.check(getMethod(), className);

        String signature = getMethodSignature();

        // Writes everything up to and including "(", so "public int foo(int,java.lang.String)
        // throws java.io.IOException" yields "public int foo(".
        level().append(signature.substring(0, signature.indexOf("(") + 1));
        // Member.toString lists the parameter types between the first "(" and the last ")",
        // separated by commas and without spaces. No parameters gives zero tokens and empty
        // arrays.
        StringTokenizer tok = new StringTokenizer(signature.substring(signature.indexOf("(") + 1, signature.lastIndexOf(")")), ",");

        String[] paramClassNames = new String[tok.countTokens()];
        String[] paramClasses = new String[tok.countTokens()];
        String[] paramNames = new String[tok.countTokens()];

        int index = 0;
        String p;
        while (tok.hasMoreTokens()) {
            p = tok.nextToken();
            paramClassNames[index] = p;
            // For example "java.lang.String.class", for use in getDeclaredMethod lookups.
            paramClasses[index] = p + ".class";
            paramNames[index] = "param" + index;

            this.append("final ", p, " ", paramNames[index]);
            if (tok.hasMoreTokens()) {
                this.append(", ");
            }
            ++index;

        }
        // Copies any throws clause. For foo the result is "public int foo(final int param0, final
        // java.lang.String param1) throws java.io.IOException {".
        this.append(signature.substring(signature.lastIndexOf(")")), " {").eol();
        SourceGenerator srcGen = getMethodBody(paramClassNames, paramClasses, paramNames);

        if (null != srcGen) {
            // A body generator built with level 0 is indented one level inside the method, while
            // one that chose its own level keeps it.
            if (0 == srcGen.getLevel()) {
                srcGen.setLevel(getLevel() + 1);
            }
            append(srcGen);
        }
        level().append("}").eol();

        return toString();
    }

    protected abstract String getMethodSignature();

    protected abstract SourceGenerator getMethodBody(final String[] paramClassNames, final String[] paramClasses, final String[] paramNames);
}
