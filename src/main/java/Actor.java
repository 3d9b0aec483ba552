class Actor extends Sprite{
	public int angle;
	public int frame2;
	public int health;
	public int score;
	public int level;
	/**
	 * Overwrites every inherited and own field, so a reused Actor keeps nothing from before.
	 */
	public void init(int x, int y,int w, int h, int vx, int vy, int frame, int color, int type, int hp, int angle, int frame2, int health,int score, int level){
		this.x= x; this.y= y; this.width= w; this.height= h;
		this.vx= vx; this.vy= vy; this.frame= frame; this.color= color;
		this.type= type; this.hp= hp; this.angle= angle;
		this.frame2= frame2;
		this.health= health; this.score=score; this.level=level;
	}
}
