/*
 * Builds the Java source of a class, named by getName(), that extends one given class, implements
 * the given interfaces and routes every overridable method through the instance's mutator. The
 * constructor sorts the varargs types into a single base class and an interface set. run() checks
 * that the base class can be extended, then writes the header, super-calling constructors and one
 * override per distinct signature into this buffer. Method generation throws unless some interface
 * is assignable to Mutable.
 */
package com.welmerel.jruntime.srcgen;

import com.welmerel.jruntime.Generated;
import com.welmerel.jruntime.Mutable;
import com.welmerel.jruntime.SourceRuntimeFileObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public class ClassSourceGenerator extends SourceGenerator implements SourceRuntimeFileObject.SourceDefinition {

    /**
     * Always ends with ".", taken either from LIBRARY_PACKAGE or from the constructor's fix-up, so
     * getName can concatenate it and the header can drop its last character.
     */
    private String packageName;

    private String simpleClassName;

    private Class<?> baseClass;

    private Set<Class<?>> interfaces;

    /**
     * Decides whether Generated is added and whether methods can be generated.
     */
    private boolean isMutable = false;

    public ClassSourceGenerator(String simpleClassName, Class<?>... interfaces) {
        this(simpleClassName, null, interfaces);
    }

    public ClassSourceGenerator(String simpleClassName, String packageName, Class<?>... interfaces) {
        super(0);
        
        if (null == simpleClassName) {
            throw new NullPointerException("simpleClassName");
        }
        this.simpleClassName = simpleClassName;

        if (null == packageName) {
            this.packageName = LIBRARY_PACKAGE;
        } else {
            this.packageName = packageName;

            if (!packageName.endsWith(".")) {
                this.packageName += ".";
            }
        }

        this.interfaces = new HashSet();
        for (Class<?> c : interfaces) {
            int mod = c.getModifiers();
            if (!Modifier.isInterface(mod)) {
                // Only the first non-interface type becomes the base class. Each later one adds
                // just the interfaces it declares directly.
                if (null != baseClass) {
                    this.interfaces.addAll(Arrays.asList(c.getInterfaces()));
                } else {
                    baseClass = c;
                }
            } else {
                if (Mutable.class.isAssignableFrom(c)) {
                    isMutable = true;
                }
                this.interfaces.add(c);
            }
        }

        if (null == baseClass) {
            baseClass = Object.class;
        }

        if (!isMutable) {
            this.interfaces.add(Generated.class);
        }
    }

    @Override
    public String getCode() {
        return toString();
    }

    @Override
    public String getName() {
        return packageName + simpleClassName;
    }

    @Override
    public String run() throws GenerationException {
        // check runs first, so an unextendable base class fails before anything is appended.
        check();

        append(new ClassHeaderSourceGenerator());
        generateConstructors();
        generateMethods();

        append("}");

        return toString();
    }

    protected void check() throws GenerationException {
        int mod = baseClass.getModifiers();
        // getPackageName keeps the trailing dot, like packageName, so the two strings compare
        // directly.
        boolean isDefault = 0 == (mod & LANGUAGE_MODIFIERS); //if no one flag is set
        boolean onePackage = packageName.equals(getPackageName(baseClass.getName()));
        boolean mayBeOverriden = !Modifier.isFinal(mod) && !Modifier.isPrivate(mod)
                && !(isDefault && !onePackage);
        if (!mayBeOverriden) {
            throw new GenerationException("Unable to override class with modifiers " + Modifier.toString(mod));
        }
    }

    protected void generateConstructors() throws GenerationException {
        int constructorsCnt = 0;
        for (Constructor c : baseClass.getDeclaredConstructors()) {
            ConstructorSourceGenerator csg = new ConstructorSourceGenerator(c, getName(), getLevel() + 1);
            if (csg.isMayBeOverriden()) {
                append(csg);
                ++constructorsCnt;
            }
        }

        if (0 == constructorsCnt) {
            throw new GenerationException("No constructors to override.");
        }
    }

    protected void generateMethods() throws GenerationException {
        if (!isMutable) {
            throw new GenerationException("Unable to generate methods for non mutable class.");
        }

        HashSet<String> overriden = new HashSet();
        LinkedList<Method> methods = new LinkedList();
        // Declared methods come first so that the base class's non-public methods are included.
        // Repeats are removed by key below.
        methods.addAll(Arrays.asList(baseClass.getDeclaredMethods())); //Both of two arrays can also be empty
        methods.addAll(Arrays.asList(baseClass.getMethods()));
        for (Class<?> i : interfaces) {
            methods.addAll(Arrays.asList(i.getMethods()));
        }

        String key;
        for (Method m : methods) {
            key = m.toString();
            // "public int com.x.A.foo(int,java.lang.String)" gives the key
            // "foo(int,java.lang.String". The declaring class and return type are dropped, so a
            // signature shared by the class and an interface is generated once.
            key = key.substring(key.indexOf(m.getName() + "("), key.lastIndexOf(")"));
            // A key is recorded only after an override is generated, so a rejected earlier
            // duplicate does not block a later duplicate that can be overridden.
            if (!overriden.contains(key) && !m.isBridge()) {
                MutableFunctionSourceGenerator fsg = new MutableFunctionSourceGenerator(m, getName(), getLevel() + 1);
                if (fsg.isMayBeOverriden()) {
                    append(fsg);
                    overriden.add(key);
                }
            }
        }
    }

    /**
     * Writes the package line, imports, class declaration and, for mutable classes, the _mutator
     * field. The outer run() appends the closing brace.
     */
    private class ClassHeaderSourceGenerator extends SourceGenerator {

        public ClassHeaderSourceGenerator() throws GenerationException {
            super(0);
        }

        @Override
        public String run() throws GenerationException {
            append("package ", packageName.substring(0, packageName.length() - 1), ";").eol();

            append("import java.lang.reflect.*;").eol();
            append("import ", LIBRARY_PACKAGE, "*;").eol();

            append("public class ", simpleClassName).eol();
            if (!Object.class.equals(baseClass)) {
                level(1).append("extends ", toCompilable(baseClass.getName())).eol();
            }

            // Always written, because the set holds either Generated or a Mutable interface and so
            // is never empty.
            level(1).append("implements ");
            for (Iterator<Class<?>> it = interfaces.iterator(); it.hasNext();) {
                append(toCompilable(it.next().getName()));
                if (it.hasNext()) {
                    append(COMMA).eol().level(1);
                }
            }
            append(" {").eol();

            if (isMutable) {
                // The generated setMutator synchronizes on this field and replaces null with
                // EMPTY_MUTATOR, so the field must stay non-null.
                append(new FieldSourceGenerator("Mutable.Mutator", "_mutator", STR.build("EMPTY_MUTATOR"), Modifier.PRIVATE, 1));
            }

            return toString();
        }
    }

    /**
     * Methods declared by Mutable get accessor bodies for _mutator. All other methods get hook
     * calls around the super implementation.
     */
    private class MutableFunctionSourceGenerator extends FunctionSourceGenerator {

        public MutableFunctionSourceGenerator(Method m, String fullClassName, int level) {
            super(m, fullClassName, level);
        }

        @Override
        protected SourceGenerator getMethodBody(final String[] paramClassNames, final String[] paramClasses, final String[] paramNames) {
            final Method method = getMethod();
            // These bodies go straight into this generator after the declaration line. Returning
            // null tells MethodSourceGenerator.run that no separate body follows.
            if (Mutable.class.isAssignableFrom(method.getDeclaringClass())) {
                if ("getMutator".equals(method.getName())) {
                    level(1).append("return _mutator;").eol();
                } else if ("setMutator".equals(method.getName())) {
                    level(1).append("synchronized(_mutator) {").eol();
                    level(2).append("if (null == param0){").eol();
                    level(3).append("_mutator = EMPTY_MUTATOR;").eol();
                    level(2).append("} else {").eol();
                    level(3).append("_mutator = (Mutable.Mutator)param0;").eol();
                    level(2).append("}").eol();
                    level(1).append("}").eol();
                }
                return null;
            } else {
                return surroundTryCatch(new SourceGenerator(0) {
                    @Override
                    public String run() throws GenerationException {

                        // For a non-abstract int size() the generated body is: Integer result =
                        // null; Method method = this.getClass().getDeclaredMethod("size");
                        // getMutator().onBeforeMethod(this, method); if
                        // (getMutator().hasMethodSubstitute(this, method)) { result = (Integer)
                        // getMutator().onInsteadMethod(this, method); } else { result =
                        // super.size(); } result = (Integer) getMutator().onAfterMethod(this,
                        // method, result); return result; Abstract methods omit the before and
                        // after hooks and the else branch.
                        final boolean isAbstract = Modifier.isAbstract(method.getModifiers());
                        final boolean isVoid = void.class.equals(method.getReturnType());
                        // The lookup is made on the instance's runtime class. Its checked
                        // NoSuchMethodException is caught by surroundTryCatch.
                        final String methodLookup = "Method method = this.getClass().getDeclaredMethod";
                        // Primitive return types are boxed, so int becomes java.lang.Integer. This
                        // lets result start as null and receive the Object returned by the hooks
                        // through a cast.
                        final String returnType = toCompilable(boxPrimitive(method.getReturnType()).getTypeName());

                        //\\  Method set-up \\//
                        if (!isVoid) {
                            level().append(returnType, " result = null;").eol();
                        }

                        level().append(new MethodInvocationSourceGenerator(methodLookup, "\"" + method.getName() + "\"", paramClasses)).append(";").eol();

                        if (!isAbstract) {
                            level().append(new MethodInvocationSourceGenerator("getMutator().onBeforeMethod", "this, method", paramNames)).append(";").eol();
                        }

                        level().append("if (");
                        this.append(new MethodInvocationSourceGenerator("getMutator().hasMethodSubstitute", "this, method", paramNames));
                        this.append(") {").eol();
                        if (!isVoid) {
                            level(1).append("result = (", returnType, ") ").eol();
                        }
                        level(1).append(new MethodInvocationSourceGenerator("getMutator().onInsteadMethod", "this, method", paramNames)).append(";").eol();

                        level().append("}");

                        if (!isAbstract) {
                            this.append(" else {").eol();
                            level(1);
                            if (!isVoid) {
                                this.append("result = ");
                            }
                            this.append(new MethodInvocationSourceGenerator("super." + method.getName(), paramNames)).append(";").eol();

                            level().append("}").eol();

                            if (!isVoid) {
                                level().append("result = (", returnType, ") ").eol();
                            }
                            level().append(new MethodInvocationSourceGenerator("getMutator().onAfterMethod", "this, method, " + (isVoid ? "null" : "result"), paramNames)).append(";").eol();
                        }

                        if (!isVoid) {
                            this.eol().level().append("return result;").eol();
                        }

                        return toString();
                    }
                });
            }
        }

        /**
         * The catch blocks rethrow the lookup's exceptions as IllegalStateException, with the
         * handler indented one level inside the try.
         */
        protected SourceGenerator surroundTryCatch(SourceGenerator g) {
            return new TryCatchSourceGenerator(g, new STR(getLevel() + 2, "throw new IllegalStateException(e);").eol(),
                    getLevel() + 1, NoSuchMethodException.class, SecurityException.class);
        }
    }
}
