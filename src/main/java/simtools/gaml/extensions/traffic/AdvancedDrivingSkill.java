/*
 * Keeps each driver's state in agent attributes and moves drivers along a route of roads.
 * compute_path or compute_path_from_nodes fill the per-road targets, set current_index to 0 and
 * register the driver on the first road. drive then loops: speedChoice, then advancedFollow on the
 * current road, limited by changeLane and room. At a road's end, laneChoice decides through
 * mayCross and isFree whether the next road can be entered. Roads' lane lists and nodes' stop,
 * block, priority and roads_in attributes are shared by all drivers.
 */
package simtools.gaml.extensions.traffic;

import java.util.List;
import java.util.Map;

import msi.gama.metamodel.agent.IAgent;
import msi.gama.metamodel.shape.GamaPoint;
import msi.gama.metamodel.shape.ILocation;
import msi.gama.runtime.IScope;
import msi.gama.util.GamaList;
import msi.gama.util.graph.IGraph;
import msi.gama.util.path.GamaPath;
import msi.gama.util.path.IPath;
import msi.gaml.skills.Skill;

/**
 * advanced_driving: drivers that follow a path road after road, on the lanes of the roads, keeping their security
 * distance (1 m + security_distance_coeff x real_speed) and the rules of the crossings: stops, blocks and priorities.
 */
public class AdvancedDrivingSkill extends Skill {

	/**
	 * Attribute names of the driver state. The getters cast without checks, so a getter returning
	 * a primitive throws NullPointerException when its attribute was never set.
	 */
	public final static String SPEED = "speed";
	public final static String CURRENT_PATH = "current_path";
	public final static String FINAL_TARGET = "final_target";
	public final static String CURRENT_TARGET = "current_target";
	public final static String CURRENT_INDEX = "current_index";
	public final static String TARGETS = "targets";
	public final static String SECURITY_DISTANCE_COEFF = "security_distance_coeff";
	public final static String REAL_SPEED = "real_speed";
	public final static String CURRENT_LANE = "current_lane";
	public final static String VEHICLE_LENGTH = "vehicle_length";
	public final static String SPEED_COEFF = "speed_coeff";
	public final static String MAX_ACCELERATION = "max_acceleration";
	public final static String CURRENT_ROAD = "current_road";
	public final static String ON_LINKED_ROAD = "on_linked_road";
	public final static String PROBA_LANE_CHANGE_UP = "proba_lane_change_up";
	public final static String PROBA_LANE_CHANGE_DOWN = "proba_lane_change_down";
	public final static String PROBA_RESPECT_PRIORITIES = "proba_respect_priorities";
	public final static String PROBA_RESPECT_STOPS = "proba_respect_stops";
	public final static String PROBA_BLOCK_NODE = "proba_block_node";
	public final static String PROBA_USE_LINKED_ROAD = "proba_use_linked_road";
	public final static String RIGHT_SIDE_DRIVING = "right_side_driving";
	public final static String MAX_SPEED = "max_speed";
	public final static String DISTANCE_TO_GOAL = "distance_to_goal";
	public final static String SEGMENT_INDEX_ON_ROAD = "segment_index_on_road";

	public IPath getCurrentPath(final IAgent agent) {
		return (IPath) agent.getAttribute(CURRENT_PATH);
	}

	public void setCurrentPath(final IAgent agent, final IPath path) {
		agent.setAttribute(CURRENT_PATH, path);
	}

	public GamaPoint getFinalTarget(final IAgent agent) {
		return (GamaPoint) agent.getAttribute(FINAL_TARGET);
	}

	public void setFinalTarget(final IAgent agent, final ILocation target) {
		agent.setAttribute(FINAL_TARGET, target);
	}

	public GamaPoint getCurrentTarget(final IAgent agent) {
		return (GamaPoint) agent.getAttribute(CURRENT_TARGET);
	}

	public void setCurrentTarget(final IAgent agent, final ILocation target) {
		agent.setAttribute(CURRENT_TARGET, target);
	}

	public int getCurrentIndex(final IAgent agent) {
		return (Integer) agent.getAttribute(CURRENT_INDEX);
	}

	public void setCurrentIndex(final IAgent agent, final Integer index) {
		agent.setAttribute(CURRENT_INDEX, index);
	}

