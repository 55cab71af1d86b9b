/*
 * Tests the advanced_driving skill on the fixture's cross of streets. Each test builds the cross
 * with one or two lanes per road, places 4 m cars with car() (registered on lane 0 of a road when
 * one is named) and runs the skill's actions by name through GamlAgent.call. The expected numbers
 * follow from the fixture's 100 m roads with maxspeed 10, each car's max_acceleration of 10 and
 * the stub scope's step of 1, so 10 m per cycle at full speed.
 */
package simtools.gaml.extensions.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import msi.gama.metamodel.agent.GamlAgent;
import msi.gama.metamodel.shape.GamaPoint;
import msi.gama.util.GamaList;
import msi.gama.util.path.IPath;

public class AdvancedDrivingSkillTest extends TrafficFixture {

	/**
	 * The car starts unregistered at (-100, 0), node w's place, and compute_path toward the named
	 * node is expected, as the first test checks, to register it on the path's first road.
	 */
	private GamlAgent driverTo(final String target) {
		final GamlAgent driver = car(null, -100, 0);
		driver.call("compute_path", "graph", graph, "target", nodes.get(target));
		return driver;
	}

	@Test
	public void computePathSetsTheRouteAndRegistersOnItsFirstRoad() {
		build(1);
		final GamlAgent driver = driverTo("e");
		// From w to e the only route is wc then ce, and targets holds the end point of each road:
		// c at (0, 0), then e.
		assertEquals(List.of(roads.get("wc"), roads.get("ce")), ((IPath) driver.get("current_path")).getEdgeList());
		assertEquals(List.of(new GamaPoint(0, 0), new GamaPoint(100, 0)), driver.get("targets"));
		assertEquals(new GamaPoint(100, 0), driver.get("final_target"));
		assertEquals(roads.get("wc"), driver.get("current_road"));
		// The driver still stands at w's place, so a path to w itself is expected to give null and
		// also clear final_target and empty targets.
		assertNull(driver.call("compute_path", "graph", graph, "target", nodes.get("w")));
		assertNull(driver.get("final_target"));
		assertEquals(List.of(), driver.get("targets"));
	}

	@Test
	public void pathFromNodesJoinsConsecutiveNodes() {
		build(1);
		final GamlAgent driver = car(null, -100, 0);
		// Consecutive nodes are joined by the road between them, so w, c, n gives wc then cn.
		final IPath path = (IPath) driver.call("path_from_nodes", "graph", graph, "nodes", List.of(nodes.get("w"), nodes.get("c"), nodes.get("n")));
		assertEquals(List.of(roads.get("wc"), roads.get("cn")), path.getEdgeList());
		// No road joins w and e directly, so the whole path is expected to be null and
		// current_path left unset; an empty node list also gives null.
		assertNull(driver.call("path_from_nodes", "graph", graph, "nodes", List.of(nodes.get("w"), nodes.get("e"))));
		assertNull(driver.get("current_path"));
		assertNull(driver.call("path_from_nodes", "graph", graph, "nodes", List.of()));
	}

	@Test
	public void speedChoiceTakesTheLowestLimit() {
		build(1);
		final GamlAgent driver = car("wc", -100, 0);
		driver.set("max_acceleration", 2.0);
		// The expected values match the lowest of three limits: the acceleration limit (2 per 1 s
		// step), the road's maxspeed 10 times speed_coeff (0.1 gives 1.0) and max_speed (0.5).
		assertEquals(2.0, driver.call("speed_choice", "new_road", roads.get("wc")));
		driver.set("speed_coeff", 0.1);
		assertEquals(1.0, driver.call("speed_choice", "new_road", roads.get("wc")));
		driver.set("max_speed", 0.5);
		assertEquals(0.5, driver.call("speed_choice", "new_road", roads.get("wc")));
		assertEquals(0.5, driver.get("speed"));
	}

