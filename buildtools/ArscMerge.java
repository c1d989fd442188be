/*
 * Merges two compiled Android resource tables into one apk. main slices each table into its
 * header, its global string pool and its package chunks. mergePools appends the host pool's
 * strings after the app's, and shiftStrings moves every string value in the host packages by the
 * app's string count so they still point at the same text. The new header, the merged pool, the
 * app's packages and the shifted host packages are then written in that order, and writeApk packs
 * them as resources.arsc together with both apks' other files.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Build step of home's resources (run by android-res.sh): merges the host table's package (0x7f,
 * the four host resources home's code names by number) into home's resource apk, so that one
 * resource table holds both packages. aapt2 can't write such a table, so:
 * the packages are concatenated, the second table's global value strings are appended to the
 * first's, and the second package's string references are shifted by the first's string count.
 * Files of the second apk (its res/ files) are copied in too.
 *
 *   java ArscMerge.java <app.apk> <host.apk> <out.apk>
 */
public class ArscMerge {
    /**
     * Chunk type ids, value codes and flag bits that the walk compares against; NO_ENTRY is -1 as
     * an int, matched against entry offsets.
     */
    static final int STRING_POOL = 0x0001, PACKAGE = 0x0200, TYPE = 0x0201;
    static final int TYPE_STRING = 0x03, FLAG_COMPLEX = 0x0001, NO_ENTRY = 0xffffffff;

    public static void main(String[] args) throws IOException {
        byte[] app = read(args[0], "resources.arsc"), host = read(args[1], "resources.arsc");
        ByteBuffer a = le(app), h = le(host);
        // Offset 2 of the table header holds its own header size, and the global string pool
        // starts right after it.
        int aPool = a.getShort(2) & 0xffff, hPool = h.getShort(2) & 0xffff;
        // Offset 4 of any chunk holds its total size.
        int aPoolSize = a.getInt(aPool + 4), hPoolSize = h.getInt(hPool + 4);
        // The app pool's string count becomes the shift: with 100 app strings, host string 2
        // becomes 102 in the merged pool.
        int shift = a.getInt(aPool + 8);
        byte[] pool = mergePools(slice(app, aPool, aPoolSize), slice(host, hPool, hPoolSize));
        // Everything after the host's pool is taken whole as its package chunks.
        byte[] hostPackages = slice(host, hPool + hPoolSize, host.length - hPool - hPoolSize);
        // This writes into the array that hostPackages wraps, so the shifted bytes are the ones
        // written out below.
        shiftStrings(le(hostPackages), shift);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteBuffer header = le(new byte[aPool]);
        header.put(app, 0, aPool);
        // The new total size is the header, the merged pool, the app's packages and the host's
        // packages; offset 8 then gets the sum of both package counts.
        int size = aPool + pool.length + (app.length - aPool - aPoolSize) + hostPackages.length;
        header.putInt(4, size);
        header.putInt(8, a.getInt(8) + h.getInt(8));
        out.write(header.array());
        out.write(pool);
        // The app's packages keep their place and their string indices, since the app's strings
        // stay first in the pool.
        out.write(app, aPool + aPoolSize, app.length - aPool - aPoolSize);
        out.write(hostPackages);
        writeApk(args[0], args[1], args[2], out.toByteArray());
    }

    /** The first pool with the second's strings appended (no styles may come from the second). */
    static byte[] mergePools(byte[] p1, byte[] p2) {
        ByteBuffer b1 = le(p1), b2 = le(p2);
        // Pool header fields: string count at 8, style count at 12, flags at 16, string data start
        // at 20 and style data start at 24.
        int n1 = b1.getInt(8), styles1 = b1.getInt(12), flags1 = b1.getInt(16), start1 = b1.getInt(20), stylesStart1 = b1.getInt(24);
        int n2 = b2.getInt(8), flags2 = b2.getInt(16), start2 = b2.getInt(20);
        // Host styles would need their own offsets, and two encodings can't share one pool, so
        // either case stops the build.
        if (b2.getInt(12) != 0 || (flags1 & 0x100) != (flags2 & 0x100)) {
            throw new IllegalStateException("host strings must be unstyled and in the app's encoding");
        }
        // data1 runs from the first pool's string start up to its styles, or to its end, padding
        // included, so host offsets shift by exactly that length.
        int data1 = (styles1 > 0 ? stylesStart1 : p1.length) - start1;
        int data2 = p2.length - start2;
        int headerSize = b1.getShort(2) & 0xffff;
        // The offsets table holds one int per string of both pools plus one per first-pool style:
        // with a 28-byte header, 100 plus 4 strings and no styles, the strings start at 444.
        int start = headerSize + 4 * (n1 + n2 + styles1);
        // Rounded up to 4 bytes, so 500 plus 37 becomes 540.
        int data = (data1 + data2 + 3) & ~3;
        int styleBytes = styles1 > 0 ? p1.length - stylesStart1 : 0;
        ByteBuffer out = le(new byte[start + data + styleBytes]);
        out.put(p1, 0, headerSize);
        out.putInt(4, out.capacity());
        out.putInt(8, n1 + n2);
        out.putInt(16, flags1 & ~1);
        out.putInt(20, start);
        // The style area follows the padded string data; the field is 0 when there are no styles.
        out.putInt(24, styles1 > 0 ? start + data : 0);
        out.position(headerSize);
        for (int i = 0; i < n1; i++) out.putInt(b1.getInt(headerSize + 4 * i));
        // Host offsets are relative to the string data start, so each one moves past the first
        // pool's data.
        for (int i = 0; i < n2; i++) out.putInt(data1 + b2.getInt((b2.getShort(2) & 0xffff) + 4 * i));
        // Style offsets are relative to the style area, which moves as a whole, so they are copied
        // unchanged.
        for (int i = 0; i < styles1; i++) out.putInt(b1.getInt(headerSize + 4 * (n1 + i)));
        out.put(p1, start1, data1);
        out.put(p2, start2, data2);
        // Skips the padding bytes, left at zero, so the style area starts at its 4-aligned place.
        out.position(start + data);
        if (styleBytes > 0) out.put(p1, stylesStart1, styleBytes);
        return out.array();
    }

