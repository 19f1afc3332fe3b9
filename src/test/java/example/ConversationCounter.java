/*
 * Counts increments within one conversation. When the conversation ends, its PreDestroy adds a
 * global message with the final count, which ConversationScopeIT reads.
 */
package example;

import java.io.Serializable;

import javax.annotation.PreDestroy;
import javax.faces.application.FacesMessage;
import javax.faces.bean.CustomScoped;
import javax.faces.bean.ManagedBean;
import javax.faces.context.FacesContext;

/**
 * <b>ConversationCounter</b> counts within one conversation of the conversation scope example
 *
 */
@ManagedBean
@CustomScoped("#{conversationScope}")
public class ConversationCounter implements Serializable {

	private static final long serialVersionUID = 1L;

	public void increment() {
		count++;
	}

	@PreDestroy
	private void destroy() {
		// A null client id makes the message global rather than tied to one component.
		FacesContext.getCurrentInstance().addMessage(null, new FacesMessage("Conversation finished at count " + count));
	}

	private int count;

	public int getCount() {
		return count;
	}
}
