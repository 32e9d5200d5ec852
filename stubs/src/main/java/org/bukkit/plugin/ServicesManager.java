/* Stand-in for the Bukkit server API: services (such as the economy) that the server hands to plugins. */
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

public class ServicesManager {

	private final Map<Class<?>, RegisteredServiceProvider<?>> registrations = new HashMap<Class<?>, RegisteredServiceProvider<?>>();

	public <T> void register(Class<T> service, T provider) {
		registrations.put(service, new RegisteredServiceProvider<T>(provider));
	}

	@SuppressWarnings("unchecked")
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return (RegisteredServiceProvider<T>) registrations.get(service);
	}
}
