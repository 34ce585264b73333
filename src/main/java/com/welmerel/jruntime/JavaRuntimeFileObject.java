package com.welmerel.jruntime;

import java.net.URI;

import javax.tools.SimpleJavaFileObject;

/**
 * Represents a compiled at run time class file object, source or compiled, which is known by its Java qualified class name.
 *
 * @see SourceRuntimeFileObject
 * @see ClassRuntimeFileObject
 */
public abstract class JavaRuntimeFileObject extends SimpleJavaFileObject {

    private String className; // Java qualified name of the class, class name plus package name

    /**
     * @param className Java qualified name of the class.
     * @param kind      The kind of this file object.
     */
    protected JavaRuntimeFileObject(String className, Kind kind) {
        super(URI.create("string:///" + className.replace('.', '/') + kind.extension), kind);
        this.className = className;
    }

    /**
     * @return Java qualified name of the class, class name plus package name.
     */
    public String getClassName() {
        // This is the dotted name as given, not the URI path.
        return className;
    }
}
