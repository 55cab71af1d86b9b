// Stand-in for the host platform: a type of the modelling language, known by its id.
package msi.gaml.types;

public interface IType {

	int id();
}
