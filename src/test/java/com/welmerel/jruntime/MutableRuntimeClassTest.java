/*
 * Tests that MutableRuntimeClass builds subclasses of non-final classes, optionally adding
 * interfaces, and that each instance routes calls through its mutator. The mutator's before hook
 * sees the call, a substitute can replace the result, and the after hook can rewrite the result.
 * Further tests check that a final class is refused, that a plain SimpleMutator leaves inherited
 * behaviour as it is, and that InvocationLogger writes a begin line and an end line for each call,
 * including nested ones.
 */
package com.welmerel.jruntime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welmerel.jruntime.fixture.Score;
import com.welmerel.jruntime.mutator.InvocationLogger;
import com.welmerel.jruntime.mutator.SimpleMutator;
import com.welmerel.jruntime.srcgen.GenerationException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntSupplier;
import java.util.stream.Collectors;

import org.junit.Test;

public class MutableRuntimeClassTest {

    @Test
    public void mutatorWatchesChangesAndReplacesMethods() throws Exception {
        List<String> calls = new ArrayList<>();
        // The subclass also implements IntSupplier and is built through the base constructor that
        // takes an int, here with 4.
        Score score = new MutableRuntimeClass<>(Score.class, IntSupplier.class).newInstance(new SimpleMutator() {
            @Override
            public void onBeforeMethod(Object instance, Method method, Object... params) {
                // deepToString is used so that an array argument prints its contents; a long[]
                // holding 3 appears as [[3]].
                calls.add(method.getName() + Arrays.deepToString(params));
            }

            @Override
            public Object onAfterMethod(Object instance, Method method, Object result, Object... params) {
                // Only getPoints is rewritten, so a base result of 4 becomes 40 and every other
                // result passes through unchanged.
                return "getPoints".equals(method.getName()) ? (Integer) result * 10 : result;
            }

            @Override
            public boolean hasMethodSubstitute(Object instance, Method method, Object... params) {
                // For these two methods onInsteadMethod supplies the result, so both calls return
                // 99 whatever the base class would give.
                return "total".equals(method.getName()) || "getAsInt".equals(method.getName());
            }

            @Override
            public Object onInsteadMethod(Object instance, Method method, Object... params) {
                return 99;
            }
        }, new Class<?>[]{int.class}, 4);

        assertEquals(40, score.getPoints());
        assertEquals(99, score.total());
        assertEquals(99, ((IntSupplier) score).getAsInt());
        score.twice(new long[]{3});
        // total is listed although it was substituted, so the before hook runs even for replaced
        // methods; the list has no getAsInt entry.
        assertEquals(Arrays.asList("getPoints[]", "total[]", "twice[[3]]"), calls);

        ((Mutable) score).setMutator(null);
        // Passing null does not leave the mutator unset: the empty mutator takes its place, and
        // getPoints then returns the unscaled 4.
        assertSame(Mutable.EMPTY_MUTATOR, ((Mutable) score).getMutator());
        assertEquals(4, score.getPoints());
    }

    @Test(expected = GenerationException.class)
    public void finalClassIsRefused() throws Exception {
        // String is final and cannot be subclassed, so construction fails before any instance
        // exists.
        new MutableRuntimeClass<>(String.class);
    }

    @Test
    public void ordinaryBaseClassesBecomeMutable() throws Exception {
        Score score = new MutableRuntimeClass<>(Score.class).newInstance(new SimpleMutator(), new Class<?>[]{int.class}, 2);
        // With a mutator that changes nothing, the results must match the base class, so the
        // expected values come from Score itself.
        assertArrayEquals(new long[]{2, 4}, score.twice(new long[]{1, 2}));
        assertEquals(3, score.total());
        assertEquals(0, score.compareTo(new Score(2)));

        ArrayList<String> list = new MutableRuntimeClass<>(ArrayList.class).newInstance(new SimpleMutator());
        list.addAll(Arrays.asList("a", "b", "c"));
        // Clearing a sublist view removes "a" from the subclass instance, which shows that
        // inherited list internals still work.
        list.subList(0, 1).clear();
        assertEquals(Arrays.asList("b", "c"), list.stream().collect(Collectors.toList()));
    }

    @Test
    public void invocationLoggerLogsBeginAndEnd() throws Exception {
        List<String> lines = new ArrayList<>();
        InvocationLogger logger = new InvocationLogger() {
            @Override
            protected synchronized void log(String message) {
                lines.add(message);
            }
        };
        Score score = new MutableRuntimeClass<>(Score.class).newInstance(logger);
        score.getPoints();

        assertEquals(2, lines.size());
        // The begin line names the method and its parameter list, followed by a number in
        // parentheses.
        assertTrue(lines.get(0).matches("Method \"getPoints\\(\\)\": begin \\(\\d+\\)\\."));
        assertTrue(lines.get(1).matches("Method \"getPoints\\(\\)\": end \\(\\d+\\)\\. Execution time = \\d+ ms\\."));

        // The hash of a list calls the same method of the nested list
        MutableRuntimeClass<ArrayList> lists = new MutableRuntimeClass<>(ArrayList.class);
        ArrayList<Object> outer = lists.newInstance(logger);
        outer.add(lists.newInstance(logger));
        lines.clear();
        outer.hashCode();
        // The outer hashCode calls the nested list's hashCode, so both calls log a begin and an
        // end, which makes four lines. The outer end comes last.
        assertEquals(4, lines.size());
        assertTrue(lines.get(3).endsWith(" ms."));
    }
}
