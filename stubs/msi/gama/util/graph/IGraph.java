// Stand-in for the host platform: a graph whose vertices and edges are agents.
package msi.gama.util.graph;

import java.util.Set;

import msi.gama.metamodel.agent.IAgent;
import msi.gama.util.path.IPath;

public interface IGraph {

	IAgent getEdgeSource(IAgent edge);

	IAgent getEdgeTarget(IAgent edge);

	IAgent getEdge(IAgent source, IAgent target);

	IPath computeShortestPathBetween(IAgent source, IAgent target);

	Set<IAgent> getVertices();
}
