// Stand-in for Kotlin's CallableReference (renamed): a property reference by name.
package kotlin.jvm.internal;

import app.reflect.PropertyRef;

public class b_2 implements PropertyRef {
    private final String name;

    public b_2(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
