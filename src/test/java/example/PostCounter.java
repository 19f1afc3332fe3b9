package example;

import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.PreDestroy;
import javax.faces.bean.CustomScoped;
import javax.faces.bean.ManagedBean;

/**
 * <b>PostCounter</b> is the post scope example's bean: numbered when created, it records its number when destroyed
 *
 */
@ManagedBean
@CustomScoped("#{postScope}")
public class PostCounter {

	private static final AtomicInteger created = new AtomicInteger();

	@PreDestroy
	private void destroy() {
		lastDestroyed = number;
	}

	private final int number = created.incrementAndGet();

	public int getNumber() {
		return number;
	}

	private static volatile int lastDestroyed;

	public int getLastDestroyed() {
		return lastDestroyed;
	}
}
