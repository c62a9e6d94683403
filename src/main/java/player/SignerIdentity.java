/*
 * A value class holding two sets and a multiple-signers flag, with equals, hashCode and toString
 * all built from those three fields. The constructor takes Sets but stores them as Object, so
 * equality and hashing depend on the sets' own equals and hashCode.
 */
package player;

import java.util.Set;

public final class SignerIdentity {
    public final Object current;
    public final Object history;
    public final boolean hasMultipleSigners;

    public SignerIdentity(Set current, Set history, boolean hasMultipleSigners) {
        this.current = current;
        this.history = history;
        this.hasMultipleSigners = hasMultipleSigners;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SignerIdentity)) return false;

        SignerIdentity other = (SignerIdentity) obj;
        // The set fields are dereferenced without null checks, so both must be non-null for equals
        // and hashCode to work.
        if (!this.current.equals(other.current)) return false;
        if (!this.history.equals(other.history)) return false;
        return this.hasMultipleSigners == other.hasMultipleSigners;
    }

    @Override
    public int hashCode() {
        int hash = this.current.hashCode();
        // Uses the usual 31 multiplier. For set hashes 1 and 2 with the flag false, the result is
        // (31*1+2)*31 + 1237 = 2260.
        int result = 31 * hash + this.history.hashCode();
        result = 31 * result + Boolean.hashCode(this.hasMultipleSigners);
        return result;
    }

    @Override
    public String toString() {
        // Prints, for example, SignerIdentity(current=[a], history=[], hasMultipleSigners=false).
        StringBuilder sb = new StringBuilder();
        sb.append("SignerIdentity(current=");
        sb.append(this.current);
        sb.append(", history=");
        sb.append(this.history);
        sb.append(", hasMultipleSigners=");
        sb.append(this.hasMultipleSigners);
        sb.append(')');
        return sb.toString();
    }
}
