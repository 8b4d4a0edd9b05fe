package com.meizu.flyme.policy.sdk;

/**
 * Distance between two texts: the edit distance over the longer length, 0 for equal texts, 1 for
 * texts with nothing in common. {@link Match}es sort nearest first.
 */
public final class TextSimilarity {

    private TextSimilarity() {
    }

    public static double score(String a, String b) {
        int max = Math.max(a.length(), b.length());
        if (max == 0) {
            return 0;
        }
        int[] row = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            row[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            int diagonal = row[0];
            row[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int above = row[j];
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                row[j] = Math.min(Math.min(row[j - 1] + 1, above + 1), diagonal + cost);
                diagonal = above;
            }
        }
        return (double) row[b.length()] / max;
    }

    /** A candidate value and its distance. */
    public static final class Match<T> implements Comparable<Match<T>> {
        public final double distance;
        public final T value;

        public Match(double distance, T value) {
            this.distance = distance;
            this.value = value;
        }

        @Override
        public int compareTo(Match<T> other) {
            return Double.compare(distance, other.distance);
        }
    }
}
