/*
 * Sorts udid strategies by descending priority, o2 minus o1, so priorities 2, 4, 3 come out as 4,
 * 3, 2.
 */
package m4399activation;

import java.util.Comparator;

public class PriorityComparator implements Comparator<UdidHelper.UdidManager.UdidStrategy> {
    public PriorityComparator(UdidHelper.UdidManager manager) {
    }

    @Override
    public int compare(UdidHelper.UdidManager.UdidStrategy o1,
            UdidHelper.UdidManager.UdidStrategy o2) {
        return o2.priority - o1.priority;
    }
}
