// Stand-in for an obfuscated JSON serializer class (b.a.a.e): a(src) hands on to Gson's toJson.
package b.a.a;

import com.google.gson.Gson;

public class e {
    public String a(Object src) {
        return new Gson().toJson(src);
    }
}
