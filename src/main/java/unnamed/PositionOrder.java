package unnamed;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public final class PositionOrder {

	public static String reorderCsv(String str, String order) {
		if ("&&".equalsIgnoreCase(order)) {
			return str;
		}

		String[] orderItems;
		Map<String, Integer> map;
		String[] items = splitCsv(str);
		if (TextUtils.isEmpty(order) || (orderItems = order.split(",")) == null || orderItems.length <= 0) {
			map = null;
		} else {
			map = new HashMap<>();
			int index = 0;
			for (String item : orderItems) {
				if (!TextUtils.isEmpty(item)) {
					int next = index + 1;
					map.put(item, Integer.valueOf(index));
					index = next;
				}
			}
		}

		String reorderByIndex;
		if (!(items == null || map == null || items.length <= 0 || map.size() <= 0)) {
			reorderByIndex = reorderByIndex(items, map);
			if (!TextUtils.isEmpty(reorderByIndex)) {
				str = reorderByIndex;
			}
		}

		return str;
	}

	public static String[] splitCsv(String str) {
		if (!TextUtils.isEmpty(str)) {
			String[] parts = str.split(",");
			if (parts != null && parts.length > 0) {
				return parts;
			}
		}
		return null;
	}

	private static String reorderByIndex(String[] strArr, Map<String, Integer> map) {
		String str = null;
		if (strArr != null && strArr.length > 0 && map != null && map.size() > 0) {
			String[] strArr2 = new String[strArr.length];
			SparseArray<String> sparseArray = new SparseArray<>(strArr.length);
			int i = 0;
			for (int i2 = 0; i2 < strArr.length; i2++) {
				String item = strArr[i2];
				if (!TextUtils.isEmpty(item)) {
					Integer valueOf = map.get(item);
					if (valueOf == null) {
						strArr2[i] = item;
					} else {
						strArr2[i] = null;
						sparseArray.put(valueOf.intValue(), item);
					}
					i++;
				}
			}
			StringBuilder stringBuilder = new StringBuilder();
			int i3 = 0;
			for (int i4 = 0; i4 < strArr2.length; i4++) {
				if (strArr2[i4] != null) {
					if (i4 == strArr2.length - 1) {
						stringBuilder.append(strArr2[i4]);
					} else {
						stringBuilder.append(strArr2[i4]).append(",");
					}
				} else if (i3 < sparseArray.size()) {
					strArr2[i4] = (String) sparseArray.valueAt(i3);
					if (i4 == strArr2.length - 1) {
						stringBuilder.append(strArr2[i4]);
					} else {
						stringBuilder.append(strArr2[i4]).append(",");
					}
					i3++;
				}
			}
			str = stringBuilder.toString();
		}
		return str;
	}
}
