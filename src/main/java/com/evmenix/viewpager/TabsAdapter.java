/*
 * Supplies the view to show for a given tab position.
 */
package com.evmenix.viewpager;

import android.view.View;

public interface TabsAdapter {
	View getView(int position);
}
