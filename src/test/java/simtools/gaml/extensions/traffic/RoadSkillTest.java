/*
 * Checks RoadSkill's register and unregister and the graph wiring that the as_driving_graph
 * operator gives the fixture's cross, using the street lane numbers RoadSkill's own documentation
 * defines.
 */
package simtools.gaml.extensions.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import msi.gama.metamodel.agent.GamlAgent;

public class RoadSkillTest extends TrafficFixture {

	@Test
	public void asDrivingGraphWiresRoadsAndNodes() {
		build(2);
		assertEquals(nodes.get("w"), roads.get("wc").get("source_node"));
		assertEquals(nodes.get("c"), roads.get("wc").get("target_node"));
		// Roads in and out of c are expected in the order the fixture creates them, and agents_on
		// holds one list per lane, two here.
		assertEquals(List.of(roads.get("wc"), roads.get("ec"), roads.get("sc"), roads.get("nc")), nodes.get("c").get("roads_in"));
		assertEquals(List.of(roads.get("cw"), roads.get("ce"), roads.get("cs"), roads.get("cn")), nodes.get("c").get("roads_out"));
		assertEquals(2, ((List<?>) roads.get("wc").get("agents_on")).size());
		assertEquals(roads.get("wc"), graph.getEdge(nodes.get("w"), nodes.get("c")));
	}

	@Test
	public void registerPutsTheDriverOnALaneOfTheStreetAndUnregisterTakesItOff() {
		build(2);
		final GamlAgent driver = car(null, -100, 0);
		roads.get("wc").call("register", "agent", driver, "lane", 1);
		assertTrue(lane("wc", 1).contains(driver));
		assertTrue(((List<?>) roads.get("wc").get("all_agents")).contains(driver));
		// From (-100, 0) the distance to the end of wc at (0, 0) is 100.
		assertEquals(100.0, driver.get("distance_to_goal"));
		// Street lane 2 is not below the two lanes of wc, so it maps to lane 2 - 1 - (2 - 2) = 1
		// of the linked road cw. Registering first takes the driver off wc through its
		// current_road.
		roads.get("wc").call("register", "agent", driver, "lane", 2);
		assertFalse(lane("wc", 1).contains(driver));
		assertTrue(lane("cw", 1).contains(driver));
		assertEquals(true, driver.get("on_linked_road"));
		// Unregistering from wc also searches the linked road cw's lanes, so the driver is taken
		// off cw too.
		roads.get("wc").call("unregister", "agent", driver);
		assertFalse(lane("cw", 1).contains(driver));
		assertFalse(((List<?>) roads.get("wc").get("all_agents")).contains(driver));
		assertNull(driver.get("current_road"));
	}

	@Test
	public void withoutALinkedRoadTheLaneIsClamped() {
		build(2);
		roads.get("wc").set("linked_road", null);
		final GamlAgent driver = car(null, -100, 0);
		// With no linked road, lane 5 is clamped to min(5, 2 + 0 - 1) = 1, one of the road's own
		// lanes.
		roads.get("wc").call("register", "agent", driver, "lane", 5);
		assertTrue(lane("wc", 1).contains(driver));
		assertEquals(1, driver.get("current_lane"));
		assertEquals(false, driver.get("on_linked_road"));
	}
}
