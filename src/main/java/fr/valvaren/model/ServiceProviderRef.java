/*
 * Pairs a service provider with a reference string. Two refs are equal when their providers' ids
 * and their references are equal, even if they hold different ServiceProvider objects.
 */
package fr.valvaren.model;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceProviderRef {

	@SuppressWarnings("unused")
	private static final Logger logger = LoggerFactory.getLogger(ServiceProviderRef.class);
	
	private ServiceProvider provider;
	private String reference;
	
	public ServiceProviderRef(ServiceProvider provider, String reference) {
		this.provider = provider;
		this.reference= reference;
	}
	
	public ServiceProvider getProvider() {
		return provider;
	}
	
	public String getReference() {
		return reference;
	}

    @Override
    public boolean equals(Object o) {
    	if(o instanceof ServiceProviderRef) {
    		ServiceProviderRef ref = (ServiceProviderRef)o;
			// A null provider, provider id or reference on either side throws NullPointerException
			// here.
			return ref.getProvider().getId().equals(getProvider().getId()) && ref.getReference().equals(getReference());
		}
		return false;
    }

    @Override
    public String toString() {
        return ServiceProviderRef.class.getName() + ":" + reference + "@" + provider.getId();
    }
}
