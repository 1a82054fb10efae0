/*
 * The class has no state or behaviour of its own; implementers supply both SizeCallback methods.
 */
package com.obtenex.widget;

/**
 * Holds the callback through which a sliding menu's owner sizes its children once the layout is
 * known.
 */
public class MyHorizontalScrollView {

	public interface SizeCallback {
		void onGlobalLayout();

		void getViewSize(int idx, int w, int h, int[] dims);
	}
}
