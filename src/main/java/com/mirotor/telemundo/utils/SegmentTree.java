package com.mirotor.telemundo.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Interval lookups over inclusive [start, end] ranges, such as captions by second.
 */
public class SegmentTree {

    /**
     * One inclusive range with its payload. Subclasses say how two overlapping entries merge and how
     * an entry is cut down to a sub-range.
     */
    public static abstract class Data {
        protected long start;
        protected long end;

        public Data(long start, long end) {
            this.start = start;
            this.end = end;
        }

        /**
         * Merges data into this entry and returns the merged entry.
         */
        public abstract Data combined(Data data);

        public abstract Data copy();

        /**
         * This entry cut down to [start, end], or null when that range is not inside it.
         */
        public abstract Data query(long start, long end);
    }

    /**
     * A segment tree over the span of the given entries whose nodes are made only where an entry
     * lands. Each entry is stored in the few nodes whose ranges together make up its own, so the
     * nodes on the path from the root to a point hold exactly the entries covering that point.
     */
    public static class DynamicSegmentTree<T extends Data> {

        private static class Node {
            final long low;
            final long high;
            Node left = null;
            Node right = null;
            final List<Data> entries = new ArrayList<Data>();

            Node(long low, long high) {
                this.low = low;
                this.high = high;
            }

            long middle() {
                return low + (high - low) / 2;
            }
        }

        private Node root = null;

        public DynamicSegmentTree(List<T> entries) {
            if (entries.isEmpty()) {
                return;
            }
            long low = entries.get(0).start;
            long high = entries.get(0).end;
            for (T entry : entries) {
                low = Math.min(low, entry.start);
                high = Math.max(high, entry.end);
            }
            root = new Node(low, high);
            for (T entry : entries) {
                // An entry that ends before it starts covers nothing.
                if (entry.start <= entry.end) {
                    insert(root, entry);
                }
            }
        }

        private void insert(Node node, Data entry) {
            if (entry.start <= node.low && node.high <= entry.end) {
                node.entries.add(entry);
                return;
            }
            long middle = node.middle();
            if (entry.start <= middle) {
                if (node.left == null) node.left = new Node(node.low, middle);
                insert(node.left, entry);
            }
            if (entry.end > middle) {
                if (node.right == null) node.right = new Node(middle + 1, node.high);
                insert(node.right, entry);
            }
        }

        /**
         * The entries covering point merged into one (in no fixed order; combined decides the
         * result) and cut down to [point, point], or null when none covers it. The stored entries
         * are left as they are: merging works on copies.
         */
        public Data query(long point) {
            Data result = null;
            Node node = root;
            while (node != null && node.low <= point && point <= node.high) {
                for (Data entry : node.entries) {
                    result = result == null ? entry.copy() : result.combined(entry);
                }
                node = point <= node.middle() ? node.left : node.right;
            }
            return result == null ? null : result.query(point, point);
        }
    }
}
