package com.welmerel.jruntime;

import java.io.IOException;

import javax.tools.JavaFileObject;

/**
 * Represents a container for code to be compiled into a compiled at run time class.
 *
 * @see JavaRuntimeFileObject
 */
public class SourceRuntimeFileObject extends JavaRuntimeFileObject {

    /**
     * <p>
     * A wrapper for a raw source definition as a string with {@link #getName()} method and {@link #getCode()} method.
     * </p>
     *
     * <p>
     * <kbd>getName()</kbd> returns Java qualified name of the given definition of the class, class name plus package name.<br/>
     * <kbd>getCode()</kbd> returns the raw source of the class.
     * </p>
     *
     * @see SimpleSourceDefinition
     * @see JavaFileObject#getCharContent(boolean)
     */
    public interface SourceDefinition {

        /**
         * This string must contain Java qualified name of the given definition of the class, class name plus package name.
         *
         * @return Java qualified name of the given definition of the class, class name plus package name.
         */
        public String getName();

        /**
         * This string must contain a full valid Java code (source of the class).
         *
         * @return The raw source of the class.
         */
        public String getCode();
    }

    private SourceDefinition def; // Encapsulation of a source definition code, provides access to the class name and the source code itself

    /**
     * Wraps the given SourceDefinition into this JavaRuntimeFileObject.<br/>
     *
     * @param def The given SourceDefinition
     * @see SourceDefinition
     */
    protected SourceRuntimeFileObject(SourceDefinition def) {
        // getName is passed to the superclass as this file's name. It must agree with the class
        // declared in getCode, because compiled output is stored and loaded under that name.
        super(def.getName(), JavaFileObject.Kind.SOURCE);
        this.def = def;
    }

    /**
     * @return The object encapsulating source definition.
     */
    public SourceDefinition getDefinition() {
        return def;
    }

    /**
     * @return The character sequence of the source definition code.
     */
    @Override
    public CharSequence getCharContent(boolean ignoreEncodingErrors) throws IOException {
        // The compiler reads the source through this method. ignoreEncodingErrors has no effect
        // because the code is already a String.
        return def.getCode();
    }
}
