/*
 * Keeps a pool of long-keyed cursors whose key bits are moved by a shared per-bit shift table,
 * deltas. getOrCreate turns a value into an index from the top moved bits and either returns that
 * cached cursor or builds and appends a new one. Each cursor exposes slices of its moved key: bits
 * 8 to 55 from adjust, the low 8 bits as hashCode, bits 0 to 55 for equals, and bits 56 to 63 as
 * the order accepts gives the merge sort of the cache. deltas must be set before any cursor is
 * built, because constructors copy its reference.
 */
package com.telsaria.ampjpb.model;

import java.util.ArrayList;
import java.util.Vector;

public class LongSeed implements Cursor {
    private static Object lock;

    private static ArrayList cache;
    private static Vector attachments;
    static int[] deltas;
    private static long[] bitMasks;
    private Cursor next;
    private long key;
    private long mask;
    private int[] shifts;
    private long[] masks;
    /**
     * getOrCreate keeps the moved bits from this position up to 63, so its index lies in 0..32767.
     */
    private static int offset = 49;
    /**
     * Only cache slots below this count are returned by getOrCreate; slots appended later stay
     * unreachable by index until reset(Session) raises the count.
     */
    private static int instanceCount;
    private static int rebuildPeriod;
    /**
     * Recursion limit for sortRange; ranges split this many levels deep are merged as they stand.
     */
    private static int maxDepth = 8;

    static {
        LongSeed.rebuildPeriod = 128;
        // one single-bit mask per bit position
        bitMasks = new long[64];
        long bit = 1L;
        for (int index = 0; index < 64; index++) {
            bitMasks[index] = bit;
            bit <<= 1;
        }
        lock = new Object();
        attachments = new Vector<>();
        cache = new ArrayList<>();
        registerDefaults();
        registerExtras();
        // Counting after registration makes every registered cursor reachable by index before the
        // first sort.
        LongSeed.instanceCount = cache.size();
        sortInstances();
    }

    public static Object getLock() {
        return lock;
    }

    public static Cursor create(long value, long seed, Object attachment) {
        Session.require(value > 0L);

        Cursor instance = Session.link(wrap(value), wrap(seed));
        if (attachment != null) {
            attachments.add(attachment);
        }
        return instance;
    }

    static Cursor getOrCreate(long value) {
        // For example, a value whose moved bits 49 to 63 are all clear gives index 0, which hits
        // slot 0 once instanceCount is above 0.
        int bk = (int) scramble(value, offset, 63, deltas, bitMasks);

        if (bk < instanceCount) {
            return (Cursor) cache.get(bk);
        }
        // Size 0 also passes, so the first new cursor gets its own copy; after that a fresh copy
        // is taken every 128 appends, and older cursors keep the array they were built with.
        if (cache.size() % rebuildPeriod == 0) {
            deltas = deltas.clone();
        }
        LongSeed res = new LongSeed(value);
        cache.add(res);
        return res;
    }

    private static Cursor wrap(long value) {
        return new LongSeed(value);
    }

    static void reset(Session u1) {
        // Sorting reorders the cache, so after this call an index can map to a different cursor
        // than before.
        instanceCount = cache.size();
        sortInstances();
        u1.finish();
    }

    static void installTable(Session session) {
        sortInstances();
        int[] table = new int[64];
        // The table is published before it is filled, so cursors built from here on share this
        // array.
        deltas = table;
        table[0] = -17;
        table[1] = -37;
        table[2] = -37;
        table[3] = -53;
        table[4] = -51;
        table[5] = -30;
        table[6] = -53;
        table[7] = -34;
        table[8] = -25;
        table[9] = -40;
        table[10] = -6;
        table[11] = -33;
        table[12] = -15;
        table[13] = -45;
        table[14] = -40;
        table[15] = -19;
        table[16] = 6;
        table[17] = 17;
        table[18] = -1;
        table[19] = 1;
        table[20] = -41;
        table[21] = -42;
        table[22] = -2;
        table[23] = -7;
        table[24] = 2;
        table[25] = -3;
        table[26] = -36;
        table[27] = 15;
        table[28] = 3;
        table[29] = -8;
        table[30] = 7;
        table[31] = -15;
        table[32] = -13;
        table[33] = 25;
        table[34] = 19;
        table[35] = 30;
        table[36] = -14;
        table[37] = 8;
        table[38] = 37;
        table[39] = 37;
        table[40] = -7;
        table[41] = 34;
        table[42] = -1;
        table[43] = 1;
        table[44] = 33;
        table[45] = 13;
        table[46] = 15;
        table[47] = 7;
        table[48] = -12;
        table[49] = 40;
        table[50] = 14;
        table[51] = -1;
        table[52] = 1;
        table[53] = -4;
        table[54] = 40;
        table[55] = 51;
        table[56] = 53;
        table[57] = 4;
        table[58] = 45;
        table[59] = 53;
        table[60] = 12;
        table[61] = 41;
        table[62] = 36;
        table[63] = 42;
        session.begin();
    }

