/*
 * Registers a traffic extension with the GAMA platform's compilation registry: four skills, their
 * model attributes, their actions and one graph operator. initialize runs ten initialize methods
 * in a fixed order, and only initializeVars, initializeOperators, initializeActions and
 * initializeSkills register anything. Each attribute ties a name to anonymous GamaHelper getters
 * and setters. These cast the passed ISkill to its skill class and call it with the agent, so
 * values are read and written through the skill methods and none are stored here. Actions are
 * wired the same way, but their helpers pass only the scope to the skill method.
 */
package gaml.additions;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import msi.gama.metamodel.agent.IAgent;
import msi.gama.metamodel.shape.GamaPoint;
import msi.gama.metamodel.shape.ILocation;
import msi.gama.runtime.IScope;
import msi.gama.util.GamaList;
import msi.gama.util.IContainer;
import msi.gama.util.graph.IGraph;
import msi.gama.util.path.IPath;
import msi.gaml.compilation.AbstractGamlAdditions;
import msi.gaml.compilation.GamaHelper;
import msi.gaml.compilation.ISkillConstructor;
import msi.gaml.factories.ChildrenProvider;
import msi.gaml.skills.ISkill;

import simtools.gaml.extensions.traffic.AdvancedDrivingSkill;
import simtools.gaml.extensions.traffic.DrivingOperators;
import simtools.gaml.extensions.traffic.DrivingSkill;
import simtools.gaml.extensions.traffic.RoadNodeSkill;
import simtools.gaml.extensions.traffic.RoadSkill;

/**
 * Has no fields. Every registration goes through the _var, _operator, _action and _skill calls
 * inherited from AbstractGamlAdditions, since this class neither defines nor statically imports
 * them.
 */
public class GamlAdditions extends AbstractGamlAdditions {

	

	/**
	 * The steps run one after another. If initializeVars or initializeOperators throws, the
	 * exception leaves initialize at once, so the actions and the skills are then never
	 * registered.
	 */
	@Override
	public void initialize() throws SecurityException, NoSuchMethodException {
		this.initializeTypes();
		this.initializeSymbols();
		this.initializeVars();
		this.initializeOperators();
		this.initializeFiles();
		this.initializeActions();
		this.initializeSkills();
		this.initializeSpecies();
		this.initializeDisplays();
		this.initializePopulationsLinkers();

	}

	

	/**
	 * Registers nothing; it stays only so that initialize can call every step.
	 */
	public void initializeTypes() {}

	/**
	 * Registers nothing.
	 */
	public void initializeSpecies() {}

	/**
	 * Registers nothing.
	 */
	public void initializeSymbols() {}