	public List<GamaPoint> getTargets(final IAgent agent) {
		return (List<GamaPoint>) agent.getAttribute(TARGETS);
	}

	public void setTargets(final IAgent agent, final List<? extends ILocation> targets) {
		agent.setAttribute(TARGETS, targets);
	}

	public double getSecurityDistanceCoeff(final IAgent agent) {
		return (Double) agent.getAttribute(SECURITY_DISTANCE_COEFF);
	}

	public void setSecurityDistanceCoeff(final IAgent agent, final Double coeff) {
		agent.setAttribute(SECURITY_DISTANCE_COEFF, coeff);
	}

	public double getRealSpeed(final IAgent agent) {
		return (Double) agent.getAttribute(REAL_SPEED);
	}

	public int getCurrentLane(final IAgent agent) {
		return (Integer) agent.getAttribute(CURRENT_LANE);
	}

	public double getVehiculeLength(final IAgent agent) {
		return (Double) agent.getAttribute(VEHICLE_LENGTH);
	}

	public double getSpeedCoeff(final IAgent agent) {
		return (Double) agent.getAttribute(SPEED_COEFF);
	}

	public void setSpeedCoeff(final IAgent agent, final Double coeff) {
		agent.setAttribute(SPEED_COEFF, coeff);
	}

	public double getAccelerationMax(final IAgent agent) {
		return (Double) agent.getAttribute(MAX_ACCELERATION);
	}

	public void setAccelerationMax(final IAgent agent, final Double acceleration) {
		agent.setAttribute(MAX_ACCELERATION, acceleration);
	}

	public IAgent getCurrentRoad(final IAgent agent) {
		return (IAgent) agent.getAttribute(CURRENT_ROAD);
	}

	public boolean getOnLinkedRoad(final IAgent agent) {
		return (Boolean) agent.getAttribute(ON_LINKED_ROAD);
	}

	public void setOnLinkedRoad(final IAgent agent, final Boolean onLinkedRoad) {
		agent.setAttribute(ON_LINKED_ROAD, onLinkedRoad);
	}

	public double getProbaLaneChangeUp(final IAgent agent) {
		return (Double) agent.getAttribute(PROBA_LANE_CHANGE_UP);
	}

	public void setProbaLaneChangeUp(final IAgent agent, final Double proba) {
		agent.setAttribute(PROBA_LANE_CHANGE_UP, proba);
	}

	public double getProbaLaneChangeDown(final IAgent agent) {
		return (Double) agent.getAttribute(PROBA_LANE_CHANGE_DOWN);
	}

	public void setProbaLaneChangeDown(final IAgent agent, final Double proba) {
		agent.setAttribute(PROBA_LANE_CHANGE_DOWN, proba);
	}

	public double getRespectPriorities(final IAgent agent) {
		return (Double) agent.getAttribute(PROBA_RESPECT_PRIORITIES);
	}

	public void setRespectPriorities(final IAgent agent, final Double proba) {
		agent.setAttribute(PROBA_RESPECT_PRIORITIES, proba);
	}

	/**
	 * Probabilities indexed like the node's stop groups; mayCross uses 1 for any group past the
	 * end of this list.
	 */
	public List<Double> getRespectStops(final IAgent agent) {
		return (List<Double>) agent.getAttribute(PROBA_RESPECT_STOPS);
	}

	public void setRespectStops(final IAgent agent, final List<Double> probas) {
		agent.setAttribute(PROBA_RESPECT_STOPS, probas);
	}

	public double getProbaBlockNode(final IAgent agent) {
		return (Double) agent.getAttribute(PROBA_BLOCK_NODE);
	}

	public void setProbaBlockNode(final IAgent agent, final Double proba) {
		agent.setAttribute(PROBA_BLOCK_NODE, proba);
	}

	public double getProbaUseLinkedRoad(final IAgent agent) {
		return (Double) agent.getAttribute(PROBA_USE_LINKED_ROAD);
	}

	public void setProbaUseLinkedRoad(final IAgent agent, final Double proba) {
		agent.setAttribute(PROBA_USE_LINKED_ROAD, proba);
	}

	public boolean getRightSideDriving(final IAgent agent) {
		return (Boolean) agent.getAttribute(RIGHT_SIDE_DRIVING);
	}

	public void setRightSideDriving(final IAgent agent, final Boolean rightSide) {
		agent.setAttribute(RIGHT_SIDE_DRIVING, rightSide);
	}

