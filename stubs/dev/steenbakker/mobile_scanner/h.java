// Stand-in for a mobile_scanner Kotlin lambda (renamed) taking one value.
package dev.steenbakker.mobile_scanner;

public interface h {
    Object invoke(Object value);
}
