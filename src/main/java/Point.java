/**
 * Five integer coordinates that start at zero; setPosition changes only x and y.
 */
class Point{
	public int z= 0, x= 0, y= 0, w=0, h= 0;

	public void setPosition(int x, int y) {
		this.x= x; this.y= y;
	}
}
