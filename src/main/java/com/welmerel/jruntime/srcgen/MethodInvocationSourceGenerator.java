/*
 * Renders a call expression with no semicolon: the name, an optional fixed argument text, then the
 * names joined by commas. For example, "getMutator().onBeforeMethod" with "this, method" and
 * param0 gives "getMutator().onBeforeMethod(this, method, param0)".
 */
package com.welmerel.jruntime.srcgen;

public class MethodInvocationSourceGenerator extends SourceGenerator {

    private String name;

    private String paramsNamesAsString;

    private String[] paramNames;

    public MethodInvocationSourceGenerator(String name, String... paramNames) {
        super(0);
        if (null == name) {
            throw new NullPointerException();
        }

        this.name = name;
        this.paramNames = paramNames;
    }

    public MethodInvocationSourceGenerator(String name, String paramsAsString, String... paramNames) {
        this(name, paramNames);
        paramsNamesAsString = paramsAsString;
    }

    @Override
    public String run() throws GenerationException {
        level().append(name, "(");
        if (null != paramsNamesAsString) {
            append(paramsNamesAsString);
            // A comma follows the fixed text only when names follow it, so no names yields "(this,
            // method)".
            if (paramNames.length > 0) {
                append(COMMA);
            }
        }

        flat(paramNames, COMMA).append(")");

        return toString();
    }
}
