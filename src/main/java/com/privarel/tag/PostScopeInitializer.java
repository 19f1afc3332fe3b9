/*
 * Application-scoped helper that registers PostScopeKeepAlive on the default lifecycle when it is
 * constructed. invokePreDestroyMethod finds an object's PreDestroy method by reflection and calls
 * it. PostScopeDestroyer uses it for beans whose lifecycle the container does not run.
 */
package com.privarel.tag;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.faces.FactoryFinder;
import javax.faces.bean.ApplicationScoped;
import javax.faces.bean.ManagedBean;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;

@ManagedBean
@ApplicationScoped
public class PostScopeInitializer implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@PostConstruct
	private void init() {
		// register phase listener
		LifecycleFactory factory = (LifecycleFactory) FactoryFinder.getFactory(FactoryFinder.LIFECYCLE_FACTORY);
		Lifecycle lifecycle = factory.getLifecycle(LifecycleFactory.DEFAULT_LIFECYCLE);
		PostScopeKeepAlive listener = new PostScopeKeepAlive();
		lifecycle.addPhaseListener(listener);
	}
	
	/**
	 * Transient, so it is null after deserialization; invokePreDestroyMethod recreates it on
	 * demand.
	 */
	private transient Map<Class<?>, Method> preDestroys;
		
	/**
	 * Synchronized because the single application-wide instance is shared by all requests that
	 * touch the map.
	 */
	public synchronized void invokePreDestroyMethod(Object target) {
		if (preDestroys == null) {
			preDestroys = new HashMap<Class<?>, Method>();
		}
		Class<?> clazz = target.getClass();
		Method preDestroy = preDestroys.get(clazz);
		if (!preDestroys.containsKey(clazz)) {
			// search the class hierarchy for the PreDestroy method
			Class<?> current = clazz;
			// The search goes from the object's class up through its superclasses. It stops at the
			// first class that declares a PreDestroy method, so a subclass's method hides one in a
			// parent.
			while (preDestroy == null && !current.equals(Object.class)) {
				for (Method m : current.getDeclaredMethods()) {
					if (m.getAnnotation(PreDestroy.class) != null) {
						// Two annotated methods in the same class, or one that takes parameters,
						// are logged as SEVERE and no method is called.
						if (preDestroy != null) {
							LOGGER.log(Level.SEVERE, "more than one PreDestroy method was designated for class " + current.getName());
							return;
						}
						if (m.getParameterTypes() != null && m.getParameterTypes().length > 0) {
							LOGGER.log(Level.SEVERE, "invalid PreDestroy method designated for class " + current.getName());
							return;
						}
						preDestroy = m;
					}
				}
				current = current.getSuperclass();
			}
		}

		if (preDestroy == null) {
			return;
		}
		
		try {
			// a PreDestroy method may be private
			preDestroy.setAccessible(true);
			// Exceptions thrown by the invoked method arrive wrapped in InvocationTargetException.
			// They are printed and not rethrown, so one failing bean does not stop
			// PostScopeDestroyer from reaching the rest.
			preDestroy.invoke(target);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	private final static Logger LOGGER = Logger.getLogger("com.privarel.tag");
}
