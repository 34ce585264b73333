package com.welmerel.jruntime;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.tools.JavaFileObject;

/**
 * Represents a container for the intermediate compiled representation (byte code) of a compiled at run time class.
 *
 * @see JavaRuntimeFileObject
 * @see RuntimeJavaFileManager
 */
public class ClassRuntimeFileObject extends JavaRuntimeFileObject {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream(); // Byte code written by the compiler

    /**
     * @param className Java qualified name of the compiled class.
     */
    public ClassRuntimeFileObject(String className) {
        // The CLASS kind gives the file object URI a ".class" extension.
        super(className, JavaFileObject.Kind.CLASS);
    }

    /**
     * @return The stream the compiler writes the byte code into.
     */
    @Override
    public OutputStream openOutputStream() {
        // The same buffer is returned on every call, so a second write appends to earlier bytes.
        return bytes;
    }

    /**
     * @return The byte code of the compiled class.
     */
    public byte[] getBytes() {
        // Returns a copy, which is empty until the compiler has written.
        return bytes.toByteArray();
    }
}
