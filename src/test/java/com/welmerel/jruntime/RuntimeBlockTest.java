/*
 * Tests that RuntimeBlock runs statements with the given arguments, returns null when the block
 * has no return, and reports an exception thrown by the block wrapped in
 * InvocationTargetException. It also checks that TryCatchSourceGenerator writes a nested exception
 * class in source form.
 */
package com.welmerel.jruntime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welmerel.jruntime.srcgen.TryCatchSourceGenerator;

import java.lang.reflect.InvocationTargetException;

import org.junit.Test;

public class RuntimeBlockTest {

    public static class Refused extends RuntimeException {
    }

    @Test
    public void runsBlockWithParams() throws Exception {
        // The arguments arrive as params[0] and params[1], so 3 and 4 give 7.
        assertEquals(7, new RuntimeBlock("return (Integer) params[0] + (Integer) params[1];").invoke(3, 4));
        assertNull(new RuntimeBlock("int x = 1;").invoke());

        try {
            new RuntimeBlock("throw new IllegalArgumentException(\"bad\");").invoke();
            fail();
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        }
    }

    @Test
    public void nestedExceptionTypesAreCaughtByTheirSourceName() throws Exception {
        String code = new TryCatchSourceGenerator(null, null, 0, Refused.class).run();
        // Class.getName would give RuntimeBlockTest$Refused, which javac rejects, so the catch
        // clause must use the dotted canonical name.
        assertTrue(code.contains(" catch (com.welmerel.jruntime.RuntimeBlockTest.Refused e) {"));
    }
}
