/*
 * Sort modes that Gson matches by constant name, since none sets @SerializedName.
 */
package com.lanmetra.thechurchapp.handlers.common;

public enum SortMode
{
	DEFAULT, IMAGE, POSITION, DATE, NONE
}
