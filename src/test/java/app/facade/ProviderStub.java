package app.facade;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import router.ServiceLocator;

/**
 * A test's own module: a provider of a route interface that records each call and answers from
 * the test's table (a value, or a function of the arguments); anything else gets 0/false/null.
 */
final class ProviderStub implements InvocationHandler {

    final List<String> calls = new ArrayList<>();
    final Map<String, Object[]> args = new HashMap<>();
    private final Map<String, Object> answers = new HashMap<>();

    ProviderStub answer(String method, Object value) {
        answers.put(method, value);
        return this;
    }

    <T> ProviderStub register(Class<T> type) {
        // Every call on the proxy lands in invoke() below, so all calls to the registered provider
        // are recorded in this one stub.
        Object provider = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this);
        ServiceLocator.getInstance().register(type, type.cast(provider));
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object invoke(Object proxy, Method method, Object[] a) {
        // equals, hashCode and toString are answered here and never recorded, so map lookups or
        // logging of the proxy leave calls unchanged; equals is identity.
        if (method.getDeclaringClass() == Object.class) {
            return method.getName().equals("equals") ? proxy == a[0]
                    : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "ProviderStub";
        }
        calls.add(method.getName());
        // Keeps only the latest arguments per method name, with overloads sharing one key; the
        // array is null for a method without parameters.
        args.put(method.getName(), a);
        Object answer = answers.get(method.getName());
        if (answer instanceof Function) {
            return ((Function<Object[], Object>) answer).apply(a);
        }
        if (answer != null) {
            return answer;
        }
        // Unanswered calls get false for boolean, 0 for int and null otherwise, so a method
        // returning another primitive needs an answer or the proxy call throws
        // NullPointerException.
        Class<?> type = method.getReturnType();
        return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
    }

    /** Takes the providers of these interfaces out of the locator (it has no call for that). */
    static void unregister(Class<?>... types) throws Exception {
        for (Field field : ServiceLocator.class.getDeclaredFields()) {
            // Every non-static Map field of the locator instance is taken as a provider table
            // keyed by interface.
            if (Map.class.isAssignableFrom(field.getType()) && !Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                Map<?, ?> providers = (Map<?, ?>) field.get(ServiceLocator.getInstance());
                for (Class<?> type : types) {
                    providers.remove(type);
                }
            }
        }
    }

    /**
     * Forgets a singleton that captured its provider when it was built (the test sandbox is
     * shared), so that its next getInstance() looks the provider up again.
     */
    static void resetSingleton(Class<?> type) throws Exception {
        for (Field field : type.getDeclaredFields()) {
            int mod = field.getModifiers();
            // Clears every static field that can hold null and can be set, not just an instance
            // field; final, primitive and String fields are left alone.
            if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()
                    && field.getType() != String.class) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }
}