	/**
	 * Each _var call receives five things: the owning skill class, a description built from
	 * key/value strings (type, name, const, and sometimes init and of), a getter helper, a slot
	 * that is null in every call here, and a setter helper or null. A null setter makes the
	 * attribute read-only from this class.
	 */
	public void initializeVars() throws SecurityException, NoSuchMethodException {
		// Gets no getter and no setter, so only the description with its init value is registered
		// for this name.
		_var(AdvancedDrivingSkill.class,
				desc(2,
						S("type", "2", "name", "speed", "const", "false", "init",
								"1.0")),null,null,null);
		// The getter and the setter both hand the agent to the skill instance, so each agent's
		// path is looked up through that agent and not held by the helper.
		_var(AdvancedDrivingSkill.class,
				desc(17,
						S("type", "17", "name", "current_path", "const", "false", "init",
								"nil")),
				new GamaHelper(AdvancedDrivingSkill.class) {
					@Override
					public IPath run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						// When no skill instance is passed, the getter returns null instead of
						// calling the skill.
						return instance == null ? null : ((AdvancedDrivingSkill) instance).getCurrentPath(agent);
					}
				},
				null,
				new GamaHelper(AdvancedDrivingSkill.class) {

					// Setter pattern used throughout: it casts args[0] to the attribute's Java
					// type, does nothing when instance is null, and returns null whatever happens.
					@Override
					public Object run(IScope scope, IAgent agent, ISkill instance, Object... args) {
						// A null args[0] passes through the cast. A non-null value that is not an
						// IPath throws ClassCastException before the skill is reached.
						if (instance != null)
							((AdvancedDrivingSkill) instance).setCurrentPath(agent, (IPath) args[0]);
						return null;
					}
				});
		// The getter returns a GamaPoint, while the setter takes any ILocation. Writes are
		// therefore wider than what reads declare.
		_var(AdvancedDrivingSkill.class,
				desc(7,
						S("type", "7", "name", "final_target", "const", "false", "init",
								"nil")),
				new GamaHelper(AdvancedDrivingSkill.class) {
					@Override
					public GamaPoint run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						return instance == null ? null : ((AdvancedDrivingSkill) instance).getFinalTarget(agent);
					}
				}, null,
				new GamaHelper(AdvancedDrivingSkill.class) {

					@Override
					public Object run(IScope scope, IAgent agent, ISkill instance, Object... args) {
						// The value is cast to ILocation with no copy or conversion, and
						// setFinalTarget receives it as is.
						if (instance != null)
							((AdvancedDrivingSkill) instance).setFinalTarget(agent, (ILocation) args[0]);
						return null;
					}
				});
		// Same shape as final_target, except it reads and writes the current target through
		// getCurrentTarget and setCurrentTarget.
		_var(AdvancedDrivingSkill.class,
				desc(7,
						S("type", "7", "name", "current_target", "const", "false", "init",
								"nil")),
				new GamaHelper(AdvancedDrivingSkill.class) {
					@Override
					public GamaPoint run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						return instance == null ? null : ((AdvancedDrivingSkill) instance).getCurrentTarget(agent);
					}
				}, null,
				new GamaHelper(AdvancedDrivingSkill.class) {

					@Override
					public Object run(IScope scope, IAgent agent, ISkill instance, Object... args) {
						if (instance != null)
							((AdvancedDrivingSkill) instance).setCurrentTarget(agent, (ILocation) args[0]);
						return null;
					}
				});
		// With a null instance the fallback 0 matches the declared init "0".
		_var(AdvancedDrivingSkill.class,
				desc(1,
						S("type", "1", "name", "current_index", "const", "false", "init",
								"0")),
				new GamaHelper(AdvancedDrivingSkill.class) {
					@Override
					public Integer run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						// Returns an Integer, so the int from getCurrentIndex is boxed on every
						// read.
						return instance == null ? 0 : ((AdvancedDrivingSkill) instance).getCurrentIndex(agent);
					}
				},
				null,
				new GamaHelper(AdvancedDrivingSkill.class) {

					@Override
					public Object run(IScope scope, IAgent agent, ISkill instance, Object... args) {
						// The cast to Integer does no numeric conversion. A Double such as 2.0 in
						// args[0] throws ClassCastException instead of becoming 2.
						if (instance != null)
							((AdvancedDrivingSkill) instance).setCurrentIndex(agent, (Integer) args[0]);
						return null;
					}
				});
		// A list attribute with an "of" entry in its description and an empty-list init.
		_var(AdvancedDrivingSkill.class,
				desc(5,
						S("type", "5", "name", "targets", "const", "false", "of", "7", "init",
								"[]")),
				new GamaHelper(AdvancedDrivingSkill.class) {
					@Override
					public List run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						return instance == null ? null : ((AdvancedDrivingSkill) instance).getTargets(agent);
					}
				},
				null,
				new GamaHelper(AdvancedDrivingSkill.class) {

					// The cast to List<? extends ILocation> is unchecked, because generics are
					// erased. Any List passes it, and an element that is not an ILocation only
					// fails later, when the skill uses it as one.
					@Override
					public Object run(IScope scope, IAgent agent, ISkill instance, Object... args) {
						if (instance != null)
							((AdvancedDrivingSkill) instance).setTargets(agent, (List<? extends ILocation>) args[0]);
						return null;
					}
				});
		// With a null instance the getter returns 0.0, which differs from the declared init 1.0.
		// The init value is a separate entry in the description, not this fallback.
		_var(AdvancedDrivingSkill.class,
				desc(2,
						S("type", "2", "name", "security_distance_coeff", "const", "false", "init",
								"1.0")),
				new GamaHelper(AdvancedDrivingSkill.class) {
					@Override
					public Double run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						// Double result; the value from getSecurityDistanceCoeff is boxed when
						// returned.
						return instance == null ? 0.0 : ((AdvancedDrivingSkill) instance).getSecurityDistanceCoeff(agent);
					}
				},
				null,
				new GamaHelper(AdvancedDrivingSkill.class) {

					@Override
					public Object run(IScope scope, IAgent agent, ISkill instance, Object... args) {
						if (instance != null)
							((AdvancedDrivingSkill) instance).setSecurityDistanceCoeff(agent, (Double) args[0]);
						return null;
					}
				});
		// Read-only: the setter slot is null, so only the skill's getRealSpeed supplies this
		// value.
		_var(AdvancedDrivingSkill.class,
				desc(2,
						S("type", "2", "name", "real_speed", "const", "false", "init", "0.0")),
				new GamaHelper(AdvancedDrivingSkill.class) {
					@Override
					public Double run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						return instance == null ? 0.0 : ((AdvancedDrivingSkill) instance).getRealSpeed(agent);
					}
				}, null,null);


		// Read-only like real_speed: only a getter is given, with 0 as the null-instance fallback.
		_var(AdvancedDrivingSkill.class,
				desc(1,
						S("type", "1", "name", "current_lane", "const", "false", "init", "0")),
				new GamaHelper(AdvancedDrivingSkill.class) {
					@Override
					public Integer run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						return instance == null ? 0 : ((AdvancedDrivingSkill) instance).getCurrentLane(agent);
					}
				}, null,null);
		
		// Read-only. The value comes from getVehiculeLength, and 0.0 is returned when no instance
		// is passed.
		_var(AdvancedDrivingSkill.class,
				desc(2,
						S("type", "2", "name", "vehicle_length", "const", "false", "init", "0.0")),
				new GamaHelper(AdvancedDrivingSkill.class) {
					@Override
					public Double run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						return instance == null ? 0.0 : ((AdvancedDrivingSkill) instance).getVehiculeLength(agent);
					}
				}, null,null);

		// Readable and writable. The setter casts to Double, so an Integer value such as 2 throws
		// ClassCastException instead of becoming 2.0.
		_var(AdvancedDrivingSkill.class,
				desc(2,
						S("type", "2", "name", "speed_coeff", "const", "false", "init",
								"1.0")),
				new GamaHelper(AdvancedDrivingSkill.class) {
					@Override
					public Double run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						return instance == null ? 0.0 : ((AdvancedDrivingSkill) instance).getSpeedCoeff(agent);
					}
				},
				null,
				new GamaHelper(AdvancedDrivingSkill.class) {

					@Override
					public Object run(IScope scope, IAgent agent, ISkill instance, Object... args) {
						if (instance != null)
							((AdvancedDrivingSkill) instance).setSpeedCoeff(agent, (Double) args[0]);
						return null;
					}
				});

		// The description declares init 0.5. Reads and writes go through getAccelerationMax and
		// setAccelerationMax.
		_var(AdvancedDrivingSkill.class,
				desc(2,
						S("type", "2", "name", "max_acceleration", "const", "false", "init",
								"0.5")),
				new GamaHelper(AdvancedDrivingSkill.class) {
					@Override
					public Double run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						return instance == null ? 0.0 : ((AdvancedDrivingSkill) instance).getAccelerationMax(agent);
					}
				},
				null,
				new GamaHelper(AdvancedDrivingSkill.class) {

					@Override
					public Object run(IScope scope, IAgent agent, ISkill instance, Object... args) {
						if (instance != null)
							((AdvancedDrivingSkill) instance).setAccelerationMax(agent, (Double) args[0]);
						return null;
					}
				});
		// Read-only, and its description has no init key, unlike most AdvancedDrivingSkill
		// attributes.
		_var(AdvancedDrivingSkill.class,
				desc(11,
						S("type", "11", "name", "current_road", "const", "false")),
				new GamaHelper(AdvancedDrivingSkill.class) {
					@Override
					public IAgent run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						return instance == null ? null : ((AdvancedDrivingSkill) instance).getCurrentRoad(agent);
					}
				}, null, null);
		// For this boolean the null-instance fallback false matches the declared init "false".
		_var(AdvancedDrivingSkill.class,
				desc(3,
						S("type", "3", "name", "on_linked_road", "const", "false", "init", "false")),
				new GamaHelper(AdvancedDrivingSkill.class) {
					@Override
					public Boolean run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						return instance == null ? false : ((AdvancedDrivingSkill) instance).getOnLinkedRoad(agent);
					}
				},
				null,
				new GamaHelper(AdvancedDrivingSkill.class) {

					@Override
					public Object run(IScope scope, IAgent agent, ISkill instance, Object... args) {
						if (instance != null)
							((AdvancedDrivingSkill) instance).setOnLinkedRoad(agent, (Boolean) args[0]);
						return null;
					}
				});
		// proba_lane_change_up and proba_lane_change_down below both declare init 1.0 and follow
		// the same getter and setter pattern.
		_var(AdvancedDrivingSkill.class,
				desc(2,
						S("type", "2", "name", "proba_lane_change_up", "const", "false", "init",
								"1.0")),
				new GamaHelper(AdvancedDrivingSkill.class) {
					@Override
					public Double run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						return instance == null ? 0.0 : ((AdvancedDrivingSkill) instance).getProbaLaneChangeUp(agent);
					}
				},
				null,
				new GamaHelper(AdvancedDrivingSkill.class) {

					@Override
					public Object run(IScope scope, IAgent agent, ISkill instance, Object... args) {
						if (instance != null)
							((AdvancedDrivingSkill) instance).setProbaLaneChangeUp(agent, (Double) args[0]);
						return null;
					}
				});
		// Mirror of proba_lane_change_up, wired to getProbaLaneChangeDown and
		// setProbaLaneChangeDown.
		_var(AdvancedDrivingSkill.class,
				desc(2,
						S("type", "2", "name", "proba_lane_change_down", "const", "false", "init",
								"1.0")),
				new GamaHelper(AdvancedDrivingSkill.class) {
					@Override
					public Double run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						return instance == null ? 0.0 : ((AdvancedDrivingSkill) instance).getProbaLaneChangeDown(agent);
					}
				},
				null,
				new GamaHelper(AdvancedDrivingSkill.class) {

					@Override
					public Object run(IScope scope, IAgent agent, ISkill instance, Object... args) {
						if (instance != null)
							((AdvancedDrivingSkill) instance).setProbaLaneChangeDown(agent, (Double) args[0]);
						return null;
					}
				});
		// The model name proba_respect_priorities maps to getRespectPriorities and
		// setRespectPriorities on the skill.
		_var(AdvancedDrivingSkill.class,
				desc(2,
						S("type", "2", "name", "proba_respect_priorities", "const", "false", "init",
								"1.0")),
				new GamaHelper(AdvancedDrivingSkill.class) {
					@Override
					public Double run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						return instance == null ? 0.0 : ((AdvancedDrivingSkill) instance).getRespectPriorities(agent);
					}
				},
				null,
				new GamaHelper(AdvancedDrivingSkill.class) {

					@Override
					public Object run(IScope scope, IAgent agent, ISkill instance, Object... args) {
						if (instance != null)
							((AdvancedDrivingSkill) instance).setRespectPriorities(agent, (Double) args[0]);
						return null;
					}
				});
		// A list attribute with an "of" entry and an empty-list init. The getter returns a raw
		// List from getRespectStops.
		_var(AdvancedDrivingSkill.class,
				desc(5,
						S("type", "5", "name", "proba_respect_stops", "const", "false", "of", "2", "init",
								"[]")),
				new GamaHelper(AdvancedDrivingSkill.class) {
					@Override
					public List run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						return instance == null ? null : ((AdvancedDrivingSkill) instance).getRespectStops(agent);
					}
				},
				null,
				new GamaHelper(AdvancedDrivingSkill.class) {

					@Override
					public Object run(IScope scope, IAgent agent, ISkill instance, Object... args) {
						// The cast to List<Double> is unchecked. Its elements are not checked
						// here, so a non-Double element fails only when the skill reads it as a
						// Double.
						if (instance != null)
							((AdvancedDrivingSkill) instance).setRespectStops(agent, (List<Double>) args[0]);
						return null;
					}
				});
		// Declared init 0.0, which is also the getter's null-instance fallback.
		_var(AdvancedDrivingSkill.class,
				desc(2,
						S("type", "2", "name", "proba_block_node", "const", "false", "init",
								"0.0")),
				new GamaHelper(AdvancedDrivingSkill.class) {
					@Override
					public Double run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						return instance == null ? 0.0 : ((AdvancedDrivingSkill) instance).getProbaBlockNode(agent);
					}
				},
				null,
				new GamaHelper(AdvancedDrivingSkill.class) {

					@Override
					public Object run(IScope scope, IAgent agent, ISkill instance, Object... args) {
						if (instance != null)
							((AdvancedDrivingSkill) instance).setProbaBlockNode(agent, (Double) args[0]);
						return null;
					}
				});
		// Same pattern as proba_block_node, wired to getProbaUseLinkedRoad and
		// setProbaUseLinkedRoad.
		_var(AdvancedDrivingSkill.class,
				desc(2, S("type", "2", "name", "proba_use_linked_road", "const", "false",
						"init", "0.0")),
				new GamaHelper(AdvancedDrivingSkill.class) {
					@Override
					public Double run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						return instance == null ? 0.0 : ((AdvancedDrivingSkill) instance).getProbaUseLinkedRoad(agent);
					}
				},
				null,
				new GamaHelper(AdvancedDrivingSkill.class) {

					@Override
					public Object run(IScope scope, IAgent agent, ISkill instance, Object... args) {
						if (instance != null)
							((AdvancedDrivingSkill) instance).setProbaUseLinkedRoad(agent, (Double) args[0]);
						return null;
					}
				});
		// The declared init is true, but the getter returns false when no instance is passed. Only
		// the description carries the true default.
		_var(AdvancedDrivingSkill.class,
				desc(3,
						S("type", "3", "name", "right_side_driving", "const", "false", "init",
								"true")),
				new GamaHelper(AdvancedDrivingSkill.class) {
					@Override
					public Boolean run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						return instance == null ? false : ((AdvancedDrivingSkill) instance).getRightSideDriving(agent);
					}
				},
				null,
				new GamaHelper(AdvancedDrivingSkill.class) {

					@Override
					public Object run(IScope scope, IAgent agent, ISkill instance, Object... args) {
						if (instance != null)
							((AdvancedDrivingSkill) instance).setRightSideDriving(agent, (Boolean) args[0]);
						return null;
					}
				});
		// Declared init 50.0. This AdvancedDrivingSkill attribute is max_speed, separate from the
		// RoadSkill attribute maxspeed registered further down.
		_var(AdvancedDrivingSkill.class,
				desc(2,
						S("type", "2", "name", "max_speed", "const", "false", "init", "50.0")),
				new GamaHelper(AdvancedDrivingSkill.class) {
					@Override
					public Double run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						return instance == null ? 0.0 : ((AdvancedDrivingSkill) instance).getMaxSpeed(agent);
					}
				},
				null,
				new GamaHelper(AdvancedDrivingSkill.class) {

					@Override
					public Object run(IScope scope, IAgent agent, ISkill instance, Object... args) {
						if (instance != null)
							((AdvancedDrivingSkill) instance).setMaxSpeed(agent, (Double) args[0]);
						return null;
					}
				});
		// Readable and writable through getDistanceToGoal and setDistanceToGoal, with init 0.0.
		_var(AdvancedDrivingSkill.class,
				desc(2,
						S("type", "2", "name", "distance_to_goal", "const", "false", "init",
								"0.0")),
				new GamaHelper(AdvancedDrivingSkill.class) {
					@Override
					public Double run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						return instance == null ? 0.0 : ((AdvancedDrivingSkill) instance).getDistanceToGoal(agent);
					}
				},
				null,
				new GamaHelper(AdvancedDrivingSkill.class) {

					@Override
					public Object run(IScope scope, IAgent agent, ISkill instance, Object... args) {
						if (instance != null)
							((AdvancedDrivingSkill) instance).setDistanceToGoal(agent, (Double) args[0]);
						return null;
					}
				});
		// The declared init is -1, while the null-instance fallback is 0. The two values differ,
		// so a read without an instance does not yield the init.
		_var(AdvancedDrivingSkill.class,
				desc(1,
						S("type", "1", "name", "segment_index_on_road", "const", "false", "init",
								"-1")),
				new GamaHelper(AdvancedDrivingSkill.class) {
					@Override
					public Integer run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						// Reads through getSegmentIndex; the model name segment_index_on_road is
						// what the description declares.
						return instance == null ? 0 : ((AdvancedDrivingSkill) instance).getSegmentIndex(agent);
					}
				},
				null,
				new GamaHelper(AdvancedDrivingSkill.class) {

					@Override
					public Object run(IScope scope, IAgent agent, ISkill instance, Object... args) {
						if (instance != null)
							((AdvancedDrivingSkill) instance).setSegmentIndex(agent, (Integer) args[0]);
						return null;
					}
				});
		// The roads_in setter calls setRoadsIn and the roads_out setter calls setRoadsOut on
		// RoadNodeSkill. Each of these wires the model's list write to that skill method.
		_var(RoadNodeSkill.class,
				desc(5,
						S("type", "5", "name", "roads_in", "const", "false", "of", "11")),
				new GamaHelper(RoadNodeSkill.class) {
					// The getter returns the raw List from getRoadsIn, or null when no instance is
					// passed.
					@Override
					public List run(final IScope scope, final IAgent agent, final ISkill instance, final Object... values) {
						return instance == null ? null : ((RoadNodeSkill) instance).getRoadsIn(agent);
					}
				},
				null,
				new GamaHelper(RoadNodeSkill.class) {

					// The cast to List<IAgent> is unchecked, so elements reach setRoadsIn without
					// a type check.
					@Override
					public Object run(IScope scope, IAgent agent, ISkill instance, Object... args) {
						if (instance != null)
							((RoadNodeSkill) instance).setRoadsIn(agent,(List<IAgent>) args[0]);
						return null;
					}
				});
		// Same list pattern as roads_in, wired to getPriorityRoads and setPriorityRoads.
		_var(RoadNodeSkill.class,
				desc(5,
						S("type", "5", "name", "priority_roads", "const", "false", "of", "11")),
				new GamaHelper(RoadNodeSkill.class) {
					@Override
					public List run(final IScope scope, final IAgent agent, final ISkill instance, final Object... values) {
						return instance == null ? null : ((RoadNodeSkill) instance).getPriorityRoads(agent);
					}
				},
				null,
				new GamaHelper(RoadNodeSkill.class) {

					@Override
					public Object run(IScope scope, IAgent agent, ISkill instance, Object... args) {
						if (instance != null)
							((RoadNodeSkill) instance).setPriorityRoads(agent,(List<IAgent>) args[0]);
						return null;
					}
				});
		// Same list pattern, wired to getRoadsOut and setRoadsOut.
		_var(RoadNodeSkill.class,
				desc(5,
						S("type", "5", "name", "roads_out", "const", "false", "of", "11")),
				new GamaHelper(RoadNodeSkill.class) {
					@Override
					public List run(final IScope scope, final IAgent agent, final ISkill instance, final Object... values) {
						return instance == null ? null : ((RoadNodeSkill) instance).getRoadsOut(agent);
					}
				},
				null,
				new GamaHelper(RoadNodeSkill.class) {

					@Override
					public Object run(IScope scope, IAgent agent, ISkill instance, Object... args) {
						if (instance != null)
							((RoadNodeSkill) instance).setRoadsOut(agent,(List<IAgent>) args[0]);
						return null;
					}
				});
		// Its description has "of" set to "5", unlike the other node lists, yet the setter still
		// casts the value to List<IAgent> without checking the elements.
		_var(RoadNodeSkill.class,
				desc(5,
						S("type", "5", "name", "stop", "const", "false", "of", "5")),
				new GamaHelper(RoadNodeSkill.class) {
					@Override
					public List run(final IScope scope, final IAgent agent, final ISkill instance, final Object... values) {
						return instance == null ? null : ((RoadNodeSkill) instance).getStop(agent);
					}
				},
				null,
				new GamaHelper(RoadNodeSkill.class) {

					@Override
					public Object run(IScope scope, IAgent agent, ISkill instance, Object... args) {
						if (instance != null)
							((RoadNodeSkill) instance).setStop(agent,(List<IAgent>) args[0]);
						return null;
					}
				});
		// A map attribute with no init key. Both the getter and the setter use a raw Map, so
		// neither keys nor values are type-checked here.
		_var(RoadNodeSkill.class,
				desc(10,
						S("type", "10", "name", "block", "const", "false")),
				new GamaHelper(RoadNodeSkill.class) {
					@Override
					public Map run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						return instance == null ? null : ((RoadNodeSkill) instance).getBlock(agent);
					}
				},
				null,
				new GamaHelper(RoadNodeSkill.class) {

					// The raw cast to Map accepts any Map. A non-Map value throws
					// ClassCastException.
					@Override
					public Object run(IScope scope, IAgent agent, ISkill instance, Object... args) {
						if (instance != null)
							((RoadNodeSkill) instance).setBlock(agent,(Map) args[0]);
						return null;
					}
				});

		// DrivingSkill repeats the attribute name speed, declared further down, which
		// AdvancedDrivingSkill also declares. Both are registered under their own skill class.
		_var(DrivingSkill.class,
				desc(2,
						S("type", "2", "name", "living_space", "const", "false", "init",
								"1.0")),
				new GamaHelper(DrivingSkill.class) {
					// The getter returns 0.0 when no instance is passed, although the declared
					// init is 1.0.
					@Override
					public Double run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						return instance == null ? 0.0 : ((DrivingSkill) instance).getLivingSpace(agent);
					}
				},
				null,
				new GamaHelper(DrivingSkill.class) {

					@Override
					public Object run(IScope scope, IAgent agent, ISkill instance, Object... args) {
						if (instance != null)
							((DrivingSkill) instance).setLivingSpace(agent, (Double) args[0]);
						return null;
					}
				});
		// A string attribute with no init. The getter returns null when no instance is passed.
		_var(DrivingSkill.class,
				desc(4,
						S("type", "4", "name", "lanes_attribute", "const", "false")),
				new GamaHelper(DrivingSkill.class) {
					@Override
					public String run(final IScope scope, final IAgent agent, final ISkill instance, final Object... values) {
						return instance == null ? null : ((DrivingSkill) instance).getLanesAttribute(agent);
					}
				},
				null,
				new GamaHelper(DrivingSkill.class) {

					@Override
					public Object run(IScope scope, IAgent agent, ISkill instance, Object... args) {
						if (instance != null)
							((DrivingSkill) instance).setLanesAttribute(agent, (String) args[0]);
						return null;
					}
				});
		// Declared init 0.1. Read and written through getTolerance and setTolerance.
		_var(DrivingSkill.class,
				desc(2,
						S("type", "2", "name", "tolerance", "const", "false", "init",
								"0.1")),
				new GamaHelper(DrivingSkill.class) {
					@Override
					public Double run(final IScope scope, final IAgent agent, final ISkill instance, final Object... values) {
						return instance == null ? 0.0 : ((DrivingSkill) instance).getTolerance(agent);
					}
				},
				null,
				new GamaHelper(DrivingSkill.class) {

					@Override
					public Object run(IScope scope, IAgent agent, ISkill instance, Object... args) {
						if (instance != null)
							((DrivingSkill) instance).setTolerance(agent, (Double) args[0]);
						return null;
					}
				});
		// The getter is typed GamaList and the setter casts to GamaList. A List that is not a
		// GamaList therefore throws ClassCastException on write, even though the description
		// declares a list type.
		_var(DrivingSkill.class,
				desc(5,
						S("type", "5", "name", "obstacle_species", "const", "false", "init",
								"[]")),
				new GamaHelper(DrivingSkill.class) {
					@Override
					public GamaList run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						return instance == null ? null : ((DrivingSkill) instance).getObstacleSpecies(agent);
					}
				},
				null,
				new GamaHelper(DrivingSkill.class) {

					@Override
					public Object run(IScope scope, IAgent agent, ISkill instance, Object... args) {
						if (instance != null)
							((DrivingSkill) instance).setObstacleSpecies(agent, (GamaList) args[0]);
						return null;
					}
				});
		// This speed entry on DrivingSkill is description-only, just like the one on AdvancedDrivingSkill.
		_var(DrivingSkill.class,
				desc(2,
						S("type", "2", "name", "speed", "const", "false", "init",
								"1.0")),null,null,null);
		
		// Read-only: only a getter over getAgentsOn is given, and null is returned when no
		// instance is passed.
		_var(RoadSkill.class,
				desc(5,
						S("type", "5", "name", "agents_on", "const", "false", "of", "5")),
				new GamaHelper(RoadSkill.class) {
					@Override
					public List run(final IScope scope, final IAgent agent, final ISkill instance, final Object... values) {
						return instance == null ? null : ((RoadSkill) instance).getAgentsOn(agent);
					}
				},null,null);
		
		// Read-only. The model name all_agents maps to getAgents on RoadSkill.
		_var(RoadSkill.class,
				desc(5,
						S("type", "5", "name", "all_agents", "const", "false", "of", "11")),
				new GamaHelper(RoadSkill.class) {
					@Override
					public List run(final IScope scope, final IAgent agent, final ISkill instance, final Object... values) {
						return instance == null ? null : ((RoadSkill) instance).getAgents(agent);
					}
				},null,null);
		
		// source_node and target_node below share one pattern: an agent value with no init,
		// readable and writable, with the setter casting args[0] to IAgent.
		_var(RoadSkill.class,
				desc(11,
						S("type", "11", "name", "source_node", "const", "false")),
				new GamaHelper(RoadSkill.class) {
					@Override
					public IAgent run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						return instance == null ? null : ((RoadSkill) instance).getSourceNode(agent);
					}
				}, null,
				new GamaHelper(RoadSkill.class) {

					@Override
					public Object run(IScope scope, IAgent agent, ISkill instance, Object... args) {
						if (instance != null)
							((RoadSkill) instance).setSourceNode(agent,(IAgent) args[0]);
						return null;
					}
				});
		// Mirror of source_node, wired to getTargetNode and setTargetNode.
		_var(RoadSkill.class,
				desc(11,
						S("type", "11", "name", "target_node", "const", "false")),
				new GamaHelper(RoadSkill.class) {
					@Override
					public IAgent run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						return instance == null ? null : ((RoadSkill) instance).getTargetNode(agent);
					}
				}, null,
				new GamaHelper(RoadSkill.class) {

					@Override
					public Object run(IScope scope, IAgent agent, ISkill instance, Object... args) {
						if (instance != null)
							((RoadSkill) instance).setTargetNode(agent,(IAgent) args[0]);
						return null;
					}
				});
		// An integer with no init. It reads as 0 without an instance, and the setter accepts only
		// an Integer.
		_var(RoadSkill.class,
				desc(1,
						S("type", "1", "name", "lanes", "const", "false")),
				new GamaHelper(RoadSkill.class) {
					@Override
					public Integer run(final IScope scope, final IAgent agent, final ISkill instance, final Object... values) {
						return instance == null ? 0 : ((RoadSkill) instance).getLanes(agent);
					}
				}, null,
				new GamaHelper(RoadSkill.class) {

					@Override
					public Object run(IScope scope, IAgent agent, ISkill instance, Object... args) {
						if (instance != null)
							((RoadSkill) instance).setLanes(agent,(Integer) args[0]);
						return null;
					}
				});
		// Same agent pattern as source_node, wired to getLinkedRoad and setLinkedRoad.
		_var(RoadSkill.class,
				desc(11,
						S("type", "11", "name", "linked_road", "const", "false")),
				new GamaHelper(RoadSkill.class) {
					@Override
					public IAgent run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						return instance == null ? null : ((RoadSkill) instance).getLinkedRoad(agent);
					}
				}, null,
				new GamaHelper(RoadSkill.class) {

					@Override
					public Object run(IScope scope, IAgent agent, ISkill instance, Object... args) {
						if (instance != null)
							((RoadSkill) instance).setLinkedRoad(agent,(IAgent) args[0]);
						return null;
					}
				});
		// maxspeed belongs to RoadSkill and is a different registered name from max_speed on
		// AdvancedDrivingSkill. Its setter accepts only a Double.
		_var(RoadSkill.class,
				desc(2,
						S("type", "2", "name", "maxspeed", "const", "false")),
				new GamaHelper(RoadSkill.class) {
					@Override
					public Double run(final IScope scope, final IAgent agent, final ISkill instance, final Object... values) {
						return instance == null ? 0.0 : ((RoadSkill) instance).getMaxSpeed(agent);
					}
				}, null,
				new GamaHelper(RoadSkill.class) {

					@Override
					public Object run(IScope scope, IAgent agent, ISkill instance, Object... args) {
						if (instance != null)
							((RoadSkill) instance).setMaxSpeed(agent,(Double) args[0]);
						return null;
					}
				});

	}

	/**
	 * getMethod looks up spatialDrivingFromEdges by name and parameter types. If that signature
	 * changes, NoSuchMethodException is thrown here and escapes initialize.
	 */
	public void initializeOperators() throws SecurityException, NoSuchMethodException {
		// Registers the operator name as_driving_graph with the reflected Method and a helper that
		// calls the same static method directly. Both must name the same two-container signature.
		_operator(S("as_driving_graph"),
				DrivingOperators.class.getMethod("spatialDrivingFromEdges", IScope.class, IC, IC),
				C(IC, IC), I(), GR, false, -13,
				-19, -20,
				new GamaHelper() {
					// Returns the graph that spatialDrivingFromEdges builds from the two operands.
					@Override
					public IGraph run(final IScope scope, final Object... objects) {
						// objects[0] and objects[1] are the two operands, in order. Each is cast
						// to IContainer, so a non-container throws ClassCastException.
						return DrivingOperators.spatialDrivingFromEdges(scope, (IContainer) objects[0], (IContainer) objects[1]);
					}

				});
	}

	/**
	 * Registers nothing.
	 */
	public void initializeFiles() throws SecurityException, NoSuchMethodException {

	}

	/**
	 * Each _action call receives a method name, the skill class, a helper that calls that method
	 * on the cast skill instance, and a description. The description gives the argument list, the
	 * model-visible action name, the return type and virtual set to false. The helpers pass only
	 * the scope and ignore the values array.
	 */
	public void initializeActions() {
		// advanced_follow_driving requires path; target, speed and time are optional.
		_action("primAdvancedFollow", AdvancedDrivingSkill.class,
				new GamaHelper(T(D), AdvancedDrivingSkill.class) {
					@Override
					public Double run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						// Unlike the attribute helpers, this cast has no null check. A null
						// instance throws NullPointerException when primAdvancedFollow is called.
						return((AdvancedDrivingSkill) instance).primAdvancedFollow(scope);
					}
				},
				desc("primitive",null,
						new ChildrenProvider(Arrays.asList
								(
										desc("arg", "name", "path", "optional", "false"),
										desc("arg", "name", "target", "optional", "true"), 
										desc("arg", "name", "speed", "optional", "true"),
										desc("arg", "name", "time", "optional", "true")
								))
				,"name", "advanced_follow_driving",
				"type", Ti(D), "virtual", "false"));

		// unregister takes a single required agent argument and returns nothing.
		_action("primUnregister", RoadSkill.class, new GamaHelper(T(void.class), RoadSkill.class) {
			@Override
			public Object run(final IScope scope, final IAgent agent, final ISkill instance,
					final Object... values) {
				((RoadSkill) instance).primUnregister(scope);
				// The void action still has to return an Object, so the helper returns null after
				// primUnregister.
				return null;
			}
		}, desc("primitive",null,
				new ChildrenProvider(Arrays.asList(desc("arg", "name", "agent", "optional", "false")))
				, "name", "unregister","type", Ti(void.class), "virtual", "false"));
		
		// goto_driving requires only target. The other seven arguments are optional, among them
		// living_space, tolerance and lanes_attribute, which share names with DrivingSkill
		// attributes.
		_action("primGotoTraffic", DrivingSkill.class,
				new GamaHelper(T(IP), DrivingSkill.class) {
					@Override
					public IPath run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						// Returns the IPath from primGotoTraffic as is.
						return ((DrivingSkill) instance).primGotoTraffic(scope);
					}
				},
				desc("primitive",null,
						new ChildrenProvider(Arrays.asList
								(
										desc("arg", "name", "target", "optional", "false"),
										desc("arg", "name", "speed", "optional", "true"),
										desc("arg", "name", "on", "optional", "true"), 
										desc("arg", "name", "return_path", "optional", "true"),
										desc("arg", "name", "move_weights", "optional", "true"),
										desc("arg", "name", "living_space", "optional", "true"),
										desc("arg", "name", "tolerance", "optional", "true"),
										desc("arg", "name", "lanes_attribute", "optional", "true")
								))
						,"name", "goto_driving",
						"type", Ti(IP), "virtual", "false"));
		
		// path_from_nodes requires both graph and nodes and returns an IPath.
		_action("primComputePathFromNodes", AdvancedDrivingSkill.class,
				new GamaHelper(T(IP), AdvancedDrivingSkill.class) {
					@Override
					public IPath run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						return ((AdvancedDrivingSkill) instance).primComputePathFromNodes(scope);
					}
				},
				desc("primitive",null,
						new ChildrenProvider(Arrays.asList
								(
										desc("arg", "name", "graph", "optional", "false"), 
										desc("arg", "name", "nodes", "optional", "false")
								))
						,"name", "path_from_nodes",
						"type", Ti(IP), "virtual", "false"));
		
		
		// speed_choice takes one required argument, new_road, and returns a Double.
		_action("primSpeedChoice", AdvancedDrivingSkill.class,
				new GamaHelper(T(D), AdvancedDrivingSkill.class) {
					@Override
					public Double run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						return ((AdvancedDrivingSkill) instance).primSpeedChoice(scope);
					}
				},
				desc("primitive",null,
						new ChildrenProvider(Arrays.asList(desc("arg", "name", "new_road", "optional", "false")))
						, "name", "speed_choice","type", Ti(D), "virtual", "false"));
		
		// lane_choice takes the same single required argument as speed_choice but returns an
		// Integer.
		_action("primLaneChoice", AdvancedDrivingSkill.class,
				new GamaHelper(T(I), AdvancedDrivingSkill.class) {
					@Override
					public Integer run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						return ((AdvancedDrivingSkill) instance).primLaneChoice(scope);
					}
				},
				desc("primitive",null,
						new ChildrenProvider(Arrays.asList(desc("arg", "name", "new_road", "optional", "false")))
						, "name", "lane_choice","type", Ti(I), "virtual", "false"));
		
		// is_ready_next_road requires both new_road and lane and returns a Boolean.
		_action("primIsReadyNextRoad", AdvancedDrivingSkill.class,
				new GamaHelper(T(B), AdvancedDrivingSkill.class) {
					@Override
					public Boolean run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						return ((AdvancedDrivingSkill) instance).primIsReadyNextRoad(scope);
					}
				},
				desc("primitive",null,
						new ChildrenProvider(Arrays.asList(desc("arg", "name", "new_road", "optional", "false"),
								desc("arg", "name", "lane", "optional", "false")))
						,  "name",  "is_ready_next_road","type", Ti(B), "virtual", "false"));
		
		// drive declares an empty argument list and returns nothing. The helper returns null after
		// primDrive.
		_action("primDrive", AdvancedDrivingSkill.class,
				new GamaHelper(T(void.class), AdvancedDrivingSkill.class) {
					@Override
					public Object run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						((AdvancedDrivingSkill) instance).primDrive(scope);
						return null;
					}
				},
				desc("primitive",null,new ChildrenProvider(Arrays.asList()), "name",  "drive","type", Ti(void.class), "virtual", "false"));
		
		// external_factor_impact requires new_road and remaining_time and returns a Double.
		_action("primExternalFactorOnRemainingTime", AdvancedDrivingSkill.class,
				new GamaHelper(T(D), AdvancedDrivingSkill.class) {
					@Override
					public Double run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						return ((AdvancedDrivingSkill) instance).primExternalFactorOnRemainingTime(scope);
					}
				},
				desc("primitive",null,new ChildrenProvider(Arrays.asList(
						desc("arg", "name",  "new_road", "optional", "false"),
						desc("arg", "name",  "remaining_time", "optional", "false") ) )
						, "name", "external_factor_impact","type", Ti(D), "virtual", "false"));
		
		// follow_driving marks all seven arguments optional, path included, unlike
		// advanced_follow_driving, where path is required.
		_action("primFollow", DrivingSkill.class,
				new GamaHelper(T(IP), DrivingSkill.class) {
					@Override
					public IPath run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						return ((DrivingSkill) instance).primFollow(scope);
					}
				},
				desc("primitive",null,
						new ChildrenProvider(Arrays.asList(
								desc("arg", "name", "speed", "optional", "true"),
								desc("arg", "name",  "path", "optional", "true"),
								desc("arg", "name",  "return_path", "optional", "true"),
								desc("arg", "name",  "move_weights", "optional", "true"),
								desc("arg", "name", "living_space", "optional", "true"),
								desc("arg", "name", "tolerance", "optional", "true"),
								desc("arg", "name", "lanes_attribute", "optional", "true") ) )
						 ,"name",  "follow_driving",
						"type", Ti(IP), "virtual", "false"));
		
		// register requires both agent and lane, while unregister requires only agent.
		_action("primRegister", RoadSkill.class,
				new GamaHelper(T(void.class), RoadSkill.class) {
					@Override
					public Object run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						((RoadSkill) instance).primRegister(scope);
						return null;
					}
				},
				desc("primitive",null,
						new ChildrenProvider(Arrays.asList(desc("arg", "name", "agent", "optional", "false") , 
								desc("arg", "name", "lane", "optional", "false")))
				,"name",
						"register",
				"type", Ti(void.class), "virtual", "false"));
		
		// compute_path requires graph and target; source is optional.
		_action("primComputePath", AdvancedDrivingSkill.class,
				new GamaHelper(T(IP), AdvancedDrivingSkill.class) {
					@Override
					public IPath run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						return ((AdvancedDrivingSkill) instance).primComputePath(scope);
					}
				},
				desc("primitive",null,
						new ChildrenProvider(Arrays.asList(desc("arg", "name", "graph", "optional", "false"), 
								desc("arg", "name", "target", "optional", "false"), 
								desc("arg", "name", "source", "optional", "true")))
				,"name",
						"compute_path",
				"type", Ti(IP), "virtual", "false"));
		
		// test_next_road requires new_road and returns a Boolean.
		_action("primTestNextRoad", AdvancedDrivingSkill.class,
				new GamaHelper(T(B), AdvancedDrivingSkill.class) {
					@Override
					public Boolean run(final IScope scope, final IAgent agent, final ISkill instance,
							final Object... values) {
						return ((AdvancedDrivingSkill) instance).primTestNextRoad(scope);
					}
				},
				desc("primitive",null,new ChildrenProvider(Arrays.asList(desc("arg", "name", "new_road", "optional", "false")))
				,"name", "test_next_road","type", Ti(B), "virtual", "false"));

	}

	/**
	 * Registers four skills under the names advanced_driving, skill_road_node, driving and
	 * skill_road, pairing each with its class and a constructor object.
	 */
	public void initializeSkills() {
		// newInstance builds a new AdvancedDrivingSkill on every call; nothing is cached here.
		_skill("advanced_driving", AdvancedDrivingSkill.class, new ISkillConstructor() {
			@Override
			public ISkill newInstance() {
				return new AdvancedDrivingSkill();
			}
		});
		// Same constructor pattern for RoadNodeSkill.
		_skill("skill_road_node", RoadNodeSkill.class, new ISkillConstructor() {
			@Override
			public ISkill newInstance() {
				return new RoadNodeSkill();
			}
		});
		// Same constructor pattern for DrivingSkill.
		_skill("driving", DrivingSkill.class, new ISkillConstructor() {
			@Override
			public ISkill newInstance() {
				return new DrivingSkill();
			}
		});
		// Same constructor pattern for RoadSkill.
		_skill("skill_road", RoadSkill.class, new ISkillConstructor() {
			@Override
			public ISkill newInstance() {
				return new RoadSkill();
			}
		});
	}

	/**
	 * Registers nothing.
	 */
	public void initializeDisplays() {

	}

	/**
	 * Registers nothing; it is the last step initialize calls.
	 */
	public void initializePopulationsLinkers() {}


}
