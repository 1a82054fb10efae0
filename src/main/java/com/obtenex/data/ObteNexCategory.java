/*
 * Names the app's sections; TNCActivity passes TNC to buildLayout.
 */
package com.obtenex.data;

public enum ObteNexCategory {

	MAIN, 
	NEWS,
	NOTIFICATION,
	PAID,
	ABOUTUS,
	TNC
	;
}
