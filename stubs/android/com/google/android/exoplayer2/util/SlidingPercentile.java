/* Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2, not served here): the members the app calls. */
package com.google.android.exoplayer2.util;

import java.util.ArrayList;
import java.util.List;

/** A weighted percentile over the most recent samples, up to a total weight. */
public class SlidingPercentile {
    private final int maxWeight;
    private final List<float[]> samples = new ArrayList<>();
    private int totalWeight;

    public SlidingPercentile(int maxWeight) {
        this.maxWeight = maxWeight;
    }

    public void addSample(int weight, float value) {
        samples.add(new float[] {weight, value});
        totalWeight += weight;
        while (totalWeight > maxWeight && !samples.isEmpty()) {
            float[] oldest = samples.get(0);
            int excess = totalWeight - maxWeight;
            if (oldest[0] <= excess) {
                samples.remove(0);
                totalWeight -= (int) oldest[0];
            } else {
                oldest[0] -= excess;
                totalWeight -= excess;
            }
        }
    }

    /** The value at the given fraction of the total weight, samples sorted by value; NaN when empty. */
    public float getPercentile(float percentile) {
        List<float[]> sorted = new ArrayList<>(samples);
        sorted.sort((a, b) -> Float.compare(a[1], b[1]));
        float desired = percentile * totalWeight;
        int accumulated = 0;
        for (float[] s : sorted) {
            accumulated += (int) s[0];
            if (accumulated >= desired) {
                return s[1];
            }
        }
        return sorted.isEmpty() ? Float.NaN : sorted.get(sorted.size() - 1)[1];
    }
}
