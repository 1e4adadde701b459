package app.reflect;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Holds the canonical type, its raw class and a cached hash; equality compares the canonical
 * types.
 */
public class TypeToken<T> {
    final Type runtimeType;
    final Class<? super T> rawType;
    final int hash;

    /**
     * Captures the type argument of an anonymous subclass.
     */
    protected TypeToken() {
        // getClass() is the anonymous subclass, whose generic superclass carries the type argument
        // for T.
        runtimeType = captureTypeArgument(getClass());
        rawType = (Class<? super T>) $Gson$Types.getRawType(runtimeType);
        // The hash is computed once, since runtimeType is final and never changes.
        hash = runtimeType.hashCode();
    }

    /**
     * Wraps the given {@code type} in its canonical form.
     */
    TypeToken(Type type) {
        $Gson$Preconditions.checkNotNull(type);
        runtimeType = $Gson$Types.canonicalize(type);
        rawType = (Class<? super T>) $Gson$Types.getRawType(runtimeType);
        hash = runtimeType.hashCode();
    }

    /**
     * Returns a token for {@code clazz}.
     */
    public static <T> TypeToken<T> of(Class<T> clazz) {
        return new TypeToken<T>(clazz);
    }

    /**
     * Returns a token for {@code type}.
     */
    public static TypeToken<?> ofType(Type type) {
        return new TypeToken<Object>(type);
    }

    /**
     * Returns the canonical first type argument of the generic superclass of {@code point}.
     */
    static Type captureTypeArgument(Class<?> point) {
        Type superclass = point.getGenericSuperclass();
        // A raw subclass has a plain Class as superclass, so there is no type argument to read.
        if (superclass instanceof Class)
            throw new RuntimeException("Missing type parameter.");
        ParameterizedType parameterized = (ParameterizedType) superclass;
        // Index 0 is safe because TypeToken declares exactly one type parameter.
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    /**
     * Returns the raw class of the type.
     */
    public final Class<? super T> getRawType() {
        return rawType;
    }

    /**
     * Returns the canonical type.
     */
    public final Type getType() {
        return runtimeType;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof TypeToken<?> && $Gson$Types.equals(runtimeType, ((TypeToken<?>) o).runtimeType);
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(runtimeType);
    }
}
