/**
 * Base class for Actor and Entity, holding position, size, row, column, frame, color, type and hit
 * points. The full constructor sets all ten; the empty one leaves them zero.
 */
public class Sprite {
    public int  x ;
    public int  y ;
    public int  width ;
    public int  height;
    public int  row ;
    public int  col ;
    public int  frame ;
    public int  color;
    public int  type ;
    public int  hp;
    
    public Sprite() {}
    public Sprite(int x, int y, int w, int h, int row, int col, int frame, int color, int type, int hp) {
    	this.x= x; this.y= y; this.width= w; this.height= h;
    	this.row= row; this.col= col; this.frame= frame; this.color= color;
    	this.type= type; this.hp= hp;
    }

 }