	public double getMaxSpeed(final IAgent agent) {
		return (Double) agent.getAttribute(MAX_SPEED);
	}

	public void setMaxSpeed(final IAgent agent, final Double speed) {
		agent.setAttribute(MAX_SPEED, speed);
	}

	public double getDistanceToGoal(final IAgent agent) {
		return (Double) agent.getAttribute(DISTANCE_TO_GOAL);
	}

	public void setDistanceToGoal(final IAgent agent, final Double distance) {
		agent.setAttribute(DISTANCE_TO_GOAL, distance);
	}

	public int getSegmentIndex(final IAgent agent) {
		return (Integer) agent.getAttribute(SEGMENT_INDEX_ON_ROAD);
	}

	public void setSegmentIndex(final IAgent agent, final Integer index) {
		agent.setAttribute(SEGMENT_INDEX_ON_ROAD, index);
	}

	public IPath primComputePath(final IScope scope) {
		final IAgent agent = getCurrentAgent(scope);
		final IGraph graph = (IGraph) scope.getArg("graph");
		// Without a source argument the route starts at the graph node nearest to the driver.
		final IAgent source = scope.hasArg("source") ? (IAgent) scope.getArg("source")
				: DrivingOperators.nearestNode(graph, agent.getLocation());
		// The driver keeps its current lane on the first road.
		return startPath(agent, graph.computeShortestPathBetween(source, (IAgent) scope.getArg("target")), getCurrentLane(agent));
	}

	public IPath primComputePathFromNodes(final IScope scope) {
		final IAgent agent = getCurrentAgent(scope);
		final IGraph graph = (IGraph) scope.getArg("graph");
		final List<IAgent> nodes = (List<IAgent>) scope.getArg("nodes");
		final GamaList<IAgent> roads = new GamaList<>();
		// Each consecutive pair of nodes must be joined by an edge: [n0, n1, n2] looks up (n0,n1)
		// and (n1,n2).
		for (int i = 1; i < nodes.size(); i++) {
			final IAgent road = graph.getEdge(nodes.get(i - 1), nodes.get(i));
			// A missing edge resets the whole route instead of driving a partial one.
			if (road == null) { return startPath(agent, null, 0); }
			roads.add(road);
		}
		// One node gives no roads and zero nodes give no path; either way startPath resets the
		// route. This route always starts on lane 0.
		return startPath(agent, nodes.isEmpty() ? null : new GamaPath(nodes.get(0), nodes.get(nodes.size() - 1), roads), 0);
	}

	/** Sets the driver on the path, registered on its first road, or resets its route when the path has no road. */
	private IPath startPath(final IAgent agent, final IPath path, final int lane) {
		final GamaList<GamaPoint> targets = new GamaList<>();
		// The old targets are replaced even when the route is then reset.
		setTargets(agent, targets);
		if (path == null || path.getEdgeList().isEmpty()) {
			setCurrentTarget(agent, null);
			setFinalTarget(agent, null);
			setCurrentPath(agent, null);
			return null;
		}
		for (final IAgent road : path.getEdgeList()) {
			// Target i is the last point of road i, so current_index selects both the road and
			// where it ends.
			targets.add(road.getPoints().get(road.getPoints().size() - 1));
		}
		setCurrentIndex(agent, 0);
		setCurrentTarget(agent, targets.get(0));
		setFinalTarget(agent, ((IAgent) path.getEndVertex()).getLocation());
		setCurrentPath(agent, path);
		// Only the first road is registered here; drive registers each following road as it is
		// entered.
		RoadSkill.register(path.getEdgeList().get(0), agent, lane);
		return path;
	}

	public Double primSpeedChoice(final IScope scope) {
		return speedChoice(scope, getCurrentAgent(scope), (IAgent) scope.getArg("new_road"));
	}

	double speedChoice(final IScope scope, final IAgent agent, final IAgent road) {
		// Takes the lowest of the driver's own cap, its share of the road's maxspeed, and what one
		// step of acceleration allows. For example, max_speed 20, speed_coeff 1, maxspeed 14,
		// real_speed 0, max_acceleration 3 and step 1 give min(20, min(14, 3)) = 3. Only speeding
		// up is bounded; a lower cap applies at once.
		final double speed = Math.min(getMaxSpeed(agent), Math.min(getSpeedCoeff(agent) * (Double) road.getAttribute(RoadSkill.MAXSPEED),
				getRealSpeed(agent) + getAccelerationMax(agent) * scope.getStep()));
		agent.setAttribute(SPEED, speed);
		return speed;
	}

