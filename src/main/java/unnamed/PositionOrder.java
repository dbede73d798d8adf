/*
 * Reorders a comma-separated list so that entries named in an order list appear in that list's
 * sequence. Entries not named keep their own positions. reorderCsv builds a name-to-rank map from
 * the order string and hands it to reorderByIndex. The input comes back unchanged when the order
 * is "&&", is empty, or yields no ranks.
 */
package unnamed;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public final class PositionOrder {

	public static String reorderCsv(String csv, String order) {
		// "&&" is a sentinel that skips reordering entirely.
		if ("&&".equalsIgnoreCase(order)) {
			return csv;
		}

		String[] orderItems;
		Map<String, Integer> map;
		String[] items = splitCsv(csv);
		if (TextUtils.isEmpty(order) || (orderItems = order.split(",")) == null || orderItems.length <= 0) {
			map = null;
		} else {
			map = new HashMap<>();
			int index = 0;
			// Ranks count only non-empty names. A name repeated in the order list keeps its later
			// rank.
			for (String item : orderItems) {
				if (!TextUtils.isEmpty(item)) {
					map.put(item, index++);
				}
			}
		}

		String reordered;
		if (!(items == null || map == null || items.length <= 0 || map.size() <= 0)) {
			reordered = reorderByIndex(items, map);
			if (!TextUtils.isEmpty(reordered)) {
				csv = reordered;
			}
		}

		return csv;
	}

	public static String[] splitCsv(String csv) {
		if (!TextUtils.isEmpty(csv)) {
			String[] parts = csv.split(",");
			if (parts != null && parts.length > 0) {
				return parts;
			}
		}
		return null;
	}

	private static String reorderByIndex(String[] items, Map<String, Integer> map) {
		String reordered = null;
		if (items != null && items.length > 0 && map != null && map.size() > 0) {
			// Matched items leave null slots and are collected by rank in the sorted SparseArray;
			// those slots are then refilled in ascending rank. E.g. csv "a,b,c,d" with order "c,a"
			// gives slots [null,b,null,d] and ranks {0:c,1:a}, so the output is "c,b,a,d".
			String[] slots = new String[items.length];
			SparseArray<String> ordered = new SparseArray<>(items.length);
			int count = 0;
			for (int i = 0; i < items.length; i++) {
				String item = items[i];
				// Empty items are dropped without taking a slot. The unused slots at the end are
				// skipped, so "a,,b" with an unrelated order yields "a,b," with a trailing comma.
				if (!TextUtils.isEmpty(item)) {
					Integer orderIndex = map.get(item);
					if (orderIndex == null) {
						slots[count] = item;
					} else {
						slots[count] = null;
						// Two equal items share one rank, so the later one overwrites the earlier.
						// Only one copy is refilled; "a,a" with order "a" yields "a,".
						ordered.put(orderIndex, item);
					}
					count++;
				}
			}
			StringBuilder stringBuilder = new StringBuilder();
			int next = 0;
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] != null) {
					if (i == slots.length - 1) {
						stringBuilder.append(slots[i]);
					} else {
						stringBuilder.append(slots[i]).append(",");
					}
				} else if (next < ordered.size()) {
					slots[i] = ordered.valueAt(next);
					if (i == slots.length - 1) {
						stringBuilder.append(slots[i]);
					} else {
						stringBuilder.append(slots[i]).append(",");
					}
					next++;
				}
			}
			reordered = stringBuilder.toString();
		}
		return reordered;
	}
}
