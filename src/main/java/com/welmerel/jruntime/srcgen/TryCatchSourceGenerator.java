/*
 * Wraps generated code in a try block with one catch per listed exception type and an optional
 * finally. The code and handlers are re-indented one level inside this generator before they run.
 * A null handler becomes "throw new RuntimeException(e);".
 */
package com.welmerel.jruntime.srcgen;

public class TryCatchSourceGenerator extends SourceGenerator {

    private SourceGenerator source;

    private SourceGenerator exceptionHandler;

    private SourceGenerator finallyHandler;

    private Class<? extends Throwable>[] exceptions;

    public TryCatchSourceGenerator(SourceGenerator code, SourceGenerator exceptionHandler, int level, Class<? extends Throwable>... exceptions) {
        this(code, exceptionHandler, null, level, exceptions);
    }

    public TryCatchSourceGenerator(SourceGenerator code, SourceGenerator exceptionHandler, SourceGenerator finallyHandler, int level, Class<? extends Throwable>... exceptions) {
        super(level);
        this.source = code;
        this.exceptionHandler = exceptionHandler;
        this.finallyHandler = finallyHandler;
        this.exceptions = exceptions;
    }

    @Override
    public String run() throws GenerationException {
        level().append("try {").eol();

        if (null != source) {
            source.setLevel(getLevel() + 1);
            append(source);
        }

        level().append("}");

        // With no types listed, a single Throwable catch is written, and the handler keeps its own
        // level because setLevel is called only in the other branch.
        if (0 == exceptions.length) {
            exceptionHandler(Throwable.class, exceptionHandler);
        } else {
            if (null != exceptionHandler) {
                exceptionHandler.setLevel(getLevel() + 1);
            }
            // The same handler generator runs once per type, so it must produce identical text on
            // each run.
            for (Class c : exceptions) {
                exceptionHandler(c, exceptionHandler);
            }
        }

        if (null != finallyHandler) {
            finallyHandler.setLevel(getLevel() + 1);

            append(" finally {").eol();
            append(finallyHandler);
            level().append("}").eol();
        } else {
            // Without a finally block, the line ends after the last catch's closing brace.
            eol();
        }

        return toString();
    }

    private void exceptionHandler(Class exceptionType, SourceGenerator exceptionHandler) throws GenerationException {
        this.append(" catch (" + toCompilable(exceptionType.getName()) + " e) {").eol();
        if (null != exceptionHandler) {
            this.append(exceptionHandler);
        } else {
            level(1).append("throw new RuntimeException(e);").eol();
        }
        level().append("}");
    }
}
