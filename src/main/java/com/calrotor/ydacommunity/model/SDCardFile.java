/*
 * One entry in a file list: its name, an icon Drawable and a directory flag. compareTo orders
 * entries by name.
 */
package com.calrotor.ydacommunity.model;

import android.graphics.drawable.Drawable;

public class SDCardFile implements Comparable<SDCardFile> {
	public Drawable drawable;
	public String fileName;
	public boolean isDirectory;

	@Override
	public int compareTo(SDCardFile another) {
		// String compareTo is case-sensitive, so "B" sorts before "a"; a null fileName on either
		// side throws.
		return fileName.compareTo(another.fileName);
	}

	/**
	 * Any name that starts with a dot counts as hidden, including "." and "..".
	 */
	public boolean isHidden() {
		return fileName.startsWith(".");
	}

	public boolean isDirectory() {
		return isDirectory;
	}
}
