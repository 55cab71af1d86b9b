package simtools.gaml.extensions.traffic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gaml.additions.GamlAdditions;
import msi.gama.metamodel.agent.GamlAgent;
import msi.gama.metamodel.shape.GamaPoint;
import msi.gama.runtime.ExecutionScope;
import msi.gama.util.graph.IGraph;
import msi.gaml.compilation.AbstractGamlAdditions;
import msi.gaml.species.GamlSpecies;

/** A cross of two-way streets joined as the example joins them, through the registrations of GamlAdditions. */
public abstract class TrafficFixture {

	static {
		// Registers the getters, setters and actions that GamlAgent.get, set and call look up.
		// Without this registration every call fails.
		try {
			new GamlAdditions().initialize();
		} catch (final NoSuchMethodException e) {
			throw new IllegalStateException(e);
		}
	}

	final GamlSpecies node = new GamlSpecies("node", "skill_road_node"), road = new GamlSpecies("road", "skill_road");
	final GamlSpecies car = new GamlSpecies("car", "advanced_driving");
	final Map<String, GamlAgent> nodes = new HashMap<>(), roads = new HashMap<>();
	IGraph graph;

	/** Nodes w, c, e, s, n (c at the origin, the others 100 m away); roads named by their ends: wc, cw, ce, ec... */
	void build(final int lanes) {
		// The rows follow the letters of "wcesn".
		final double[][] places = { { -100, 0 }, { 0, 0 }, { 100, 0 }, { 0, -100 }, { 0, 100 } };
		for (int i = 0; i < 5; i++) {
			nodes.put("wcesn".substring(i, i + 1), node.createAgent(new GamaPoint(places[i][0], places[i][1])));
		}
		for (final String street : List.of("wc", "ce", "sc", "cn")) {
			final String back = new StringBuilder(street).reverse().toString();
			for (final String name : List.of(street, back)) {
				// Each road runs from its first letter's node to its second's, as a two-point
				// line.
				final GamlAgent agent = road.createAgent(nodes.get(name.substring(0, 1)).getLocation(), nodes.get(name.substring(1)).getLocation());
				agent.set("lanes", lanes);
				agent.set("maxspeed", 10.0);
				roads.put(name, agent);
			}
			// Each direction is the other's linked road, so lane numbers past a road's own lanes
			// land on the reverse road.
			roads.get(street).set("linked_road", roads.get(back));
			roads.get(back).set("linked_road", roads.get(street));
		}
		// as_driving_graph fills source_node, target_node, roads_in, roads_out and agents_on, so
		// tests rely on it having run.
		graph = (IGraph) AbstractGamlAdditions.operator(new ExecutionScope(null), "as_driving_graph", road, node);
	}

	/** A car 4 m long at the place, registered on lane 0 of the road when one is named. */
	GamlAgent car(final String onRoad, final double x, final double y) {
		final GamlAgent driver = car.createAgent(new GamaPoint(x, y));
		driver.set("vehicle_length", 4.0);
		driver.set("max_acceleration", 10.0);
		if (onRoad != null) {
			roads.get(onRoad).call("register", "agent", driver, "lane", 0);
		}
		return driver;
	}

	List<?> lane(final String onRoad, final int lane) {
		// Indexes only the road's own lanes. Lanes of the linked road must be read through the
		// reverse road's name.
		return (List<?>) ((List<?>) roads.get(onRoad).get("agents_on")).get(lane);
	}
}
