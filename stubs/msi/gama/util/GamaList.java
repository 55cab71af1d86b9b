// Stand-in for the host platform: the model's list.
package msi.gama.util;

import java.util.ArrayList;
import java.util.Collection;

public class GamaList<T> extends ArrayList<T> implements IContainer<T> {

	public GamaList() {}

	public GamaList(final Collection<? extends T> values) {
		super(values);
	}
}
