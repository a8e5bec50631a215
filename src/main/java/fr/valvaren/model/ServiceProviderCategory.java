/*
 * A named group that keeps providers in insertion order. ServiceProvider.setCategory fills it, and
 * getProviders hands out a read-only view of the same list.
 */
package fr.valvaren.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServiceProviderCategory {

	private String name;
	private List<ServiceProvider> providers;
	
	public ServiceProviderCategory(String name) {
		this.name = name;
		providers = new ArrayList<>();
	}
	
	public void addProvider(ServiceProvider provider) {
		providers.add(provider);
	}
	
	public String getName() {
		return name;
	}
	
	public List<ServiceProvider> getProviders() {
		return Collections.unmodifiableList(providers);
	}

	@Override
	public String toString() {
		return "TagServiceProviderCategory: [" + this.getName() + " : " + providers.size() + "]";
	}
}
