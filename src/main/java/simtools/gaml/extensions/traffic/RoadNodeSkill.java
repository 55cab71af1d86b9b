package simtools.gaml.extensions.traffic;

import java.util.List;
import java.util.Map;

import msi.gama.metamodel.agent.IAgent;
import msi.gaml.skills.Skill;

/**
 * skill_road_node: the roads in and out of a node, the roads in whose drivers have priority, the stops (one list of
 * roads in per kind of stop) and the roads that each driver blocking the node blocks.
 */
public class RoadNodeSkill extends Skill {

	public final static String ROADS_IN = "roads_in";
	public final static String PRIORITY_ROADS = "priority_roads";
	public final static String ROADS_OUT = "roads_out";
	public final static String STOP = "stop";
	public final static String BLOCK = "block";

	/**
	 * Raw lists, so callers cast each element themselves. A cast of null gives null, so an
	 * attribute never set comes back as null, not as an empty list.
	 */
	public List getRoadsIn(final IAgent agent) {
		return (List) agent.getAttribute(ROADS_IN);
	}

	public void setRoadsIn(final IAgent agent, final List<IAgent> roads) {
		agent.setAttribute(ROADS_IN, roads);
	}

	public List getPriorityRoads(final IAgent agent) {
		return (List) agent.getAttribute(PRIORITY_ROADS);
	}

	public void setPriorityRoads(final IAgent agent, final List<IAgent> roads) {
		agent.setAttribute(PRIORITY_ROADS, roads);
	}

	public List getRoadsOut(final IAgent agent) {
		return (List) agent.getAttribute(ROADS_OUT);
	}

	public void setRoadsOut(final IAgent agent, final List<IAgent> roads) {
		agent.setAttribute(ROADS_OUT, roads);
	}

	/**
	 * Each element is itself a list of roads in, one list per kind of stop.
	 */
	public List getStop(final IAgent agent) {
		return (List) agent.getAttribute(STOP);
	}

	public void setStop(final IAgent agent, final List stops) {
		agent.setAttribute(STOP, stops);
	}

	public Map getBlock(final IAgent agent) {
		return (Map) agent.getAttribute(BLOCK);
	}

	public void setBlock(final IAgent agent, final Map block) {
		agent.setAttribute(BLOCK, block);
	}
}
