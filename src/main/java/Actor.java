/**
 * Extends Sprite with game-state fields. init sets almost every field from its fifteen arguments
 * in one call and zeroes width, height, color, hp, health and level, so a reused instance keeps no
 * earlier size or hit points.
 */
class Actor extends Sprite{
	public int angle;
	public int frame2;
	public int health;
	public int score;
	public int level;
	public int state;
	public int timer;
	public int speed;
	public int power;
	public int active;
	public int link;
	public void init(int x, int y,int timer, int speed, int row, int col, int type, int active, int state, int link, int angle, int frame2, int power,int score, int frame){
		this.x= x; this.y= y; this.timer= timer; this.speed= speed;
		this.row= row; this.col= col; this.type= type; this.active= active;
		this.state= state; this.link= link; this.angle= angle;
		this.frame2= frame2;
		this.power= power; this.score=score; this.frame=frame;
		this.width= this.height= this.color= this.hp= this.health= this.level= 0;
	}
}
