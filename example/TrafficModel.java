/*
 * Builds a road network of four nodes on a 100 m square, then runs a fixed number of cycles and
 * prints where each vehicle is. Roads get lanes, maxspeed and linked_road before as_driving_graph
 * runs, because that operator sizes each road's per-lane lists from lanes. Each cycle first sets
 * node 1's stop groups, then moves every car and then the bus. A car gets a new route when it has
 * none, and otherwise drives for one cycle.
 */
import java.util.ArrayList;
import java.util.List;

import gaml.additions.GamlAdditions;
import msi.gama.metamodel.agent.GamlAgent;
import msi.gama.metamodel.shape.GamaPoint;
import msi.gama.runtime.ExecutionScope;
import msi.gama.util.GamaList;
import msi.gama.util.graph.IGraph;
import msi.gama.util.path.IPath;
import msi.gaml.compilation.AbstractGamlAdditions;
import msi.gaml.species.GamlSpecies;

/**
 * The example start: four crossings on a square of two-way streets, a stop at one of them that toggles like a traffic
 * light, cars that drive to random crossings and a bus that drives to the opposite corner among them.
 */
public class TrafficModel {

	public static void main(final String[] args) throws Exception {
		new GamlAdditions().initialize();
		// Cycle count comes from the first argument, 30 by default; a non-numeric argument throws
		// NumberFormatException.
		final int cycles = args.length > 0 ? Integer.parseInt(args[0]) : 30;
		final GamlSpecies node = new GamlSpecies("node", "skill_road_node"), road = new GamlSpecies("road", "skill_road");
		final GamlSpecies car = new GamlSpecies("car", "advanced_driving"), bus = new GamlSpecies("bus", "driving");
		final double[][] corners = { { 0, 0 }, { 100, 0 }, { 100, 100 }, { 0, 100 } };
		final List<GamlAgent> nodes = new ArrayList<>();
		for (final double[] corner : corners) {
			nodes.add(node.createAgent(new GamaPoint(corner[0], corner[1])));
		}
		for (int i = 0; i < 4; i++) {
			// (i + 1) % 4 wraps back to node 0, so i = 3 joins (0,100) to (0,0) and closes the
			// square.
			final GamlAgent forth = road.createAgent(nodes.get(i).getLocation(), nodes.get((i + 1) % 4).getLocation());
			final GamlAgent back = road.createAgent(nodes.get((i + 1) % 4).getLocation(), nodes.get(i).getLocation());
			for (final GamlAgent street : List.of(forth, back)) {
				street.set("lanes", 2);
				street.set("maxspeed", 14.0);
				// Each road of the pair points at the other one; advanced drivers read it in
				// changeLane and position.
				street.set("linked_road", street == forth ? back : forth);
			}
		}
		final IGraph graph = (IGraph) AbstractGamlAdditions.operator(new ExecutionScope(null), "as_driving_graph", road, node);
		for (int i = 0; i < 4; i++) {
			final GamlAgent driver = car.createAgent(nodes.get(i).getLocation());
			driver.set("vehicle_length", 4.0);
			driver.set("max_acceleration", 3.0);
		}
		final GamlAgent theBus = bus.createAgent(nodes.get(0).getLocation());
		theBus.set("speed", 8.0);
		theBus.set("obstacle_species", new GamaList<>(List.of(car)));
		// A single stop group holding node 1's incoming roads; mayCross holds a driver whose
		// current road is in a group.
		final GamaList<Object> light = new GamaList<>(List.of(nodes.get(1).get("roads_in")));
		for (int cycle = 0; cycle < cycles; cycle++) {
			// cycle / 10 % 2 is 0 for cycles 0–9 and 20–29, so the group is on for ten cycles and
			// off for the next ten.
			nodes.get(1).set("stop", cycle / 10 % 2 == 0 ? light : new GamaList<>());
			for (final GamlAgent driver : car) {
				// No final target means no route: at the start, after the last road, or when the
				// new path had no road.
				if (driver.get("final_target") == null) {
					driver.call("compute_path", "graph", graph, "target", nodes.get(ExecutionScope.RANDOM.nextInt(4)));
				} else {
					driver.call("drive");
				}
				System.out.printf("cycle %d %s at %s road %s lane %s speed %.2f%n", cycle, driver, driver.getLocation(),
						driver.get("current_road"), driver.get("current_lane"), driver.get("real_speed"));
			}
			final GamaPoint before = theBus.getLocation();
			// The bus's path is recomputed each cycle from its nearest node. return_path makes
			// move return the roads used this cycle; the last one is printed, or null when none
			// was used.
			final IPath moved = (IPath) theBus.call("goto_driving", "target", nodes.get(2), "on", graph, "return_path", true);
			System.out.printf("cycle %d %s at %s road %s lane - speed %.2f%n", cycle, theBus, theBus.getLocation(),
					moved.getEdgeList().isEmpty() ? null : moved.getEdgeList().get(moved.getEdgeList().size() - 1),
					before.euclidianDistanceTo(theBus.getLocation()) / ExecutionScope.step);
		}
	}
}
