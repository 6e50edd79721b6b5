package com.meldetor.groupjump;

public final class Manifest {
	/**
	 * Permission name for receiving C2DM broadcasts under this package.
	 */
	public static final class permission {
		/**
		 * Permission for receiving C2DM broadcasts.
		 */
		public static final String C2D_MESSAGE = "com.meldetor.groupjump.permission.C2D_MESSAGE";
	}
}
