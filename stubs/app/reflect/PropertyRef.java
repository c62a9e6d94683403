// Stand-in for kotlin.reflect.KProperty.
package app.reflect;

public interface PropertyRef {
}
