// Stand-in for the host platform: a point, x to the east and y to the north, in metres.
package msi.gama.metamodel.shape;

public class GamaPoint implements ILocation {

	public final double x, y;

	public GamaPoint(final double x, final double y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public double getX() {
		return x;
	}

	@Override
	public double getY() {
		return y;
	}

	@Override
	public double euclidianDistanceTo(final ILocation other) {
		return Math.hypot(other.getX() - x, other.getY() - y);
	}

	@Override
	public boolean equals(final Object o) {
		return o instanceof GamaPoint && ((GamaPoint) o).x == x && ((GamaPoint) o).y == y;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(x) * 31 + Double.hashCode(y);
	}

	@Override
	public String toString() {
		return String.format("{%.2f,%.2f}", x, y);
	}
}
