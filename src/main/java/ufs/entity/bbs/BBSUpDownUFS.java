/*
 * Holds the up and down vote counts of one reply, both 0 by default.
 */
package ufs.entity.bbs;

public class BBSUpDownUFS {
	
	public int Down;
	public int Up; 

}
