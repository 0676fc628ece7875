/*
 * Holds up and down vote counts.
 */
package elearning.entity;

public class PostUpDown {
	public int up;
	public int down;
}
