// Stand-in for the host platform: a spatial graph of node agents joined by road agents, weighted by length.
package msi.gama.metamodel.topology.graph;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.jgrapht.GraphPath;
import org.jgrapht.alg.shortestpath.DijkstraShortestPath;
import org.jgrapht.graph.DirectedWeightedMultigraph;

import msi.gama.metamodel.agent.IAgent;
import msi.gama.metamodel.shape.GamaPoint;
import msi.gama.util.IContainer;
import msi.gama.util.graph.IGraph;
import msi.gama.util.path.GamaPath;
import msi.gama.util.path.IPath;

public class GamaSpatialGraph implements IGraph {

	private final DirectedWeightedMultigraph<IAgent, IAgent> graph = new DirectedWeightedMultigraph<>(null, null);

	/** Each edge runs from the node at its first point to the node at its last point (the nearest ones). */
	public GamaSpatialGraph(final IContainer<?> edges, final IContainer<?> vertices) {
		for (final Object vertex : vertices) {
			graph.addVertex((IAgent) vertex);
		}
		for (final Object edge : edges) {
			final List<GamaPoint> points = ((IAgent) edge).getPoints();
			double length = 0;
			for (int i = 1; i < points.size(); i++) {
				length += points.get(i - 1).euclidianDistanceTo(points.get(i));
			}
			graph.addEdge(nearest(points.get(0)), nearest(points.get(points.size() - 1)), (IAgent) edge);
			graph.setEdgeWeight((IAgent) edge, length);
		}
	}

	private IAgent nearest(final GamaPoint point) {
		return graph.vertexSet().stream().min(Comparator.comparingDouble(v -> v.getLocation().euclidianDistanceTo(point)))
				.orElseThrow();
	}

	@Override
	public IAgent getEdgeSource(final IAgent edge) {
		return graph.getEdgeSource(edge);
	}

	@Override
	public IAgent getEdgeTarget(final IAgent edge) {
		return graph.getEdgeTarget(edge);
	}

	@Override
	public IAgent getEdge(final IAgent source, final IAgent target) {
		return graph.getEdge(source, target);
	}

	@Override
	public IPath computeShortestPathBetween(final IAgent source, final IAgent target) {
		final GraphPath<IAgent, IAgent> path = DijkstraShortestPath.findPathBetween(graph, source, target);
		return path == null ? null : new GamaPath(source, target, path.getEdgeList());
	}

	@Override
	public Set<IAgent> getVertices() {
		return graph.vertexSet();
	}
}
