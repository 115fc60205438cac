package com.weldenia.faraqkitir2017;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

/**
 * Pairs a resolved activity entry with a mutable weight so that entries can be sorted and compared
 * by that weight.
 */
public final class WeightedResolveInfo
        implements Comparable
{
    public WeightedResolveInfo(IntentHistoryChooser chooser, ResolveInfo resolveInfo)
    {
        this.chooser = chooser;
        this.resolveInfo = resolveInfo;
    }

    /**
     * For non-negative weights the float bit patterns grow with the value, so subtracting this
     * entry's bits from the other's puts heavier entries first: weights 2.0 and 1.0 sort the 2.0
     * entry ahead.
     */
    public final int compareTo(Object obj)
    {
        return  Float.floatToIntBits(((WeightedResolveInfo)obj).weight) - Float.floatToIntBits(weight);
    }

    /**
     * Equality and hashCode look only at weight, so entries for different activities with the same
     * weight are equal.
     */
    public final boolean equals(Object obj)
    {
        boolean equal = true;
        if(this != obj)
        {
            if(obj == null)
                equal = false;
            else
            if(getClass() != obj.getClass())
                equal = false;
            else
            if(Float.floatToIntBits(weight) != Float.floatToIntBits(((WeightedResolveInfo)obj).weight))
                equal = false;
        }
        return equal;
    }

    public final int hashCode()
    {
        return 31 + Float.floatToIntBits(weight);
    }

    public final String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("resolveInfo:").append(resolveInfo.toString());
        // BigDecimal prints the exact binary value, so a weight of 0.1f shows as
        // 0.100000001490116119384765625.
        builder.append("; weight:").append(new BigDecimal(weight));
        builder.append("]");
        return builder.toString();
    }

    public final ResolveInfo resolveInfo;
    public float weight;

    final IntentHistoryChooser chooser;
}
