/**
 * Bullet slot. fire() treats health -1 as free, and the constructor leaves health 0.
 */
public class Entity {
	public int health;
	public int kills;
	public int timer;
	public int speed;
	public int multiplier;
	public int flag;
	public int posX;
	public int posY;
	public int velX;
	public int velY;
	public int kind;
	public int port;

	public Entity() {
		kills = 0;
		timer = 0;

		speed = 3;
		multiplier = 1;
		flag = 0;
		port = 0;
	}
}
