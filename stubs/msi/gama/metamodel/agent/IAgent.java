// Stand-in for the host platform: an agent, its attributes and its shape.
package msi.gama.metamodel.agent;

import java.util.List;

import msi.gama.metamodel.shape.GamaPoint;
import msi.gama.metamodel.shape.ILocation;

public interface IAgent {

	Object getAttribute(String name);

	void setAttribute(String name, Object value);

	GamaPoint getLocation();

	void setLocation(ILocation location);

	List<GamaPoint> getPoints();
}
