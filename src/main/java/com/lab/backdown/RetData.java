/*
 * Holds the bytes read and the settled-file count that one progress poll reports.
 */
package com.lab.backdown;

class RetData {
	public long size = 0;
	public int  idx  = 0;
}
