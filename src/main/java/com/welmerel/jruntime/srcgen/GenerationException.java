/*
 * Signals that source for a runtime class cannot be generated, carrying either a message or a
 * cause.
 */
package com.welmerel.jruntime.srcgen;

import com.welmerel.jruntime.RuntimeClassException;

public class GenerationException extends RuntimeClassException {

    public GenerationException(String message) {
        super(message);
    }

    public GenerationException(Throwable cause) {
        super(cause);
    }
}
