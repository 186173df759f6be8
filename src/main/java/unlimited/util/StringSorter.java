package unlimited.util;

/**
* StringSorter sorts an array of strings case-insensitively. It uses a heapsort algorithm
* and is O(n lg n).
*
*/


public class StringSorter {
    /**
     * @param i element index
     * @return the array index of the left child
     */
    private static int leftChild(int i) {
        return 2 * i + 1;
    }

    /**
     * @param i element index
     * @return the array index of the rght child
     */
    private static int rightChild(int i) {
        return 2 * i + 2;
    }

    /**
     * Sorts the array of Strings referenced by data[].
     * @param data  the array to be sorted
     */
    public static void sortStrings(String[] data) {
        // Sorts in place. Each comparison lowercases both strings with the default locale. Strings
        // that are equal after lowercasing keep no defined order, and a null element throws
        // NullPointerException.
        String large;
        int len = data.length;
        if(len <= 1) {
            return;
        }
        // Despite its name, this is the highest index still inside the heap. It drops by one each
        // time the maximum is moved out.
        int nextToLast = len - 1;
        //The start element is the last one that has a child.
        //Array data[] indexes from 0 to len-1.
        int start = len / 2;
        // start is decremented before use, so sifting begins at len/2 - 1, the last node with a
        // child. For len 5 that is index 1, then index 0.
        do {
            start--;
            int largest = start;
            int parent = 0;
            int lchild = 0;
            int rchild = 0;
            // Sift-down: swap the node with its larger child until no child is larger or there are
            // no children.
            do {
                parent = largest;
                lchild = leftChild(parent);
                rchild = rightChild(parent);
                if(lchild <= nextToLast && data[lchild].toLowerCase().compareTo(data[parent].toLowerCase()) > 0) {
                    largest = lchild;
                }
                if(rchild <= nextToLast && data[rchild].toLowerCase().compareTo(data[largest].toLowerCase()) > 0) {
                    largest = rchild;
                }
                //largest is either parent or one of its children.
                if(largest != parent) {
                    large = data[largest];
                    data[largest] = data[parent];
                    data[parent] = large;
                }
            } while(largest != parent);
        } while(start > 0);

        int last = len;
        do {
            // Shrinking the heap before the swap keeps the moved maximum out of later sifts. The
            // loop ends when only index 0 remains, which then holds the smallest element.
            nextToLast--;
            last--;
            //The initial arrangement is now a heap.
            //Switch the first element with the one at the end.
            large = data[last];
            data[last] = data[0];
            data[0] = large;
            //Now repeat the heap arrangement of the modified array, but leaving out the last element
            int largest = 0;
            int parent = 0;
            int lchild = 0;
            int rchild = 0;
            do {
                parent = largest;
                lchild = leftChild(parent);
                rchild = rightChild(parent);
                if(lchild <= nextToLast && data[lchild].toLowerCase().compareTo(data[parent].toLowerCase()) > 0) {
                    largest = lchild;
                }
                if(rchild <= nextToLast && data[rchild].toLowerCase().compareTo(data[largest].toLowerCase()) > 0) {
                    largest = rchild;
                }
                //largest is either parent or one of its children.
                if(largest != parent) {
                    large = data[largest];
                    data[largest] = data[parent];
                    data[parent] = large;
                }
            } while(largest != parent);
            //again the array has a heap arrangement except for the first element that has been added to the
            //sorted block at the end. Repeat the procedure until the heap becomes empty and all are sorted.
        } while(last > 1); //size of last block with one element is sorted
    } //end sort strings

    /**
     * Creates an array of indices that represents the sort order of the strings array sorted in alphabetical order.
     * It does this without modifying the original array or creating a copy.
     * @param strings the array of strings to be sorted
     * @return an index array that can be used to get any item of strings in sorted order.
     */
    public static int[] sortedIndices(String[] strings) {
        // Leaves strings unchanged. index[k] is the position in strings of the k-th element in
        // case-insensitive order. For {"b", "A", "c"} the result is {1, 0, 2}.
        int index[] = new int[strings.length];
        sortIndices(strings, index);
        return index;
    } //end sorted indices

    /** Creates an array of indices that represents the sort order of the strings array sorted in alphabetical order.
     * It does this without modifying the original array or creating a copy.
     * @param strings the array of strings to be sorted
     * @param index the index array that can be used to get any item of strings in sorted order. It must be of the same length as strings.
     *
     */
    public static void sortIndices(String[] strings, int[] index) {
        // index must be at least as long as strings. Only its first strings.length entries are
        // written.
        int large;
        int len = strings.length;
        if(len <= 1) {
            if(len == 1)
                //Sort has no purpose for one or zero elements, but we have to return the index.
            {
                index[0] = 0;
            }
            return;
        }
        int nextToLast = len - 1;
        int start = len / 2;
        for(int i = 0; i < len; i++)
            //Start from the identity index map.
        {
            index[i] = i;
        }
        do {
            start--;
            int largest = start;
            int parent = 0;
            int lchild = 0;
            int rchild = 0;
            do {
                parent = largest;
                lchild = leftChild(parent);
                rchild = rightChild(parent);
                if(lchild <= nextToLast && strings[index[lchild]].toLowerCase().compareTo(strings[index[parent]].toLowerCase()) > 0) {
                    largest = lchild;
                }
                if(rchild <= nextToLast && strings[index[rchild]].toLowerCase().compareTo(strings[index[largest]].toLowerCase()) > 0) {
                    largest = rchild;
                }
                //largest is either parent or one of its children.
                if(largest != parent) {
                    large = index[largest];
                    index[largest] = index[parent];
                    index[parent] = large;
                }
            } while(largest != parent);
        } while(start > 0);

        // The same heapsort as sortStrings, except that only index entries move and strings are
        // read through index.
        int last = len;
        do {
            nextToLast--;
            last--;
            large = index[last];
            index[last] = index[0];
            index[0] = large;
            int largest = 0;
            int parent = 0;
            int lchild = 0;
            int rchild = 0;
            do {
                parent = largest;
                lchild = leftChild(parent);
                rchild = rightChild(parent);
                if(lchild <= nextToLast && strings[index[lchild]].toLowerCase().compareTo(strings[index[parent]].toLowerCase()) > 0) {
                    largest = lchild;
                }
                if(rchild <= nextToLast && strings[index[rchild]].toLowerCase().compareTo(strings[index[largest]].toLowerCase()) > 0) {
                    largest = rchild;
                }
                //largest is either parent or one of its children.
                if(largest != parent) {
                    large = index[largest];
                    index[largest] = index[parent];
                    index[parent] = large;
                }
            } while(largest != parent);
        } while(last > 1); //size of last block with one element is sorted
    } //end sort index

}
