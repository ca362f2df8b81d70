/*
 * Generic read access: all items as a list, or one item by integer id.
 */
package com.brirenex.android.api.v2;

import java.util.List;

public interface DataProvider<T> {
	public List<T> get();
	public T getById(int id);
}
