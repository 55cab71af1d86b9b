/*
 * Tests the driving skill with a bus agent whose species carries only that skill, moved on the
 * fixture's cross by goto_driving and follow_driving. Fixture cars are the bus's obstacles, and it
 * keeps a living_space of 5 m from them; each move covers speed times the stub scope's step of 1.
 */
package simtools.gaml.extensions.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import msi.gama.metamodel.agent.GamlAgent;
import msi.gama.metamodel.shape.GamaPoint;
import msi.gama.util.GamaList;
import msi.gama.util.path.IPath;
import msi.gaml.species.GamlSpecies;

public class DrivingSkillTest extends TrafficFixture {

	private GamlAgent bus() {
		// The bus starts at node w's place, 100 m west of c.
		final GamlAgent bus = new GamlSpecies("bus", "driving").createAgent(new GamaPoint(-100, 0));
		bus.set("obstacle_species", new GamaList<>(List.of(car)));
		bus.set("living_space", 5.0);
		return bus;
	}

	@Test
	public void gotoDrivingReachesATargetTwoRoadsAwayAndReturnsThePathFollowed() {
		build(1);
		final GamlAgent bus = bus();
		final List<Object> used = new ArrayList<>();
		// Ten calls at 30 m each give 300 m, more than the 200 m route w, c, n, so the bus must
		// arrive. Each call returns the roads it followed, and these are gathered once each in
		// first-seen order.
		for (int cycle = 0; cycle < 10; cycle++) {
			for (final Object road : ((IPath) bus.call("goto_driving", "target", nodes.get("n"), "on", graph, "speed", 30.0, "return_path", true)).getEdgeList()) {
				if (!used.contains(road)) {
					used.add(road);
				}
			}
		}
		assertEquals(0, bus.getLocation().euclidianDistanceTo(new GamaPoint(0, 100)), 1e-9);
		assertEquals(List.of(roads.get("wc"), roads.get("cn")), used);
	}

	@Test
	public void anObstacleStopsTheMoverUnlessTheRoadHasMoreLanes() {
		build(1);
		car(null, -50, 0);
		final GamlAgent bus = bus();
		bus.call("goto_driving", "target", nodes.get("c"), "on", graph, "speed", 100.0);
		// The unregistered car at x = -50 stops the bus 5 m short of it, at x = -55; with two
		// lanes on wc the same 100 m move reaches c at x = 0.
		assertEquals(-55, bus.getLocation().x, 1e-9);
		roads.get("wc").set("lanes", 2);
		bus.call("goto_driving", "target", nodes.get("c"), "on", graph, "speed", 100.0);
		assertEquals(0, bus.getLocation().x, 1e-9);
	}

	@Test
	public void followDrivingMovesAlongTheGivenPath() {
		build(1);
		final GamlAgent bus = bus();
		// Without a path the action is expected to return null; with the path, 150 m takes the bus
		// 100 m to c and then 50 m north, to (0, 50).
		assertNull(bus.call("follow_driving", "speed", 150.0));
		bus.call("follow_driving", "path", graph.computeShortestPathBetween(nodes.get("w"), nodes.get("n")), "speed", 150.0);
		assertEquals(0, bus.getLocation().euclidianDistanceTo(new GamaPoint(0, 50)), 1e-9);
	}

	@Test
	public void aHeavierMoveWeightMovesLessFarAndNoGraphMeansStraight() {
		build(1);
		final GamlAgent bus = bus();
		// A weight of 200 on the 100 m road wc halves the distance: 30 × 100 / 200 = 15 m, so x =
		// -85. Without a graph the bus heads straight for (-45, 30), 50 m away, and 25 m is half
		// of that, giving (-65, 15).
		bus.call("goto_driving", "target", nodes.get("c"), "on", graph, "speed", 30.0, "move_weights", Map.of(roads.get("wc"), 200.0));
		assertEquals(-85, bus.getLocation().x, 1e-9);
		bus.call("goto_driving", "target", new GamaPoint(-45, 30), "speed", 25.0);
		assertEquals(0, bus.getLocation().euclidianDistanceTo(new GamaPoint(-65, 15)), 1e-9);
	}
}