    private LongSeed(long key) {
        this.key = key;
        // Keeps the table reference current at construction; a later installTable or clone does
        // not change it.
        this.shifts = deltas;
        this.masks = bitMasks;
    }

    @Override
    public long adjust(long value) {
        // Read before key changes, so the caller gets the slice of the old key.
        long res = mixBits(8, 55);
        key = key ^ value ^ mask;

        if (next != null) {
            // Forwards the same value, so each cursor in the chain mixes in its own mask.
            next.adjust(value);
        }
        return res;
    }

    @Override
    public void reset(long reset) {
        mask = reset;
    }

    @Override
    public void attach(Cursor c) {
        if (this == c) {
            return;
        }
        // Walks to the chain end and appends there; a cursor already met on the way is left out.
        if (next == null) {
            next = c;
        } else {
            next.attach(c);
        }
    }

    @Override
    public int hashCode() {
        // Bits 0 to 7 are a subset of those compared by equals, so equal cursors get equal hash
        // codes in 0..255.
        return (int) foldBits(8);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof LongSeed) {
            return foldBits(56) == ((LongSeed) o).foldBits(56);
        }
        return false;
    }

    @Override
    public boolean accepts(Cursor u2) {
        if (this == u2) {
            return true;
        }
        if (u2 instanceof LongSeed) {
            // Both sides are 0..255, so the difference cannot overflow; true means this sorts
            // before or level with u2.
            return mixBits(56, 63) -
                    ((LongSeed) u2).mixBits(56, 63) <= 0;
        }
        return true;
    }

    @Override
    public int[] getSlots() {
        return shifts;
    }

    private long foldBits(int factor) {
        return mixBits(0, factor - 1);
    }

    private long mixBits(int start, int end) {
        return scramble(key, start, end, shifts, masks);
    }

    // moves each set bit by its delta, then keeps only the bits from start to end
    private static long scramble(long value, int start, int end, int[] deltas, long[] masks) {
        long result = 0;
        int k = deltas.length;
        for (int j = 0; j < k; j++) {
            long t = value & bitMasks[j];
            int bit = deltas[j];

            if (t != 0) {
                if (bit > 0) {
                    t = t >>> bit;
                } else if (bit < 0) {
                    t = t << (~bit + 1);
                }
                result = result | t;
            }
        }

        int p = 64;
        int b = p - 1 - end;
        if (b > 0) {
            result = result << b;
        }
        b = start + p - 1 - end;
        if (b > 0) {
            result = result >>> b;
        }
        return result;
    }

    private static void sortInstances() {
        // The copy is only scratch for merge; an empty cache gives the range 0 to -1, which does
        // nothing.
        sortRange(0, cache.size() - 1, cache, new ArrayList(cache), 0);
    }

    private static void sortRange(int i, int j, ArrayList cursors, ArrayList source, int k) {
        if (i < j) {
            int m = i + (j - i) / 2;
            k++;
            if (k < maxDepth) {
                sortRange(i, m, cursors, source, k);
                sortRange(m + 1, j, cursors, source, k);
            }
            merge(i, m, j, cursors, source);
        }
    }

    private static void merge(int i, int m, int j, ArrayList cursors, ArrayList source) {
        int l = i;
        int k = m + 1;
        int c = i;

        // Snapshot the range first, since the loop below overwrites cursors while reading.
        for (int a = i; a <= j; a++) {
            source.set(a, cursors.get(a));
        }

        while ((l <= m) && (k <= j)) {
            Cursor result;

            // Taking the left element on a tie keeps the sort stable.
            if (((Cursor) source.get(l)).accepts((Cursor) source.get(k))) {
                result = (Cursor) source.get(l++);
            } else {
                result = (Cursor) source.get(k++);
            }
            cursors.set(c, result);

            c++;
        }

        // No loop for the right half is needed, because its leftover elements already sit at their
        // final slots.
        while (l <= m) {
            cursors.set(c, source.get(l));
            c++;
            l++;
        }
    }

}
