class Entity extends Sprite {
    public int  speed;
    public int  kind;
    public int power;
    
    /**
     * Only height and speed are set; kind and power start at zero.
     */
    public Entity(int h,int s, int p) { height=h; speed=s; }
}
