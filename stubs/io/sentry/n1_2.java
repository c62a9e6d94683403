// Stand-in for Sentry's renamed SentryItemType, with the wire name of each type.
package io.sentry;

public enum n1_2 {
    Event("event"), ClientReport("client_report"), Unknown("__unknown__");

    final String itemType;

    n1_2(String itemType) {
        this.itemType = itemType;
    }

    static n1_2 of(String type) {
        for (n1_2 value : values()) if (value.itemType.equals(type)) return value;
        return Unknown;
    }
}
