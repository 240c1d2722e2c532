/**
 * Bullet slot. fire() treats health -1 as free, and the constructor leaves health 0.
 */
public class Entity {
	public int health;
	public int posX;
	public int posY;
	public int trueY;
	public int frameCount;
	public int upCount;
	public int trueWidth;
	public int trueHeight;
	public int centreX;
	public int centreY;
	public int damage;
	public int trueX;

	public Entity() {
		posX = 0;
		posY = 0;

		trueY = 3;
		frameCount = 1;
		upCount = 0;
		trueX = 0;
	}
}
