/*
 * Four facings; fromString matches lowercase names and falls back to UP.
 */
package com.eltavan.maze;

public enum Direction {
	UP, DOWN, LEFT, RIGHT;
	
	public static Direction fromString(String direction) {
		return direction.equals("up") ? UP 
				: direction.equals("down") ? DOWN 
				: direction.equals("left") ? LEFT
				: direction.equals("right") ? RIGHT
				: UP; 
	}
}
