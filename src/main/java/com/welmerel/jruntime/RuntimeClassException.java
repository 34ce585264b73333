/*
 * Checked exception raised by RuntimeClass and base of CompilationException; its four constructors
 * pass message and cause straight to Exception.
 */
package com.welmerel.jruntime;

/**
 * Exceptions thrown by {@link RuntimeClass}.
 */
public class RuntimeClassException extends Exception {

    public RuntimeClassException() { }

    public RuntimeClassException(String message) {
        super(message);
    }

    public RuntimeClassException(Throwable cause) {
        super(cause);
    }

    public RuntimeClassException(String message, Throwable cause) {
        super(message, cause);
    }
}
