package com.welmerel.jruntime.mutator;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InvocationLogger extends SimpleMutator {

    private Map<Method, Long> timings = new ConcurrentHashMap<>();

    public InvocationLogger() {
    }

    @Override
    public void onBeforeMethod(Object instance, Method method, Object... params) {
        long ts = System.currentTimeMillis();
        timings.put(method, ts);
        log(getMethodName(method) + ": begin (" + ts + ").");
    }

    @Override
    public Object onAfterMethod(Object instance, Method method, Object result, Object... params) {
        long ts = System.currentTimeMillis();
        String msg = getMethodName(method) + ": end (" + ts + ").";
        if (timings.containsKey(method)) {
            msg += " Execution time = " + (ts - timings.get(method)) + " ms.";
            timings.remove(method);
        }
        log(msg);
        return result;
    }

    protected synchronized void log(String message) {
        System.out.println(message);
    }

    protected String getMethodName(Method method) {
        StringBuffer sb = new StringBuffer("Method \"");
        sb.append(method.getName()).append("( ");
        for (Class c : method.getParameterTypes()) {
            sb.append(c.getSimpleName()).append(",");
        }
        sb.replace(sb.length() - 1, sb.length(), ")");
        sb.append("\"");
        return sb.toString();
    }
}
