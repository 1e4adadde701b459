// Stand-in for the type helpers that app/reflect/TypeToken uses: each hands on to Gson's own
// com.google.gson.internal.$Gson$Types.
package app.json.core.internal;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;

public final class Types {
    public static Type canonicalize(Type type) {
        return $Gson$Types.canonicalize(type);
    }

    public static Class<?> getRawType(Type type) {
        return $Gson$Types.getRawType(type);
    }

    public static boolean equals(Type a, Type b) {
        return $Gson$Types.equals(a, b);
    }

    public static String typeToString(Type type) {
        return $Gson$Types.typeToString(type);
    }
}
