/*
 * Turns roads and nodes into a driving graph and gives each road and node the bookkeeping the
 * driving skills read. Roads get source and target nodes, one driver list per lane and a list of
 * all drivers; nodes get their incoming and outgoing roads. nearestNode picks the vertex where
 * compute_path and goto_driving start.
 */
package simtools.gaml.extensions.traffic;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import msi.gama.metamodel.agent.IAgent;
import msi.gama.metamodel.shape.GamaPoint;
import msi.gama.metamodel.topology.graph.GamaSpatialGraph;
import msi.gama.runtime.IScope;
import msi.gama.util.GamaList;
import msi.gama.util.IContainer;
import msi.gama.util.graph.IGraph;

public class DrivingOperators {

	/** as_driving_graph(roads, nodes): the graph of the roads between the nodes, each road and node wired to the others. */
	public static IGraph spatialDrivingFromEdges(final IScope scope, final IContainer edges, final IContainer nodes) {
		final IGraph graph = new GamaSpatialGraph(edges, nodes);
		// Every node gets empty road lists before any road is added, so a rebuild keeps no roads
		// from an earlier graph.
		for (final Object node : nodes) {
			((IAgent) node).setAttribute(RoadNodeSkill.ROADS_IN, new GamaList<IAgent>());
			((IAgent) node).setAttribute(RoadNodeSkill.ROADS_OUT, new GamaList<IAgent>());
		}
		for (final Object edge : edges) {
			final IAgent road = (IAgent) edge;
			final IAgent source = graph.getEdgeSource(road), target = graph.getEdgeTarget(road);
			road.setAttribute(RoadSkill.SOURCE_NODE, source);
			road.setAttribute(RoadSkill.TARGET_NODE, target);
			final GamaList<List<IAgent>> agentsOn = new GamaList<>();
			// One list per lane, so lanes must already be set on each road: 2 lanes give two
			// lists.
			for (int lane = 0; lane < (Integer) road.getAttribute(RoadSkill.LANES); lane++) {
				agentsOn.add(new GamaList<IAgent>());
			}
			road.setAttribute(RoadSkill.AGENTS_ON, agentsOn);
			road.setAttribute(RoadSkill.ALL_AGENTS, new GamaList<IAgent>());
			((List) source.getAttribute(RoadNodeSkill.ROADS_OUT)).add(road);
			((List) target.getAttribute(RoadNodeSkill.ROADS_IN)).add(road);
		}
		return graph;
	}

	/** The node of the graph nearest to the point. */
	static IAgent nearestNode(final IGraph graph, final GamaPoint point) {
		// A graph with no vertices makes Collections.min throw NoSuchElementException.
		return Collections.min(graph.getVertices(), Comparator.comparingDouble(node -> node.getLocation().euclidianDistanceTo(point)));
	}
}
