/*
 * Holds the name of a class that failed to compile along with the compiler's diagnostics, and
 * toString lists each diagnostic message on its own line.
 */
package com.welmerel.jruntime;

import java.util.List;
import java.util.Locale;

import javax.tools.Diagnostic;
import javax.tools.JavaFileObject;

public class CompilationException extends RuntimeClassException {
    private String className;
    private List<Diagnostic<? extends JavaFileObject>> diagnostics;

    public CompilationException(String className, List<Diagnostic<? extends JavaFileObject>> diagnostics) {
        // diagnostics must be non-null, because its size goes into the message; for example, two
        // diagnostics give "... because 2 error(s):".
        super("Unable to compile class " + className + " because " + diagnostics.size() + " error(s):");

        this.className = className;
        this.diagnostics = diagnostics;
    }

    public List<Diagnostic<? extends JavaFileObject>> getDiagnostics() {
        return diagnostics;
    }

    public String getClassName() {
        return className;
    }

    @Override
    public String toString() {
        // Starts from the superclass text, then adds each diagnostic message in the default
        // locale, one per line.
        StringBuffer buf = new StringBuffer(super.toString() + "\n");

        for (Diagnostic d : diagnostics)
            buf.append(d.getMessage(Locale.getDefault())).append("\n");

        return buf.toString();
    }
}
