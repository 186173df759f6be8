/*
 * Tests StringSorter's case-blind ordering, both in place and as an array of indices that leaves
 * the names untouched.
 */
package unlimited.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class StringSorterTest {
    @Test
    public void sortsInPlaceWithoutRegardToCase() {
        String[] names = { "delta", "Bravo", "alpha", "Echo", "charlie", "Alpha2" };
        StringSorter.sortStrings(names);
        assertArrayEquals(new String[] { "alpha", "Alpha2", "Bravo", "charlie", "delta", "Echo" }, names);
    }

    @Test
    public void sortsAsAnIndexLeavingTheNamesAlone() {
        String[] names = { "b.txt", "C.txt", "a.txt" };
        // Index 2 (a.txt) comes first and 1 (C.txt) last, so uppercase C does not sort ahead of
        // the lowercase names.
        assertArrayEquals(new int[] { 2, 0, 1 }, StringSorter.sortedIndices(names));
        assertArrayEquals(new String[] { "b.txt", "C.txt", "a.txt" }, names);
        int[] one = { 7 };
        // sortIndices writes over the array it is given: {7} comes back as {0}.
        StringSorter.sortIndices(new String[] { "only" }, one);
        assertArrayEquals(new int[] { 0 }, one);
    }
}
