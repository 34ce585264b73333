package com.welmerel.jruntime;

/**
 * Encapsulation of the source definition of the compiled at run time class.
 */
public class SimpleSourceDefinition implements SourceRuntimeFileObject.SourceDefinition {
    protected static final String CLASS_PREFIX = "class";
    protected static final String PACKAGE_PREFIX = "package";

    private String def;
    private String name;

    /**
     * Creates an instance of class SimpleSourceDefinition from the raw source.
     *
     * @param classDef The raw source.
     * @param uniqueName Whether the hash of the source is appended to the class name to make it unique.
     */
    public SimpleSourceDefinition(String classDef, boolean uniqueName) {
        if (null == classDef) {
            throw new NullPointerException("String");
        }

        if (uniqueName) {
            String simpleName = getClassName(classDef);
            // The declared class is renamed with the source's hash so that different sources
            // declaring the same name do not collide in the compiled-name cache. For example, with
            // a hash of 12345, "class Foo {" becomes "class Foo12345 {".
            this.def = classDef.replaceFirst("class\\s+"+simpleName+ "\\s*", "class "+simpleName+String.valueOf(Math.abs(classDef.hashCode())) + " ");
        } else {
            this.def = classDef;
        }

        // The name is read from the possibly renamed source. For example, "package a.b; class Foo"
        // gives "a.b.Foo".
        this.name = getClassPackage(this.def) + getClassName(this.def);
    }

    /**
     * Creates an instance of class SimpleSourceDefinition from the raw source.
     * UniqueName is set to false.
     *
     * @param classDef The raw source.
     */
    public SimpleSourceDefinition(String classDef) {
        this(classDef, false);
    }

    /**
     * @return The raw source of this object.
     */
    @Override
    public String getCode() {
        return def;
    }

    /**
     * @return Java qualified name of the given definition of the class, class name plus package name.
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Extracts package name from a raw source (without 'package' word).
     * Returns empty string if classDef does not contain package definition; otherwise, returns, for example, 'java.lang.'.
     *
     * @param classDef The raw source.
     * @return String representation of the package the given class definition belongs to, followed by a dot.
     */
    protected String getClassPackage(String classDef) {
        String classPackage = "";
        // The first occurrence of the word anywhere in the source is used, and the package runs
        // from there to the next semicolon. For example, "package a.b;" gives "a.b.". With no
        // semicolon after it, substring throws StringIndexOutOfBoundsException.
        if (-1 != classDef.indexOf(PACKAGE_PREFIX)) {
            classPackage = classDef.substring(classDef.indexOf(PACKAGE_PREFIX) + PACKAGE_PREFIX.length()).trim();
            classPackage = classPackage.substring(0, classPackage.indexOf(";")).trim() + ".";
        }
        return classPackage;
    }

    /**
     * Extracts class name from a raw source (without 'class' word).
     * In other words, for source "package java.lang; public class String" returns "String".
     *
     * @param classDef The raw source.
     * @return Java class name.
     * @throws IllegalArgumentException
     */
    protected String getClassName(String classDef) {
        // Everything up to and including the first whole word "class" is dropped; (?s) lets the
        // match span lines. The name is the first run of word characters after it, so "public
        // class Foo<T> extends" gives "Foo".
        String cname = classDef.replaceFirst("(?s)^.*?\\b" + CLASS_PREFIX + "\\b", "").trim();
        String[] res = cname.split("\\W");

        // An empty remainder splits into one empty string, not zero elements, so "" can be
        // returned without this check firing.
        if (0 == res.length) {
            throw new IllegalArgumentException("No class name in the source definition.");
        }

        return res[0];
    }
}