	public Boolean primTestNextRoad(final IScope scope) {
		return testNextRoad(getCurrentAgent(scope), (IAgent) scope.getArg("new_road"));
	}

	boolean testNextRoad(final IAgent agent, final IAgent road) {
		final IAgent current = getCurrentRoad(agent);
		// With no current road any road may follow. Otherwise the new road must start at the node
		// where the current one ends, compared by identity.
		return current == null || road.getAttribute(RoadSkill.SOURCE_NODE) == current.getAttribute(RoadSkill.TARGET_NODE);
	}

	public Double primExternalFactorOnRemainingTime(final IScope scope) {
		return externalFactorImpact(getCurrentAgent(scope), (IAgent) scope.getArg("new_road"), scope.getFloatArg("remaining_time"));
	}

	/** The time left after the external factors met at the entry of the road: none is modelled. */
	double externalFactorImpact(final IAgent agent, final IAgent road, final double remainingTime) {
		return remainingTime;
	}

	public Boolean primIsReadyNextRoad(final IScope scope) {
		final IAgent agent = getCurrentAgent(scope), road = (IAgent) scope.getArg("new_road");
		// Checks only the given lane, with none of the blocking or lane-change draws of
		// laneChoice.
		return mayCross(scope, agent, road) && isFree(agent, road, scope.getIntArg("lane"));
	}

	public Integer primLaneChoice(final IScope scope) {
		return laneChoice(scope, getCurrentAgent(scope), (IAgent) scope.getArg("new_road"));
	}

	/** The lane to enter the road on, or -1 when the driver must wait at the node. */
	int laneChoice(final IScope scope, final IAgent agent, final IAgent road) {
		if (!mayCross(scope, agent, road)) { return -1; }
		final int lanes = (Integer) road.getAttribute(RoadSkill.LANES);
		// A driver on the linked road enters on the highest lane. Otherwise it keeps its lane,
		// capped by the new road's lane count: lane 2 onto a 2-lane road gives lane 1.
		final int lane = getOnLinkedRoad(agent) ? lanes - 1 : Math.min(getCurrentLane(agent), lanes - 1);
		// A blocking driver takes its lane even when it is not free, so the lane-change searches
		// below are skipped.
		final boolean blocks = draw(scope, getProbaBlockNode(agent));
		int chosen = blocks || isFree(agent, road, lane) ? lane : -1;
		// Lower lanes are tried nearest first, and the search stops at the first free one; higher
		// lanes are tried only when that fails.
		if (chosen < 0 && draw(scope, getProbaLaneChangeDown(agent))) {
			for (int other = lane - 1; other >= 0 && chosen < 0; other--) {
				chosen = isFree(agent, road, other) ? other : -1;
			}
		}
		if (chosen < 0 && draw(scope, getProbaLaneChangeUp(agent))) {
			for (int other = lane + 1; other < lanes && chosen < 0; other++) {
				chosen = isFree(agent, road, other) ? other : -1;
			}
		}
		// The block lists every other incoming road of the node. Drivers arriving from those roads
		// wait in mayCross until this driver is farther from the node than its vehicle length. Its
		// own road is left out so drivers behind it are not held.
		if (blocks) {
			final IAgent node = (IAgent) road.getAttribute(RoadSkill.SOURCE_NODE);
			final GamaList<IAgent> others = new GamaList<>((List<IAgent>) node.getAttribute(RoadNodeSkill.ROADS_IN));
			others.remove(getCurrentRoad(agent));
			((Map<IAgent, List<IAgent>>) node.getAttribute(RoadNodeSkill.BLOCK)).put(agent, others);
		}
		return chosen;
	}

