/*
 * Checks that ByteArrayBundle.pack gives a result independent of entry order, with a fixed binary
 * layout, and how ByteArrayComparator orders arrays in its two modes.
 */
package app.bytes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class ByteArrayBundleTest {
    private static ArrayList<byte[]> list(byte[]... entries) {
        return new ArrayList<>(Arrays.asList(entries));
    }

    @Test
    public void packsEqualSetsIntoEqualBundles() throws IOException {
        byte[] one = {1};
        byte[] two = {(byte) 0x80, 7};
        // The second pack gets clones in the opposite order, so equality must come from content,
        // not from identity or input order.
        ByteArrayBundle bundle = ByteArrayBundle.pack("keys", list(one, two));
        ByteArrayBundle same = ByteArrayBundle.pack("keys", list(two.clone(), one.clone()));
        assertEquals(bundle, same);
        assertEquals(bundle.hashCode(), same.hashCode());
        assertNotEquals(bundle, ByteArrayBundle.pack("other", list(one, two)));

        // The layout is the name as modified UTF-8, then the entry count, then each entry as an
        // int length and its bytes. {0x80, 7} comes before {1} because 0x80 is -128 as a signed
        // byte; the final -1 shows nothing follows.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bundle.data));
        assertEquals("keys", in.readUTF());
        assertEquals(2, in.readInt());
        assertEquals(2, in.readInt());
        assertEquals((byte) 0x80, in.readByte());
        assertEquals(7, in.readByte());
        assertEquals(1, in.readInt());
        assertEquals(1, in.readByte());
        assertEquals(-1, in.read());

        // Changing the caller's array after packing must not reach the bundle's stored entry.
        two[1] = 9;
        assertArrayEquals(new byte[] {(byte) 0x80, 7}, bundle.entries.get(0));
    }

    @Test
    public void comparatorOrders() {
        // Mode 0 compares signed bytes, puts null before any array including an empty one, and
        // ranks a prefix before the longer array.
        ByteArrayComparator signed = new ByteArrayComparator(0);
        assertTrue(signed.compare(new byte[] {(byte) 0x80}, new byte[] {1}) < 0);
        assertTrue(signed.compare(null, new byte[0]) < 0);
        assertTrue(signed.compare(new byte[] {1}, null) > 0);
        assertTrue(signed.compare(new byte[] {1}, new byte[] {1, 2}) < 0);
        assertEquals(0, signed.compare(new byte[] {1, 2}, new byte[] {1, 2}));

        // Mode 1 ranks shorter arrays first whatever their bytes and compares bytes only when
        // lengths match, so {2,1} follows {1,2}.
        ByteArrayComparator byLength = new ByteArrayComparator(1);
        assertTrue(byLength.compare(new byte[] {9}, new byte[] {1, 2}) < 0);
        assertTrue(byLength.compare(new byte[] {2, 1}, new byte[] {1, 2}) > 0);
        assertEquals(0, byLength.compare(new byte[] {1, 2}, new byte[] {1, 2}));
    }
}
