/*
 * Holds a text buffer and an indentation level that every source builder shares; the chained
 * append, level, eol and flat calls all write into the buffer. Appending another generator runs it
 * and copies its output, so nested generators compose into one text. Subclasses that build in
 * run() append again each time it is called. STR builds in its constructor, so one instance such
 * as COMMA can be run repeatedly.
 */
package com.welmerel.jruntime.srcgen;

import com.welmerel.jruntime.RuntimeClass;

import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Iterator;

public abstract class SourceGenerator {

    /**
     * The trailing dot is kept, so "com.x.A" gives "com.x.", and a name with no dot gives an empty
     * prefix.
     */
    public static final String getPackageName(String className) {
        return toCompilable(className.substring(0, className.lastIndexOf('.') + 1));
    }

    public static final String getSimpleClassName(String className) {
        return className.substring(className.lastIndexOf('.') + 1);
    }

    /**
     * Binary names of nested classes use '$', so "a.B$C" becomes "a.B.C".
     */
    public static final String toCompilable(String text) {
        return text.replace('$', '.');
    }

    public static final String LIBRARY_PACKAGE = getPackageName(RuntimeClass.class.getName());

    /**
     * A member with none of these access flags is package-private.
     */
    protected static final int LANGUAGE_MODIFIERS = Modifier.PUBLIC | Modifier.PRIVATE | Modifier.PROTECTED;

    public final static class STR extends SourceGenerator {

        public STR(int level, String... strs) {
            super(level);

            level().append(strs);
        }

        public STR(String... strs) {
            this(0, strs);
        }

        public static STR build(String... strs) {
            return new STR(strs);
        }
    }

    protected static final STR COMMA = STR.build(", ");
    private final StringBuffer sb;
    private int level;

    public SourceGenerator(int level) {
        this.sb = new StringBuffer();
        this.level = level;
    }

    public SourceGenerator back(int cnt) {
        // Removes the last cnt characters. If cnt exceeds the length of a non-empty buffer, all
        // characters except the first are removed.
        cnt = sb.length() - cnt >= 0 ? cnt : sb.length() - 1;
        sb.delete(sb.length() - cnt, sb.length());
        return this;
    }

    public SourceGenerator append(String... strs) {
        for (String s : strs) {
            sb.append(s);
        }
        return this;
    }

    public SourceGenerator append(SourceGenerator... generators) throws GenerationException {
        for (SourceGenerator g : generators) {
            sb.append(g.run());
        }
        return this;
    }

    public SourceGenerator flat(Iterable<String> iterable, SourceGenerator delim) throws GenerationException {
        for (Iterator<?> it = iterable.iterator(); it.hasNext();) {
            append(it.next().toString());
            if (it.hasNext()) {
                // The delimiter generator runs once between each pair of items, so it must give
                // the same text every time, as STR does.
                append(delim.run());
            }
        }
        return this;
    }

    public SourceGenerator flat(String[] array, SourceGenerator delim) throws GenerationException {
        return flat(Arrays.asList(array), delim);
    }

    public SourceGenerator eol() {
        return append("\n");
    }

    /**
     * Appends level + offs tabs; a total of zero or less appends none.
     */
    public SourceGenerator level(int offs) {
        int l = level + offs;

        while (l-- > 0) {
            append("\t");
        }
        return this;
    }

    public SourceGenerator level() {
        return level(0);
    }

    protected void setLevel(int newLevel) {
        level = newLevel;
    }

    protected int getLevel() {
        return level;
    }

    @Override
    public String toString() {
        return sb.toString();
    }

    public String run() throws GenerationException {
        return sb.toString();
    }
}