	/** The rules at the node where the road starts: the road follows, then stops, blocks and priorities. */
	private boolean mayCross(final IScope scope, final IAgent agent, final IAgent newRoad) {
		// Returns before any random draw when the road does not continue the current one.
		if (!testNextRoad(agent, newRoad)) { return false; }
		final IAgent road = getCurrentRoad(agent), node = (IAgent) newRoad.getAttribute(RoadSkill.SOURCE_NODE);
		final List<List<IAgent>> stops = (List<List<IAgent>>) node.getAttribute(RoadNodeSkill.STOP);
		final List<Double> respectStops = getRespectStops(agent);
		// stop is a list of road groups; a driver whose road is in group i stops with probability
		// respectStops[i]. With [0.5] and two groups, group 0 holds it half the time and group 1
		// always.
		for (int i = 0; i < stops.size(); i++) {
			if (stops.get(i).contains(road) && draw(scope, i < respectStops.size() ? respectStops.get(i) : 1)) { return false; }
		}
		final Map<IAgent, List<IAgent>> block = (Map<IAgent, List<IAgent>>) node.getAttribute(RoadNodeSkill.BLOCK);
		// Entries of drivers farther from the node than their own length are dropped from the
		// shared map on every check; a 4 m vehicle at 5 m no longer blocks.
		block.keySet().removeIf(driver -> driver.getLocation().euclidianDistanceTo(node.getLocation()) > getVehiculeLength(driver));
		for (final Map.Entry<IAgent, List<IAgent>> entry : block.entrySet()) {
			if (entry.getKey() != agent && entry.getValue().contains(road)) { return false; }
		}
		// A driver with no current road, or one that ignores priorities on this draw, crosses.
		if (road == null || !draw(scope, getRespectPriorities(agent))) { return true; }
		final List<IAgent> priorityRoads = (List<IAgent>) node.getAttribute(RoadNodeSkill.PRIORITY_ROADS);
		final boolean priority = priorityRoads.contains(road);
		final double[] a = approach(road);
		for (final IAgent other : (List<IAgent>) node.getAttribute(RoadNodeSkill.ROADS_IN)) {
			final boolean otherPriority = priorityRoads.contains(other);
			final double[] b = approach(other);
			// The cross product tells which side the other road arrives from. Heading east (1,0),
			// with the other road heading north (0,1), gives 1*1 - 0*0 = 1: that road comes from
			// the right and is yielded to under right-side driving. Left-side driving flips the
			// sign.
			final double side = (a[0] * b[1] - a[1] * b[0]) * (getRightSideDriving(agent) ? 1 : -1);
			// Yields to a road with priority when its own road has none, and, at equal priority,
			// to roads on the positive side.
			if (other != road && (otherPriority && !priority || otherPriority == priority && side > 0)) {
				for (final IAgent driver : (List<IAgent>) other.getAttribute(RoadSkill.ALL_AGENTS)) {
					// Only moving drivers hold it, and only within their security distance plus
					// half the two lengths from the node. Coeff 1 at 10 m/s gives 11 m, and two 4
					// m vehicles add 4 m, so 15 m.
					if (getRealSpeed(driver) > 0 && driver.getLocation().euclidianDistanceTo(node.getLocation()) <= securityDistance(driver)
							+ (getVehiculeLength(driver) + getVehiculeLength(agent)) / 2) { return false; }
				}
			}
		}
		return true;
	}

	/** The direction of the last segment of a road, as it reaches its end. */
	private static double[] approach(final IAgent road) {
		final List<GamaPoint> points = road.getPoints();
		final GamaPoint from = points.get(points.size() - 2), to = points.get(points.size() - 1);
		return new double[] { to.x - from.x, to.y - from.y };
	}

	/** No other driver on the lane within half the two lengths + the driver's security distance of the road's entry. */
	private boolean isFree(final IAgent agent, final IAgent road, final int lane) {
		for (final IAgent other : RoadSkill.laneList(road, lane)) {
			// With two 4 m vehicles and a driver at rest (security distance 1 m), the other driver
			// must be at least 5 m into the road.
			if (other != agent && position(other, road) < (getVehiculeLength(other) + getVehiculeLength(agent)) / 2 + securityDistance(agent)) {
				return false;
			}
		}
		return true;
	}

	private boolean draw(final IScope scope, final double proba) {
		// nextDouble is in [0, 1), so a probability of 0 never passes and 1 always does.
		return scope.getRandom().nextDouble() < proba;
	}

	private double securityDistance(final IAgent driver) {
		// security_distance_coeff 0.5 at 10 m/s gives 6 m.
		return 1 + getSecurityDistanceCoeff(driver) * getRealSpeed(driver);
	}

