/*
 * Holds a four-byte tag, a size and a payload buffer.
 */
package pelsaza;

public class Chunk {

	byte []	tag = new byte[4];
	int		size;
	byte []	payload;
	
	public Chunk() {
		payload = new byte[4];
	}
	
}
