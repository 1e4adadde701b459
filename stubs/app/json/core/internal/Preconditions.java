// Stand-in for the null check that app/reflect/TypeToken uses: hands on to Gson's own
// com.google.gson.internal.$Gson$Preconditions.
package app.json.core.internal;

import com.google.gson.internal.$Gson$Preconditions;

public final class Preconditions {
    public static <T> T checkNotNull(T obj) {
        return $Gson$Preconditions.checkNotNull(obj);
    }
}