	/** The distance from the start of the road to the driver, whether it drives on that road or on its linked road. */
	private double position(final IAgent driver, final IAgent road) {
		final IAgent own = getCurrentRoad(driver);
		// distance_to_goal is what is left on the driver's own road, so length minus it is the
		// distance covered.
		final double position = RoadSkill.length(own.getPoints()) - getDistanceToGoal(driver);
		// On the linked road the distance is counted from the other end: 30 m into it on a 100 m
		// road is 70 m from this road's start.
		return own == road ? position : RoadSkill.length(road.getPoints()) - position;
	}

	/** How far the driver may go on the lane: the gap to the driver ahead less its security distance. */
	private double room(final IAgent agent, final List<IAgent> lane, final IAgent road) {
		final double position = position(agent, road);
		// MAX_VALUE is kept when no driver is ahead. A negative result means the driver is already
		// too close; advancedFollow clamps it to 0.
		double room = Double.MAX_VALUE;
		for (final IAgent other : lane) {
			final double ahead = position(other, road) - position;
			if (other != agent && ahead > 0) {
				// A 20 m gap, two 4 m vehicles and a 6 m security distance leave 20 - 4 - 6 = 10
				// m.
				room = Math.min(room, ahead - (getVehiculeLength(other) + getVehiculeLength(agent)) / 2 - securityDistance(agent));
			}
		}
		return room;
	}

