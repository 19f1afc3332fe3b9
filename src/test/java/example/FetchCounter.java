package example;

import java.util.concurrent.atomic.AtomicInteger;

import javax.faces.bean.ApplicationScoped;
import javax.faces.bean.ManagedBean;

/**
 * <b>FetchCounter</b> numbers each fetch of the page that the includeCache example includes
 *
 */
@ManagedBean
@ApplicationScoped
public class FetchCounter {

	private final AtomicInteger fetches = new AtomicInteger();

	public int getNext() {
		return fetches.incrementAndGet();
	}
}
