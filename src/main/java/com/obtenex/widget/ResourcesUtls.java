/*
 * Holds a Context and resolves string resource ids to text through it.
 */
package com.obtenex.widget;

import android.content.Context;

public class ResourcesUtls {
	Context ctx;

	public ResourcesUtls(Context ctx) {
		this.ctx = ctx;
	}

	public String getText(int id) {
		return ctx.getResources().getString(id);
	}

}
