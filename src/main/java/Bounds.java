/**
 * Holds a rectangle's minimum and maximum coordinates and a flags value.
 */
class Bounds{
	int minX, minY, maxX, maxY;
	int flags;
}
