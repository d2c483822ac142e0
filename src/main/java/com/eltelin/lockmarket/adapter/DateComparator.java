/*
 * Orders ResourceInfo items newest first by dateMills: 2000 against 1000 yields -1, so 2000 sorts
 * earlier; equal values or a null item give 0.
 */
package com.eltelin.lockmarket.adapter;

import com.eltelin.lockmarket.model.ResourceInfo;

import java.util.Comparator;

final class DateComparator implements Comparator {
	@Override
	public final int compare(Object object1, Object object2) {
		int result = 0;
		ResourceInfo info1 = (ResourceInfo) object1;
		ResourceInfo info2 = (ResourceInfo) object2;
		if (info1 != null && info2 != null) {
			if (info1.getDateMills() > info2.getDateMills())
				result = -1;
			else if (info1.getDateMills() < info2.getDateMills())
				result = 1;
		}
		
		return result;
	}
}