    /** Adds shift to every global string reference in the package chunks' values. */
    static void shiftStrings(ByteBuffer b, int shift) {
        // Walks the top-level chunks by their size fields and skips any that are not packages.
        for (int pkg = 0; pkg < b.capacity(); pkg += b.getInt(pkg + 4)) {
            if ((b.getShort(pkg) & 0xffff) != PACKAGE) continue;
            int end = pkg + b.getInt(pkg + 4);
            // Child chunks begin after the package header; only type chunks hold values.
            for (int c = pkg + (b.getShort(pkg + 2) & 0xffff); c < end; c += b.getInt(c + 4)) {
                if ((b.getShort(c) & 0xffff) != TYPE) continue;
                // Entries flagged this way are laid out differently, so the build stops rather
                // than misreading them.
                if ((b.get(c + 9) & 1) != 0) throw new IllegalStateException("sparse types are not handled");
                // Offset 12 holds the entry count and offset 16 the start of the entries, relative
                // to the chunk.
                int count = b.getInt(c + 12), entries = c + b.getInt(c + 16);
                int offsets = c + (b.getShort(c + 2) & 0xffff);
                for (int i = 0; i < count; i++) {
                    int off = b.getInt(offsets + 4 * i);
                    // Absent entries have no value to shift.
                    if (off == NO_ENTRY) continue;
                    int e = entries + off;
                    int entrySize = b.getShort(e) & 0xffff;
                    if ((b.getShort(e + 2) & FLAG_COMPLEX) != 0) {
                        // A complex entry's map count is at offset 12; its maps follow the entry
                        // header, each 12 bytes with its value 4 bytes in.
                        int maps = b.getInt(e + 12);
                        for (int m = 0, v = e + entrySize + 4; m < maps; m++, v += 12) shiftValue(b, v, shift);
                    } else {
                        // A simple entry's single value follows its header.
                        shiftValue(b, e + entrySize, shift);
                    }
                }
            }
        }
    }

    static void shiftValue(ByteBuffer b, int value, int shift) {
        // Byte 3 of a value is its data type; only string values have their data, a pool index,
        // moved: index 2 with a shift of 100 becomes 102.
        if ((b.get(value + 3) & 0xff) == TYPE_STRING) b.putInt(value + 4, b.getInt(value + 4) + shift);
    }

    /** The app apk with the merged table (stored, as Android maps it) and the host apk's files. */
    static void writeApk(String appApk, String hostApk, String outApk, byte[] arsc) throws IOException {
        // Keeps the first copy of each path: the merged table first, then the app's entries, then
        // any host files not already present.
        Set<String> names = new HashSet<>();
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(Paths.get(outApk)))) {
            ZipEntry table = new ZipEntry("resources.arsc");
            // A stored entry must have its size and CRC set before putNextEntry, since
            // ZipOutputStream writes them in the local header.
            table.setMethod(ZipEntry.STORED);
            table.setSize(arsc.length);
            CRC32 crc = new CRC32();
            crc.update(arsc);
            table.setCrc(crc.getValue());
            zip.putNextEntry(table);
            zip.write(arsc);
            names.add("resources.arsc");
            for (String apk : new String[]{appApk, hostApk}) {
                try (ZipFile in = new ZipFile(apk)) {
                    for (Enumeration<? extends ZipEntry> e = in.entries(); e.hasMoreElements(); ) {
                        ZipEntry entry = e.nextElement();
                        // This skips both apks' own resources.arsc, because the merged table was
                        // added first.
                        if (!names.add(entry.getName())) continue;
                        // Copied files get fresh entries, so they are written with the stream's
                        // default method and not their source's.
                        zip.putNextEntry(new ZipEntry(entry.getName()));
                        try (InputStream s = in.getInputStream(entry)) {
                            s.transferTo(zip);
                        }
                    }
                }
            }
        }
    }

    static byte[] read(String apk, String name) throws IOException {
        try (ZipFile zip = new ZipFile(apk); InputStream in = zip.getInputStream(zip.getEntry(name))) {
            return in.readAllBytes();
        }
    }

    static byte[] slice(byte[] b, int from, int length) {
        byte[] out = new byte[length];
        System.arraycopy(b, from, out, 0, length);
        return out;
    }

    /**
     * Resource tables are little-endian, so every buffer here is read and written in that byte
     * order.
     */
    static ByteBuffer le(byte[] b) {
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    }
}