	@Test
	public void testNextRoadNeedsTheRoadToStartWhereTheCurrentOneEnds() {
		build(1);
		final GamlAgent driver = car(null, -100, 0);
		// With no current road any next road is accepted; once on wc, which ends at c, only a road
		// starting at c such as ce is accepted, not ec, which starts at e.
		assertEquals(true, driver.call("test_next_road", "new_road", roads.get("ec")));
		roads.get("wc").call("register", "agent", driver, "lane", 0);
		assertEquals(true, driver.call("test_next_road", "new_road", roads.get("ce")));
		assertEquals(false, driver.call("test_next_road", "new_road", roads.get("ec")));
		// Here external_factor_impact is expected to leave the remaining time of 0.4 unchanged.
		assertEquals(0.4, driver.call("external_factor_impact", "new_road", roads.get("ce"), "remaining_time", 0.4));
	}

	@Test
	public void advancedFollowDrivingMovesForItsShareOfTheCycle() {
		build(1);
		final GamlAgent driver = driverTo("e");
		final Object path = driver.get("current_path");
		// At speed 10 for 0.5 s the car goes 5 m, from x = -100 to -95, using all the given time,
		// so 0.0 is left; distance_to_goal is then the 95 m left to the end of wc.
		assertEquals(0.0, driver.call("advanced_follow_driving", "path", path, "speed", 10.0, "time", 0.5));
		assertEquals(new GamaPoint(-95, 0), driver.getLocation());
		assertEquals(95.0, driver.get("distance_to_goal"));
		// The target is 3 m away: at speed 10 that takes 0.3 of the 1 s step, leaving 0.7, and
		// real_speed is the 3 m covered over the step.
		assertEquals(0.7, (Double) driver.call("advanced_follow_driving", "path", path, "target", new GamaPoint(-92, 0), "speed", 10.0), 1e-9);
		assertEquals(3.0, (Double) driver.get("real_speed"), 1e-9);
	}

	@Test
	public void driveTakesTheRoadsOfThePathAndArrives() {
		build(1);
		final GamlAgent driver = driverTo("n");
		// The route w, c, n is 200 m, about 20 cycles at 10 m per cycle, so 30 cycles leave a
		// margin; the loop stops once final_target is cleared on arrival.
		for (int cycle = 0; cycle < 30 && driver.get("final_target") != null; cycle++) {
			driver.call("drive");
		}
		assertEquals(new GamaPoint(0, 100), driver.getLocation());
		assertNull(driver.get("final_target"));
		assertNull(driver.get("current_path"));
		assertNull(driver.get("current_road"));
		assertFalse(((List<?>) roads.get("cn").get("all_agents")).contains(driver));
	}

	@Test
	public void aFollowerStopsAtItsSecurityDistanceBehindAStoppedLeader() {
		build(1);
		car("wc", -50, 0);
		final GamlAgent follower = driverTo("e");
		follower.set("security_distance_coeff", 0.0);
		// Twenty cycles at 10 m per cycle would take the follower well past the leader at x = -50,
		// so it must stop at x = -55, 5 m behind the leader.
		for (int cycle = 0; cycle < 20; cycle++) {
			follower.call("drive");
		}
		assertEquals(-55, follower.getLocation().x, 1e-9);
	}

	@Test
	public void aHinderedDriverChangesLane() {
		build(2);
		// With the leader on lane 0 at x = -95, one 10 m cycle from x = -100 would take the
		// follower past it, so it is expected to move to lane 1 and reach x = -90.
		car("wc", -95, 0);
		final GamlAgent follower = driverTo("e");
		follower.call("drive");
		assertEquals(1, follower.get("current_lane"));
		assertEquals(-90, follower.getLocation().x, 1e-9);
	}

	@Test
	public void aDriverOvertakesOnTheLinkedRoadAndComesBack() {
		build(1);
		car("wc", -88, 0);
		final GamlAgent follower = driverTo("e");
		follower.set("proba_use_linked_road", 1.0);
		follower.call("drive");
		// With one lane each way, street lane number 1 is lane 0 of the linked road cw; the
		// follower is expected to stay there for the next cycle and then return to lane 0 of wc.
		assertTrue(lane("cw", 0).contains(follower));
		follower.call("drive");
		assertEquals(true, follower.get("on_linked_road"));
		follower.call("drive");
		assertEquals(false, follower.get("on_linked_road"));
		assertTrue(lane("wc", 0).contains(follower));
	}

