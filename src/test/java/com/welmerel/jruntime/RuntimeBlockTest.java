package com.welmerel.jruntime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;

import org.junit.Test;

public class RuntimeBlockTest {

    @Test
    public void runsBlockWithParams() throws Exception {
        assertEquals(7, new RuntimeBlock("return (Integer) params[0] + (Integer) params[1];").invoke(3, 4));
        assertNull(new RuntimeBlock("int x = 1;").invoke());

        try {
            new RuntimeBlock("throw new IllegalArgumentException(\"bad\");").invoke();
            fail();
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        }
    }
}
