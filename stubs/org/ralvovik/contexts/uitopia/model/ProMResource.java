// Stand-in for the host's user interface: an object of the workspace as the user sees it.
package org.ralvovik.contexts.uitopia.model;

public class ProMResource<T> {

	private final String name;
	private final T instance;

	public ProMResource(String name, T instance) {
		this.name = name;
		this.instance = instance;
	}

	public String getName() {
		return name;
	}

	public T getInstance() {
		return instance;
	}

	@Override
	public String toString() {
		return name;
	}
}
