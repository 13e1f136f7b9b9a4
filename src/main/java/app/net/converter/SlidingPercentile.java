/*
 * Keeps weighted float samples in a window capped by total weight and answers weighted percentile
 * queries. addSample keeps samples in insertion order, so it can drop or trim the oldest from the
 * front until the total weight fits maxWeight. getPercentile re-sorts the samples by value and
 * walks their cumulative weight. sortState records the current order, so each switch of order
 * sorts only once. Up to MAX_SAMPLES removed Sample objects are kept in pool for reuse.
 */
package app.net.converter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SlidingPercentile {
    private static final int SORT_UNSET = -1;
    private static final int SORT_BY_WEIGHT = 0;
    private static final int SORT_BY_INDEX = 1;

    private static final int MAX_SAMPLES = 5;

    private final int maxWeight;
    /**
     * Holds removed samples for reuse; pooledCount is the number of valid entries.
     */
    private final Sample[] pool;
    //所有权重的集合
    private final ArrayList<Sample> samples;

    /**
     * SORT_BY_WEIGHT means the list is in value order, and SORT_BY_INDEX means it is in insertion
     * order.
     */
    private int sortState;
    //所有权重的总和
    private int totalWeight;
    //所有权重的索引
    private int nextIndex;
    private int pooledCount;

    private static final Comparator<Sample> INDEX_COMPARATOR = new Comparator<Sample>() {
        @Override
        public int compare(Sample lhs, Sample rhs) {
            // A lower index means an older sample, so this order puts the oldest at position 0.
            return lhs.index - rhs.index;
        }
    };

    /**
     * Orders by value, because getPercentile walks samples in value order.
     */
    private static final Comparator<Sample> VALUE_COMPARATOR = new Comparator<Sample>() {
        @Override
        public int compare(Sample lhs, Sample rhs) {
            return lhs.value < rhs.value ? -1 : rhs.value < lhs.value ? 1 : 0;
        }
    };

    /**
     * 百分比统计
     *
     * @param maxWeight the maximum weight of the stored samples.
     */
    public SlidingPercentile(int maxWeight) {
        this.maxWeight = maxWeight;
        this.pool = new Sample[MAX_SAMPLES];
        this.samples = new ArrayList<>();
        this.sortState = SORT_UNSET;
    }


    private void sortByWeight() {
        if (sortState != SORT_BY_WEIGHT) {
            // Sorts with VALUE_COMPARATOR; SORT_BY_WEIGHT marks that value order.
            Collections.sort(samples, VALUE_COMPARATOR);
            sortState = SORT_BY_WEIGHT;
        }
    }

    public void addSample(int weight, float value) {
        // The eviction loop below treats samples.get(0) as the oldest sample, which holds only in
        // index order.
        sortByIndex();
        Sample newSample;
        if (pooledCount > 0) {
            newSample = pool[--pooledCount];
        } else {
            newSample = new Sample();
        }
        newSample.index = nextIndex++;
        newSample.weight = weight;
        newSample.value = value;
        samples.add(newSample);
        totalWeight += weight;

        // Example: maxWeight 100 with (weight 60, value 10) then (60, 20) gives a total of 120;
        // the excess of 20 is less than the first weight, so that sample is trimmed to 40 and the
        // total becomes 100.
        while (totalWeight > maxWeight) {
            int excessWeight = totalWeight - maxWeight;

            Sample firstSample = samples.get(0);
            if (firstSample.weight <= excessWeight) {
                totalWeight -= firstSample.weight;
                samples.remove(0);
                // Once the pool is full, further removed samples are left to the garbage
                // collector.
                if (pooledCount < MAX_SAMPLES) {
                    pool[pooledCount++] = firstSample;
                }
            } else {
                firstSample.weight -= excessWeight;
                totalWeight -= excessWeight;
            }
        }
    }

    public float getPercentile(float percentile) {
        sortByWeight();
        // Continuing the example, percentile 0.5 gives 50; in value order the first 40 (value 10)
        // is below it, and 40+60=100 reaches it, so 20 is returned.
        float desiredWeight = percentile * totalWeight;
        int accumulatedWeight = 0;
        for (int i = 0; i < samples.size(); i++) {
            Sample currentSample = samples.get(i);
            accumulatedWeight += currentSample.weight;
            if (accumulatedWeight >= desiredWeight) {
                return currentSample.value;
            }
        }
        // Reached with no samples, giving NaN, or with a percentile above 1, giving the largest
        // value.
        return samples.isEmpty() ? Float.NaN : samples.get(samples.size() - 1).value;
    }

    private void sortByIndex() {
        if (sortState != SORT_BY_INDEX) {
            Collections.sort(samples, INDEX_COMPARATOR);
            sortState = SORT_BY_INDEX;
        }
    }

    private static class Sample {
        public int index;
        public int weight;
        public float value;
    }
}