	@Test
	public void aDriverWaitsAtAStopUnlessItDisregardsIt() {
		build(1);
		// The stop at c is one list of roads in, here only wc; index 0 of proba_respect_stops
		// below is read against it.
		nodes.get("c").set("stop", new GamaList<>(List.of(new GamaList<>(List.of(roads.get("wc"))))));
		final GamlAgent driver = driverTo("e");
		// The 100 m to c take about 10 cycles, so after 15 the driver is waiting at c; with a
		// probability of 0.0 of respecting that kind of stop, one more cycle puts it on ce.
		for (int cycle = 0; cycle < 15; cycle++) {
			driver.call("drive");
		}
		assertEquals(new GamaPoint(0, 0), driver.getLocation());
		driver.set("proba_respect_stops", List.of(0.0));
		driver.call("drive");
		assertEquals(roads.get("ce"), driver.get("current_road"));
	}

	@Test
	public void aDriverWaitsAtANodeThatAnotherBlocks() {
		build(1);
		final GamlAgent blocker = car("sc", 0, 0), driver = car("wc", 0, 0);
		blocker.set("proba_block_node", 1.0);
		// A lane_choice of -1 means the driver may not enter the road yet. The blocker, at c
		// coming from s and sure to block the node, still gets lane 0, while the driver arriving
		// at c from w is held until the blocker moves 5 m away from c.
		assertEquals(0, blocker.call("lane_choice", "new_road", roads.get("ce")));
		assertEquals(-1, driver.call("lane_choice", "new_road", roads.get("cn")));
		blocker.setLocation(new GamaPoint(5, 0));
		assertEquals(0, driver.call("lane_choice", "new_road", roads.get("cn")));
	}

	@Test
	public void aDriverGivesWayToAMovingDriverFromItsRight() {
		build(1);
		// For the driver heading north from s, the moving car on ec is on its right, so it must
		// wait (-1) unless its own road sc is a priority road at c.
		final GamlAgent driver = car("sc", 0, 0), fromRight = car("ec", 3, 0);
		fromRight.set("real_speed", 5.0);
		assertEquals(-1, driver.call("lane_choice", "new_road", roads.get("cn")));
		nodes.get("c").set("priority_roads", new GamaList<>(List.of(roads.get("sc"))));
		assertEquals(0, driver.call("lane_choice", "new_road", roads.get("cn")));
		nodes.get("c").set("priority_roads", new GamaList<>());
		roads.get("ec").call("unregister", "agent", fromRight);
		// A moving car from the left, on wc, does not hold the driver back, unless
		// right_side_driving is false or wc is made a priority road at c.
		car("wc", -3, 0).set("real_speed", 5.0);
		assertEquals(0, driver.call("lane_choice", "new_road", roads.get("cn")));
		driver.set("right_side_driving", false);
		assertEquals(-1, driver.call("lane_choice", "new_road", roads.get("cn")));
		driver.set("right_side_driving", true);
		nodes.get("c").set("priority_roads", new GamaList<>(List.of(roads.get("wc"))));
		assertEquals(-1, driver.call("lane_choice", "new_road", roads.get("cn")));
	}

	@Test
	public void aLaneIsReadyWhenNoDriverIsNearItsEntry() {
		build(2);
		final GamlAgent driver = car("wc", 0, 0);
		// This car is 3 m into lane 0 of ce, near its entry, so lane 0 is not ready and
		// lane_choice falls back to the free lane 1.
		car("ce", 3, 0);
		assertEquals(false, driver.call("is_ready_next_road", "new_road", roads.get("ce"), "lane", 0));
		assertEquals(true, driver.call("is_ready_next_road", "new_road", roads.get("ce"), "lane", 1));
		assertEquals(1, driver.call("lane_choice", "new_road", roads.get("ce")));
	}
}
