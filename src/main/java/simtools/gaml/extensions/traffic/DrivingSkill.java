/*
 * Moves an agent a budget of speed x step along a polyline made from the path's roads plus a final
 * leg to the target. Each leg is cut short before obstacles that block it. goto_driving builds the
 * path between the graph nodes nearest to the agent and the target, or a road-less path without a
 * graph; follow takes a given path. Per-call arguments override the agent's living_space,
 * tolerance and lanes attribute.
 */
package simtools.gaml.extensions.traffic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import msi.gama.metamodel.agent.IAgent;
import msi.gama.metamodel.shape.GamaPoint;
import msi.gama.runtime.IScope;
import msi.gama.util.GamaList;
import msi.gama.util.graph.IGraph;
import msi.gama.util.path.GamaPath;
import msi.gama.util.path.IPath;
import msi.gaml.skills.Skill;

/**
 * driving: agents that move towards a target, along the roads of a graph or straight, and stop living_space short of
 * an agent of obstacle_species in their way unless the road has more lanes than there are obstacles abreast there.
 */
public class DrivingSkill extends Skill {

	public final static String LIVING_SPACE = "living_space";
	public final static String LANES_ATTRIBUTE = "lanes_attribute";
	public final static String TOLERANCE = "tolerance";
	public final static String OBSTACLE_SPECIES = "obstacle_species";
	public final static String SPEED = "speed";

	public double getLivingSpace(final IAgent agent) {
		return (Double) agent.getAttribute(LIVING_SPACE);
	}

	public void setLivingSpace(final IAgent agent, final Double livingSpace) {
		agent.setAttribute(LIVING_SPACE, livingSpace);
	}

	public String getLanesAttribute(final IAgent agent) {
		return (String) agent.getAttribute(LANES_ATTRIBUTE);
	}

	public void setLanesAttribute(final IAgent agent, final String lanesAttribute) {
		agent.setAttribute(LANES_ATTRIBUTE, lanesAttribute);
	}

	public double getTolerance(final IAgent agent) {
		return (Double) agent.getAttribute(TOLERANCE);
	}

	public void setTolerance(final IAgent agent, final Double tolerance) {
		agent.setAttribute(TOLERANCE, tolerance);
	}

	public GamaList getObstacleSpecies(final IAgent agent) {
		return (GamaList) agent.getAttribute(OBSTACLE_SPECIES);
	}

	public void setObstacleSpecies(final IAgent agent, final GamaList species) {
		agent.setAttribute(OBSTACLE_SPECIES, species);
	}

	public IPath primGotoTraffic(final IScope scope) {
		final IAgent agent = getCurrentAgent(scope);
		final GamaPoint target = location(scope.getArg("target"));
		final IGraph graph = (IGraph) scope.getArg("on");
		// Without a graph the path has no road, so the agent heads straight for the target. With a
		// graph, move still ends at the target itself, not at the node nearest to it.
		return move(scope, agent, graph == null ? new GamaPath(agent.getLocation(), target, new GamaList<>())
				: graph.computeShortestPathBetween(DrivingOperators.nearestNode(graph, agent.getLocation()),
						DrivingOperators.nearestNode(graph, target)), target);
	}

	public IPath primFollow(final IScope scope) {
		final IPath path = (IPath) scope.getArg("path");
		// No path makes move return null without moving.
		return move(scope, getCurrentAgent(scope), path, path == null ? null : location(path.getEndVertex()));
	}

	private static GamaPoint location(final Object target) {
		return target instanceof IAgent ? ((IAgent) target).getLocation() : (GamaPoint) target;
	}

