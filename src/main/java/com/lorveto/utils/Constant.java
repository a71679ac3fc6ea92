/*
 * Shared string keys, each holding the same text as its constant name, for fragment tags and
 * position.
 */
package com.lorveto.utils;

public class Constant {
	
	public final static String FRAGMENT_SHOPAPPS="FRAGMENT_SHOPAPPS";
	public final static String FRAGMENT_MYAPPS="FRAGMENT_MYAPPS";
	public final static String FRAGMENT_VIEWPAGER="FRAGMENT_VIEWPAGER";
	public static final String LAST_POSITION = "LAST_POSITION";

}
