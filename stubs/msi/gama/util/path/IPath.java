// Stand-in for the host platform: a path, the edges it follows in order.
package msi.gama.util.path;

import java.util.List;

import msi.gama.metamodel.agent.IAgent;

public interface IPath {

	List<IAgent> getEdgeList();

	Object getEndVertex();
}