	private boolean alongside(final IAgent agent, final List<IAgent> lane, final IAgent road) {
		for (final IAgent other : lane) {
			// Counts overlap ahead or behind: closer than half the two lengths plus 1 m.
			if (other != agent && Math.abs(position(other, road) - position(agent, road)) < (getVehiculeLength(other) + getVehiculeLength(agent)) / 2 + 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Goes back from the linked road when it can, or to the lane with the most room when hindered on its own. Returns
	 * the drivers of the lane it is on then.
	 */
	private List<IAgent> changeLane(final IScope scope, final IAgent agent, final IAgent road, final double wanted) {
		final int lanes = (Integer) road.getAttribute(RoadSkill.LANES);
		// A driver on the linked road comes back to the top lane when no one is alongside there.
		if (getOnLinkedRoad(agent) && !alongside(agent, RoadSkill.laneList(road, lanes - 1), road)) {
			RoadSkill.register(road, agent, lanes - 1);
		}
		final IAgent linked = (IAgent) road.getAttribute(RoadSkill.LINKED_ROAD);
		// Maps a linked-road lane to an index counted past the road's own lanes. With 2 lanes on
		// each road, linked lane 1 gives 2 + 2 - 1 - 1 = 2 and linked lane 0 gives 3.
		final int lane = getOnLinkedRoad(agent) ? lanes + (Integer) linked.getAttribute(RoadSkill.LANES) - 1 - getCurrentLane(agent)
				: getCurrentLane(agent);
		double best = room(agent, RoadSkill.laneList(road, lane), road);
		// Enough room for the wanted distance keeps the lane without any lane-change draw.
		if (best >= wanted) { return RoadSkill.laneList(road, lane); }
		int chosen = lane;
		// Up to three candidates, each behind its own draw: one lane down, one lane up when it
		// exists, and index lanes when linked_road is set and the driver is on its own road. A
		// candidate wins only with strictly more room and no one alongside, so ties keep the
		// earlier choice.
		for (final int other : new int[] { draw(scope, getProbaLaneChangeDown(agent)) ? lane - 1 : -1,
				lane + 1 < lanes && draw(scope, getProbaLaneChangeUp(agent)) ? lane + 1 : -1,
				linked != null && lane < lanes && draw(scope, getProbaUseLinkedRoad(agent)) ? lanes : -1 }) {
			if (other < 0) {
				continue;
			}
			final List<IAgent> candidate = RoadSkill.laneList(road, other);
			final double room = room(agent, candidate, road);
			if (room > best && !alongside(agent, candidate, road)) {
				best = room;
				chosen = other;
			}
		}
		if (chosen != lane) {
			RoadSkill.register(road, agent, chosen);
		}
		return RoadSkill.laneList(road, chosen);
	}

	public Double primAdvancedFollow(final IScope scope) {
		final IAgent agent = getCurrentAgent(scope);
		return advancedFollow(scope, agent, (IPath) scope.getArg("path"), (GamaPoint) scope.getArg("target"),
				scope.hasArg("speed") ? scope.getFloatArg("speed") : (Double) agent.getAttribute(SPEED),
				scope.hasArg("time") ? scope.getFloatArg("time") : 1.0);
	}

	/**
	 * Moves the driver along its current road for a share of the cycle, at most to the room ahead, ending at the road's
	 * last point or at the target when it lies on the road ahead. Returns the share of time left when it got there, else 0.
	 */
	double advancedFollow(final IScope scope, final IAgent agent, final IPath path, final GamaPoint target, final double speed,
			final double time) {
		// The distance the speed allows for this share of the cycle: 10 m/s, time 1 and step 1
		// give 10 m.
		final double wanted = speed * time * scope.getStep();
		if (path == null || path.getEdgeList().isEmpty() || wanted <= 0) { return 0.0; }
		final IAgent road = getCurrentRoad(agent);
		// changeLane runs first, so room is measured on the lane the driver ends up on. Negative
		// room becomes 0, so a driver with no room stays put.
		final double possible = Math.min(wanted, Math.max(0, room(agent, changeLane(scope, agent, road, wanted), road)));
		final List<GamaPoint> points = road.getPoints();
		GamaPoint location = agent.getLocation();
		// The driver is on the segment from point segment to point segment + 1 of the road.
		int segment = getSegmentIndex(agent);
		double left = possible;
		boolean arrived = false;
		while (!arrived) {
			GamaPoint end = points.get(segment + 1);
			arrived = segment + 2 == points.size();
			// A target lying on the current segment ends the move there instead of at the
			// segment's end.
			if (target != null && target.euclidianDistanceTo(RoadSkill.project(target, location, end)) < 1e-9) {
				end = target;
				arrived = true;
			}
			final double distance = location.euclidianDistanceTo(end);
			// Not enough distance left: the driver stops partway along the segment and has not
			// arrived.
			if (distance > left) {
				location = RoadSkill.towards(location, end, left);
				left = 0;
				arrived = false;
				break;
			}
			left -= distance;
			location = end;
			segment += arrived ? 0 : 1;
		}
		agent.setLocation(location);
		setSegmentIndex(agent, segment);
		// drive reads this value; 0 means the road's end was reached.
		setDistanceToGoal(agent, RoadSkill.distanceToEnd(points, location, segment));
		// 6 m covered with time 1 and step 1 give a real speed of 6.
		agent.setAttribute(REAL_SPEED, (possible - left) / (time * scope.getStep()));
		// Time left for the next road: arriving after 4 m of a wanted 10 m with time 1 leaves 1 ×
		// (1 - 4/10) = 0.6.
		return arrived ? time * (1 - (possible - left) / wanted) : 0.0;
	}

	public void primDrive(final IScope scope) {
		drive(scope, getCurrentAgent(scope));
	}

	/** Drives for a cycle along the current path, taking the next roads as the crossings allow. */
	void drive(final IScope scope, final IAgent agent) {
		final IPath path = getCurrentPath(agent);
		if (path == null) { return; }
		// Share of the cycle still to spend; whatever is left at a road's end carries over to the
		// next road.
		double time = 1.0;
		while (true) {
			// Speed is chosen again for each road, from that road's maxspeed.
			time = advancedFollow(scope, agent, path, getCurrentTarget(agent), speedChoice(scope, agent, getCurrentRoad(agent)), time);
			// Still short of the road's end: the cycle is over.
			if (getDistanceToGoal(agent) > 0) { return; }
			final int index = getCurrentIndex(agent) + 1;
			if (index == path.getEdgeList().size()) {
				setFinalTarget(agent, null);
				setCurrentPath(agent, null);
				RoadSkill.unregister(getCurrentRoad(agent), agent);
				return;
			}
			final IAgent next = path.getEdgeList().get(index);
			time = externalFactorImpact(agent, next, time);
			// -1 leaves the driver at the end of its current road to try again next cycle.
			final int lane = laneChoice(scope, agent, next);
			if (lane < 0) { return; }
			RoadSkill.register(next, agent, lane);
			// Index and target advance only after registration on the next road; the loop then
			// drives that road with the leftover time.
			setCurrentIndex(agent, index);
			setCurrentTarget(agent, getTargets(agent).get(index));
		}
	}
}
