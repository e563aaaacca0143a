/*
 * Names the six paths a stone can follow: a one-way run or back and forth on either axis.
 */
package com.eltavan.maze;

public enum MotionType {
	LEFT_ONLY, RIGHT_ONLY, LEFT_AND_RIGHT, 
	UP_ONLY, DOWN_ONLY, UP_AND_DOWN;

	/**
	 * The string s must not be null; any unrecognised string falls back to UP_AND_DOWN.
	 */
	public static MotionType fromString(String s) {
		return (s.equals("up_and_down") ? UP_AND_DOWN
				: s.equals("up_only") ? UP_ONLY
						: s.equals("down_only") ? DOWN_ONLY
								: s.equals("left_and_right") ? LEFT_AND_RIGHT
										: s.equals("left_only") ? LEFT_ONLY
												: s.equals("right_only") ? RIGHT_ONLY
														: UP_AND_DOWN);
	}
}
