/*
 * Plain holder of lost, found and retries counts, all starting at zero.
 */
package com.belnonex.pfu.mobile.device;

class DeviceCounters {
	int lost = 0;
	int found = 0;
	int retries = 0;
}
