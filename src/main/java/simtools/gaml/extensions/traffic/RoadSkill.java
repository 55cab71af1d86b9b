package simtools.gaml.extensions.traffic;

import java.util.List;

import msi.gama.metamodel.agent.IAgent;
import msi.gama.metamodel.shape.GamaPoint;
import msi.gama.runtime.IScope;
import msi.gaml.skills.Skill;

/**
 * skill_road: the drivers on each lane of a road. Lane numbers run across the street: 0 .. lanes-1 are the road's
 * own lanes, 0 outermost; number lanes + k is lane linkedLanes-1-k of the linked road, running the other way.
 */
public class RoadSkill extends Skill {

	public final static String AGENTS_ON = "agents_on";
	public final static String ALL_AGENTS = "all_agents";
	public final static String SOURCE_NODE = "source_node";
	public final static String TARGET_NODE = "target_node";
	public final static String LANES = "lanes";
	public final static String LINKED_ROAD = "linked_road";
	public final static String MAXSPEED = "maxspeed";

	public List getAgentsOn(final IAgent agent) {
		return (List) agent.getAttribute(AGENTS_ON);
	}

	public List getAgents(final IAgent agent) {
		return (List) agent.getAttribute(ALL_AGENTS);
	}

	public IAgent getSourceNode(final IAgent agent) {
		return (IAgent) agent.getAttribute(SOURCE_NODE);
	}

	public void setSourceNode(final IAgent agent, final IAgent node) {
		agent.setAttribute(SOURCE_NODE, node);
	}

	public IAgent getTargetNode(final IAgent agent) {
		return (IAgent) agent.getAttribute(TARGET_NODE);
	}

	public void setTargetNode(final IAgent agent, final IAgent node) {
		agent.setAttribute(TARGET_NODE, node);
	}

	public int getLanes(final IAgent agent) {
		return (Integer) agent.getAttribute(LANES);
	}

	public void setLanes(final IAgent agent, final Integer lanes) {
		agent.setAttribute(LANES, lanes);
	}

	public IAgent getLinkedRoad(final IAgent agent) {
		return (IAgent) agent.getAttribute(LINKED_ROAD);
	}

	public void setLinkedRoad(final IAgent agent, final IAgent road) {
		agent.setAttribute(LINKED_ROAD, road);
	}

	public Double getMaxSpeed(final IAgent agent) {
		return (Double) agent.getAttribute(MAXSPEED);
	}

	public void setMaxSpeed(final IAgent agent, final Double speed) {
		agent.setAttribute(MAXSPEED, speed);
	}

	public void primRegister(final IScope scope) {
		register(getCurrentAgent(scope), (IAgent) scope.getArg("agent"), scope.getIntArg("lane"));
	}

	public void primUnregister(final IScope scope) {
		unregister(getCurrentAgent(scope), (IAgent) scope.getArg("agent"));
	}

	/** Puts the driver on the given lane number of the road, clamped to the street's lanes. */
	public static void register(final IAgent road, final IAgent driver, final int lane) {
		// Leaving the old road first keeps the driver listed on at most one road at a time.
		final IAgent current = (IAgent) driver.getAttribute(AdvancedDrivingSkill.CURRENT_ROAD);
		if (current != null) {
			unregister(current, driver);
		}
		final IAgent linked = (IAgent) road.getAttribute(LINKED_ROAD);
		final int lanes = (Integer) road.getAttribute(LANES);
		final int linkedLanes = linked == null ? 0 : (Integer) linked.getAttribute(LANES);
		// Clamps into 0 .. lanes + linkedLanes - 1. With no linked road, lane 5 on a two-lane road
		// becomes 1, and a negative lane becomes 0.
		final int number = Math.max(0, Math.min(lane, lanes + linkedLanes - 1));
		laneList(road, number).add(driver);
		((List) road.getAttribute(ALL_AGENTS)).add(driver);
		final List<GamaPoint> points = road.getPoints();
		final GamaPoint location = driver.getLocation();
		final int segment = segmentIndex(points, location);
		driver.setAttribute(AdvancedDrivingSkill.CURRENT_ROAD, road);
		// Numbers past the road's own lanes count back from the linked road's last lane. Number 2
		// on a 2 + 2 street is lane 2 + 2 - 1 - 2 = 1 of the linked road, the same list laneList
		// chose.
		driver.setAttribute(AdvancedDrivingSkill.CURRENT_LANE, number < lanes ? number : lanes + linkedLanes - 1 - number);
		driver.setAttribute(AdvancedDrivingSkill.ON_LINKED_ROAD, number >= lanes);
		driver.setAttribute(AdvancedDrivingSkill.SEGMENT_INDEX_ON_ROAD, segment);
		// The distance runs from the driver to the end of its nearest segment, then on to the
		// road's last point.
		driver.setAttribute(AdvancedDrivingSkill.DISTANCE_TO_GOAL, distanceToEnd(points, location, segment));
	}

