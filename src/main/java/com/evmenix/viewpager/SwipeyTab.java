/*
 * Lets a tab take a highlight amount given as an integer percentage.
 */
package com.evmenix.viewpager;

public interface SwipeyTab {
	void setHighlightPercentage(int percentage);
}
