// Stand-in for the host platform: the registries that a plug-in's additions fill.
package msi.gaml.compilation;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import msi.gama.runtime.IScope;
import msi.gama.util.IContainer;
import msi.gama.util.graph.IGraph;
import msi.gama.util.path.IPath;
import msi.gaml.descriptions.IDescription;
import msi.gaml.factories.ChildrenProvider;
import msi.gaml.types.IType;

public abstract class AbstractGamlAdditions {

	public static final Class<?> B = Boolean.class, I = Integer.class, D = Double.class, IC = IContainer.class,
			GR = IGraph.class, IP = IPath.class;
	private static final Map<Class<?>, Integer> TYPE_IDS = Map.of(void.class, 0, I, 1, D, 2, B, 3, IP, 17);

	/** By skill class, then by name, in registration order: the vars, their getters and setters, the actions. */
	public static final Map<Class<?>, Map<String, IDescription>> VARS = new HashMap<>();
	public static final Map<Class<?>, Map<String, GamaHelper>> GETTERS = new HashMap<>(), SETTERS = new HashMap<>(),
			ACTIONS = new HashMap<>();
	public static final Map<String, ISkillConstructor> SKILLS = new HashMap<>();
	private static final Map<String, GamaHelper> OPERATORS = new HashMap<>();

	public abstract void initialize() throws SecurityException, NoSuchMethodException;

	/** Runs the operator registered under that name. */
	public static Object operator(final IScope scope, final String name, final Object... args) {
		return OPERATORS.get(name).run(scope, args);
	}

	protected static String[] S(final String... strings) {
		return strings;
	}

	protected static int[] I(final int... ints) {
		return ints;
	}

	protected static Class<?>[] C(final Class<?>... classes) {
		return classes;
	}

	protected static IType T(final Class<?> c) {
		return () -> TYPE_IDS.get(c);
	}

	protected static String Ti(final Class<?> c) {
		return String.valueOf(T(c).id());
	}

	protected static IDescription desc(final int type, final String... facets) {
		return new IDescription(String.valueOf(type), null, facets);
	}

	protected static IDescription desc(final String keyword, final String... facets) {
		return new IDescription(keyword, null, facets);
	}

	protected static IDescription desc(final String keyword, final IDescription enclosing, final ChildrenProvider children,
			final String... facets) {
		return new IDescription(keyword, children, facets);
	}

	private static <T> void put(final Map<Class<?>, Map<String, T>> registry, final Class<?> skill, final String name,
			final T value) {
		if (value != null) {
			registry.computeIfAbsent(skill, k -> new LinkedHashMap<>()).put(name, value);
		}
	}

	protected void _var(final Class<?> skill, final IDescription desc, final GamaHelper getter, final GamaHelper initializer,
			final GamaHelper setter) {
		final String name = desc.getFacet("name");
		put(VARS, skill, name, desc);
		put(GETTERS, skill, name, getter);
		put(SETTERS, skill, name, setter);
	}

	protected void _action(final String method, final Class<?> skill, final GamaHelper helper, final IDescription desc) {
		put(ACTIONS, skill, desc.getFacet("name"), helper);
	}

	protected void _skill(final String name, final Class<?> skill, final ISkillConstructor constructor) {
		SKILLS.put(name, constructor);
	}

	/**
	 * This stub keeps only the names and the helper, so a later operator under the same name
	 * replaces an earlier one. GAMA's registry also records the method, argument classes, return
	 * type and the other types passed here, all of which this stub ignores.
	 */
	protected void _operator(final String[] names, final Method method, final Class<?>[] arguments, final int[] contentTypes,
			final Class<?> returnType, final boolean canBeConst, final int type, final int contentType, final int indexType,
			final GamaHelper helper) {
		for (final String name : names) {
			OPERATORS.put(name, helper);
		}
	}
}