	/** Takes the driver off the road's lanes, its linked road's lanes and its drivers. */
	public static void unregister(final IAgent road, final IAgent driver) {
		// Both roads' lanes are searched, because a driver registered here may sit on a lane of
		// the linked road.
		for (final Object lane : (List) road.getAttribute(AGENTS_ON)) {
			((List) lane).remove(driver);
		}
		final IAgent linked = (IAgent) road.getAttribute(LINKED_ROAD);
		if (linked != null) {
			for (final Object lane : (List) linked.getAttribute(AGENTS_ON)) {
				((List) lane).remove(driver);
			}
		}
		((List) road.getAttribute(ALL_AGENTS)).remove(driver);
		// The driver's road is cleared only when it is this one, so unregistering from a road the
		// driver has already left keeps its current road.
		if (driver.getAttribute(AdvancedDrivingSkill.CURRENT_ROAD) == road) {
			driver.setAttribute(AdvancedDrivingSkill.CURRENT_ROAD, null);
		}
	}

	/** The drivers on a lane number of the street. */
	static List<IAgent> laneList(final IAgent road, final int lane) {
		final int lanes = (Integer) road.getAttribute(LANES);
		// Register's clamp keeps lane below lanes when there is no linked road, so the linked road
		// read below is then never needed.
		if (lane < lanes) { return ((List<List<IAgent>>) road.getAttribute(AGENTS_ON)).get(lane); }
		final IAgent linked = (IAgent) road.getAttribute(LINKED_ROAD);
		// Lane lanes + k is linked lane linkedLanes - 1 - k: with 2 + 2 lanes, numbers 2 and 3
		// give linked lanes 1 and 0.
		return ((List<List<IAgent>>) linked.getAttribute(AGENTS_ON)).get((Integer) linked.getAttribute(LANES) - 1 - (lane - lanes));
	}

	static double length(final List<GamaPoint> points) {
		// Needs at least two points, or the first segment end is out of range.
		return distanceToEnd(points, points.get(0), 0);
	}

	/** The distance from a point to the end of the segment, then along the rest of the polyline. */
	static double distanceToEnd(final List<GamaPoint> points, final GamaPoint from, final int segment) {
		// segment must be below points.size() - 1.
		double distance = from.euclidianDistanceTo(points.get(segment + 1));
		for (int i = segment + 2; i < points.size(); i++) {
			distance += points.get(i - 1).euclidianDistanceTo(points.get(i));
		}
		return distance;
	}

	/** The segment of the polyline nearest to the point. */
	static int segmentIndex(final List<GamaPoint> points, final GamaPoint point) {
		int nearest = 0;
		// The last segment starts at size - 2. The test is strict, so on a tie the earlier segment
		// is kept.
		for (int i = 1; i < points.size() - 1; i++) {
			if (point.euclidianDistanceTo(project(point, points.get(i), points.get(i + 1))) < point
					.euclidianDistanceTo(project(point, points.get(nearest), points.get(nearest + 1)))) {
				nearest = i;
			}
		}
		return nearest;
	}

	/** The point at that distance from one point towards another. */
	static GamaPoint towards(final GamaPoint from, final GamaPoint to, final double distance) {
		final double ratio = distance / from.euclidianDistanceTo(to);
		return new GamaPoint(from.x + (to.x - from.x) * ratio, from.y + (to.y - from.y) * ratio);
	}

	/** The point of the segment [a, b] nearest to the point. */
	static GamaPoint project(final GamaPoint point, final GamaPoint a, final GamaPoint b) {
		final double dx = b.x - a.x, dy = b.y - a.y, square = dx * dx + dy * dy;
		// t is the projection clamped to [0, 1], and a zero-length segment gives a. For example,
		// point (5, 5) on a (0, 0), b (10, 0) gives t = 50 / 100 = 0.5, so the result is (5, 0).
		final double t = square == 0 ? 0 : Math.max(0, Math.min(1, ((point.x - a.x) * dx + (point.y - a.y) * dy) / square));
		return new GamaPoint(a.x + t * dx, a.y + t * dy);
	}
}
