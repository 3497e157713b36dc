/*
 * Packs a labelled list of byte arrays into one binary blob and keeps both the blob and private
 * copies of the entries. pack sorts the caller's list in place with the mode 0 comparator, so the
 * same set of entries gives the same bytes whatever order they arrived in. equals and hashCode
 * look only at the packed data.
 */
package app.bytes;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public final class ByteArrayBundle {
    public final byte[] data;
    public final ArrayList<byte[]> entries;

    /**
     * Each entry is copied, so changing the caller's arrays later does not affect this bundle;
     * data is stored without copying.
     */
    public ByteArrayBundle(final byte[] data, final ArrayList entries) {
        this.data = data;
        this.entries = new ArrayList<>(entries.size());
        for (Object entry : entries) {
            byte[] entry1 = (byte[]) entry;
            this.entries.add(Arrays.copyOf(entry1, entry1.length));
        }
    }

    @SuppressWarnings("unchecked")
    public static ByteArrayBundle pack(final String label, final ArrayList entries) throws IOException {
        entries.sort(new ByteArrayComparator(0));

        var output = new ByteArrayOutputStream();
        var stream = new DataOutputStream(output);
        // Layout is writeUTF label, entry count, then each entry as an int length and its bytes;
        // e.g. {2,3} and {1} sort to {1},{2,3} and write count 2, len 1, 01, len 2, 02 03.
        stream.writeUTF(label);
        stream.writeInt(entries.size());
        for (byte[] entry : (ArrayList<byte[]>) entries) {
            stream.writeInt(entry.length);
            stream.write(entry);
        }
        stream.flush();

        return new ByteArrayBundle(output.toByteArray(), entries);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        var that = (ByteArrayBundle) o;
        return Arrays.equals(data, that.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }
}
