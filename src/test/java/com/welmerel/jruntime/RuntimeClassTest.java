/*
 * Tests that RuntimeClass compiles a source string into a loaded class and can build instances
 * through the no-argument constructor or a chosen one. It keeps the original source, and on a
 * compile error it throws a CompilationException that carries the class name and diagnostics. It
 * also checks that SimpleSourceDefinition takes the qualified name from the package and class
 * declarations. With its second flag set, it appends the absolute value of the source's hash code
 * to that name.
 */
package com.welmerel.jruntime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.function.Function;
import java.util.function.IntSupplier;

import org.junit.Test;

public class RuntimeClassTest {

    @Test
    public void compilesSourceStringIntoWorkingClass() throws Exception {
        String src = "package demo; public class Greeter implements java.util.function.Function<String, String> {"
                + " private final String greeting;"
                + " public Greeter() { this(\"Hello\"); }"
                + " public Greeter(String greeting) { this.greeting = greeting; }"
                + " public String apply(String name) { return greeting + \", \" + name; } }";
        RuntimeClass<Function<String, String>> rc = new RuntimeClass<>(src);

        assertEquals("demo.Greeter", rc.clazz().getName());
        assertEquals("Hello, Ann", rc.newInstance().apply("Ann"));
        // The parameter-type array selects the String constructor, so "Hi" replaces the default
        // greeting and apply gives "Hi, Ann".
        assertEquals("Hi, Ann", rc.newInstance(new Class<?>[]{String.class}, "Hi").apply("Ann"));
        assertEquals(src, rc.source());
    }

    @Test
    public void badSourceGivesDiagnostics() throws Exception {
        try {
            // The field initializer has no expression, so compilation must fail.
            new RuntimeClass<Object>("package demo; public class Broken { int x = ; }");
            fail();
        } catch (CompilationException e) {
            // The class name is known even though compilation failed, because it is taken from the
            // package and class declarations in the source.
            assertEquals("demo.Broken", e.getClassName());
            assertFalse(e.getDiagnostics().isEmpty());
        }
    }

    @Test
    public void simpleSourceDefinitionNamesTheClass() throws Exception {
        String src = "package demo.classes; public class Three implements java.util.function.IntSupplier { public int getAsInt() { return 3; } }";
        assertEquals("demo.classes.Three", new SimpleSourceDefinition(src).getName());

        SimpleSourceDefinition unique = new SimpleSourceDefinition(src, true);
        // The suffix makes the name depend on the source text, so the same source always yields
        // the same name.
        assertEquals("demo.classes.Three" + Math.abs(src.hashCode()), unique.getName());
        // The test expects the definition with the suffixed name to compile and to return 3 from
        // getAsInt.
        assertEquals(3, new RuntimeClass<IntSupplier>(unique).newInstance().getAsInt());
    }
}
