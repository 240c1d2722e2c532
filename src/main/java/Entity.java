/**
 * Public position, speed, size and frame fields for one game object, starting at the origin with
 * vertical speed 3 and one frame.
 */
public class Entity {
	public int health;
	public int posX;
	public int posY;
	public int speedY;
	public int frameCount;
	public int frameIndex;
	public int trueWidth;
	public int trueHeight;
	public int centreX;
	public int centreY;
	public int damage;
	public int speedX;

	public Entity() {
		posX = 0;
		posY = 0;

		speedY = 3;
		frameCount = 1;
		frameIndex = 0;
		speedX = 0;
	}
}
