/*
 * Orders byte arrays. Mode 0 compares signed bytes from the start, then puts the shorter array
 * first, and sorts null before non-null. Any other mode compares lengths first, then bytes.
 */
package app.bytes;

import java.util.Comparator;

public final class ByteArrayComparator implements Comparator {
    public final int mode;

    public ByteArrayComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (mode) {
            case 0 -> {
                var a = (byte[]) first;
                var b = (byte[]) second;
                if (a == b) {
                    return 0;
                } else if (a == null) {
                    return -1;
                } else if (b == null) {
                    return 1;
                } else {
                    for (var i = 0; i < Math.min(a.length, b.length); i++) {
                        if (a[i] != b[i]) {
                            // Bytes are signed here, so 0x80 (-128) sorts before 0x00; e.g. {1,2}
                            // against {5} returns 1 - 5 = -4.
                            return a[i] - b[i];
                        }
                    }
                    return (a.length != b.length) ? (a.length - b.length) : 0;
                }
            }
        }
        var a = (byte[]) first;
        var b = (byte[]) second;
        // In this mode a shorter array always comes first, so {1,2} against {5} returns 2 - 1 = 1.
        if (a.length == b.length) {
            for (var i = 0; i < a.length; i++) {
                if (a[i] != b[i]) {
                    return a[i] - b[i];
                }
            }
            return 0;
        }
        return a.length - b.length;
    }
}
