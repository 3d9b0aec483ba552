class Entity extends Sprite {
    public int  speed;
    public int  kind;
    public int power;
    public int  state;
    public int  animFrame;
    public int  invul;
    public int  stepSize;
    
    /**
     * Only stepSize and speed are set; kind and power start at zero.
     */
    public Entity(int h,int s, int p) { stepSize=h; speed=s; }
}
