/*
 * Two-state flag that tells the default state apart from loading.
 */
package com.lanmetra.thechurchapp.handlers.common;

public enum LoadState
{
	DEFAULT,
	LOADING
}
