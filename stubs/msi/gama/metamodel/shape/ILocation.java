// Stand-in for the host platform: a location in the plane.
package msi.gama.metamodel.shape;

public interface ILocation {

	double getX();

	double getY();

	double euclidianDistanceTo(ILocation other);
}
