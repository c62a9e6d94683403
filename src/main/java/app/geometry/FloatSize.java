/*
 * An immutable pair of float dimensions with value equality. Two sizes are equal only when both
 * their widths and their heights compare equal with ==. hashCode is built from the bit patterns of
 * the two values, and toString joins them with an "x".
 */
package app.geometry;

import com.google.android.gms.internal.mlkit_vision_barcode.M6;

public final class FloatSize
{
    public final float width;
    public final float height;

    public FloatSize(float width, float height) {
        // M6.c runs on each argument before its field is assigned.
        M6.c(width, "width");
        this.width = width;
        M6.c(height, "height");
        this.height = height;
    }

    @Override
    public final boolean equals(Object object) {
        boolean sameWidth;
        boolean result = false;
        if (this == object) return true;

        if (!(object instanceof FloatSize)) {
            return false;
        }

        FloatSize floatSize = (FloatSize) object;
        if (floatSize.width == this.width) {
            sameWidth = true;
        }
        else {
            sameWidth = false;
        }
        // Height is compared only when the widths match; otherwise result keeps its initial false.
        if (sameWidth) {
            if (floatSize.height == this.height) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public final int hashCode() {
        // XOR is symmetric, so 2x3 and 3x2 get the same hash. Adding 0f turns -0f into 0f, which
        // equals treats as the same size.
        return Float.floatToIntBits(this.width + 0f) ^ Float.floatToIntBits(this.height + 0f);
    }

    @Override
    public final String toString() {
        // Float concatenation keeps the decimal part, so a 2 by 3.5 size prints as "2.0x3.5".
        return this.width + "x" + this.height;
    }
}