	/**
	 * Moves speed x step metres from the agent's place along the roads' points (from the segment nearest to it), then to
	 * the target. Returns the path moved along when return_path is true.
	 */
	private IPath move(final IScope scope, final IAgent agent, final IPath path, final GamaPoint target) {
		if (path == null) { return null; }
		GamaPoint location = agent.getLocation();
		final List<GamaPoint> points = new ArrayList<>();
		final List<IAgent> roads = new ArrayList<>();
		for (final IAgent road : path.getEdgeList()) {
			final List<GamaPoint> shape = road.getPoints();
			// Only the first road starts at the segment nearest to the agent, from the agent's
			// projection onto it; later roads add every point after their first.
			final int first = points.isEmpty() ? RoadSkill.segmentIndex(shape, location) : 0;
			if (points.isEmpty()) {
				points.add(RoadSkill.project(location, shape.get(first), shape.get(first + 1)));
				roads.add(road);
			}
			for (int i = first + 1; i < shape.size(); i++) {
				points.add(shape.get(i));
				roads.add(road);
			}
		}
		// The last leg leads to the target on no road.
		points.add(target);
		roads.add(null);
		final Map<IAgent, Number> weights = scope.hasArg("move_weights") ? (Map<IAgent, Number>) scope.getArg("move_weights") : Map.of();
		final double livingSpace = scope.hasArg(LIVING_SPACE) ? scope.getFloatArg(LIVING_SPACE) : getLivingSpace(agent);
		final double tolerance = scope.hasArg(TOLERANCE) ? scope.getFloatArg(TOLERANCE) : getTolerance(agent);
		String lanesAttribute = scope.hasArg(LANES_ATTRIBUTE) ? (String) scope.getArg(LANES_ATTRIBUTE) : getLanesAttribute(agent);
		// A missing or empty attribute name falls back to the roads' lanes attribute.
		lanesAttribute = lanesAttribute == null || lanesAttribute.isEmpty() ? RoadSkill.LANES : lanesAttribute;
		final List<IAgent> obstacles = new ArrayList<>();
		for (final Object species : getObstacleSpecies(agent)) {
			for (final Object obstacle : (Iterable) species) {
				if (obstacle != agent) {
					obstacles.add((IAgent) obstacle);
				}
			}
		}
		double budget = (scope.hasArg("speed") ? scope.getFloatArg("speed") : (Double) agent.getAttribute(SPEED)) * scope.getStep();
		final GamaPoint start = location;
		final GamaList<IAgent> used = new GamaList<>();
		for (int i = 0; i < points.size() && budget > 0; i++) {
			final IAgent road = roads.get(i);
			final GamaPoint end = points.get(i);
			final double distance = location.euclidianDistanceTo(end);
			// Cost per metre: a weight of 200 on a 100 m road makes each metre spend 2 of the
			// budget. Roads without a weight, and the last leg, cost 1.
			final double cost = road != null && weights.containsKey(road) ? weights.get(road).doubleValue() / RoadSkill.length(road.getPoints()) : 1;
			// The last leg has 0 lanes, so any obstacle on it blocks.
			final int lanes = road == null ? 0 : ((Number) road.getAttribute(lanesAttribute)).intValue();
			double free = distance;
			for (final IAgent obstacle : obstacles) {
				final GamaPoint at = obstacle.getLocation(), projection = RoadSkill.project(at, location, end);
				// Skips an obstacle at the agent's own place, one projecting onto that place, and
				// one farther than tolerance from the leg.
				if (at.equals(location) || projection.equals(location) || at.euclidianDistanceTo(projection) > tolerance) {
					continue;
				}
				// The obstacle counts itself (distance 0) whenever living_space is not negative,
				// so a lone obstacle blocks a 1-lane road but not a 2-lane one.
				int abreast = 0;
				for (final IAgent other : obstacles) {
					abreast += other.getLocation().euclidianDistanceTo(at) <= livingSpace ? 1 : 0;
				}
				if (lanes <= abreast) {
					// Stops living_space short of the obstacle's projection; this can go negative
					// and is clamped below.
					free = Math.min(free, location.euclidianDistanceTo(projection) - livingSpace);
				}
			}
			// budget / cost turns the remaining budget into metres on this leg.
			final double moved = Math.max(0, Math.min(free, budget / cost));
			if (moved > 0) {
				location = RoadSkill.towards(location, end, moved);
				budget -= moved * cost;
				if (road != null && !used.contains(road)) {
					used.add(road);
				}
			}
			// Stopping short of a leg's end ends the whole move.
			if (moved < distance) {
				break;
			}
		}
		agent.setLocation(location);
		// The path runs from the start to where the agent stopped, over each road it moved on,
		// once and in order.
		return Boolean.TRUE.equals(scope.getArg("return_path")) ? new GamaPath(start, location, used) : null;
	}
}
